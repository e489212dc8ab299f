package com.teltedor.measure.widget.imgview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Takes the touches of the image view it is attached to; the view is held weakly, so a handler
 * left behind does not keep a closed screen alive.
 */
public class BaseTouchHandler implements View.OnTouchListener {

    private final WeakReference<ImageView> imageView;

    public BaseTouchHandler(ImageView view) {
        imageView = new WeakReference<ImageView>(view);
        view.setOnTouchListener(this);
    }

    /** The image view, or null once it is gone. */
    public ImageView getImageView() {
        return imageView.get();
    }

    public MeasureImageView getView() {
        return (MeasureImageView) imageView.get();
    }

    /** Redraws after the picture changed. */
    public void update() {
        ImageView view = getImageView();
        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
