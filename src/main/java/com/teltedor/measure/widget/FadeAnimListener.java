package com.teltedor.measure.widget;

import android.widget.ImageView;

import com.a.a.an;
import com.a.a.au;

/**
 * On every animation frame, stores the animated Float value as rotation, re-enables clicks and
 * redraws the view.
 */
class FadeAnimListener implements au {
    final DrawView drawView;
    final ImageView imageView;

    FadeAnimListener(DrawView view, ImageView image) {
        this.drawView = view;
        this.imageView = image;
    }

    @Override
    public void onAnimationUpdate(an animation) {
        this.drawView.rotation = (Float)animation.h();
        this.imageView.setClickable(true);
        this.drawView.postInvalidate();
    }
}
