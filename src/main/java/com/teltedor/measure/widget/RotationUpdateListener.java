/*
 * On each animation frame, copies the animated value into the draw view's rotation and asks for a
 * redraw. The animator must produce Float values or the cast fails.
 */
package com.teltedor.measure.widget;

import android.widget.ImageView;

import com.nineoldandroids.animation.ValueAnimator;

class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final DrawView drawView;
    final ImageView imageView;

    RotationUpdateListener(DrawView view, ImageView image) {
        this.drawView = view;
        this.imageView = image;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.drawView.rotation = (Float)animation.getAnimatedValue();
        this.imageView.setClickable(true);
        this.drawView.postInvalidate();
    }
}
