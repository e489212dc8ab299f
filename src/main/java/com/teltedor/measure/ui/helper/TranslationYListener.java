/*
 * Slides a view vertically by a total of distance pixels as the animator's value runs from 0 to 1.
 */
package com.teltedor.measure.ui.helper;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

final class TranslationYListener implements ValueAnimator.AnimatorUpdateListener {

  final View view;
  final int distance;
  int lastOffset;

  TranslationYListener(View view, int distance) {
    this.view = view;
    this.distance = distance;
    this.lastOffset = 0;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    if (view != null) {
      float rate = (Float) animation.getAnimatedValue();
      float newOffset = distance * rate;
      // move only by the change since the previous frame
      int offset = (int) (newOffset - lastOffset);
      view.offsetTopAndBottom(offset);
      // Storing the truncated offset keeps the steps summing to the target: distance 100 at rate
      // 0.255 moves 25, then rate 1 moves 75.
      lastOffset = (int) newOffset;
    }
  }
}
