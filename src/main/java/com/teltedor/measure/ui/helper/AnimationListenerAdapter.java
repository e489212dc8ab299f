package com.teltedor.measure.ui.helper;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing, for overriding only the callbacks needed.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
