/*
 * Sets a view's layout height on each frame, interpolating between two heights by the percentage
 * that the animator supplies.
 */
package com.teltedor.measure.ui.helper;

import android.view.View;

import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  final View view;
  final int fromValue;
  final int toValue;
  private IntEvaluator evaluator;

  HeightUpdateListener(View view, int fromValue, int toValue) {
    this.view = view;
    this.fromValue = fromValue;
    this.toValue = toValue;
    evaluator = new IntEvaluator();
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // the animated value runs from 1 to 100 and is used as a percentage
    float animatedValue = (Integer) animation.getAnimatedValue();
    // From 0 to 200 at value 50 the fraction is 0.5 and the height 100; value 100 lands exactly on
    // toValue.
    int evaluate = evaluator.evaluate(animatedValue / 100, fromValue, toValue);
    view.getLayoutParams().height = evaluate;
    view.requestLayout();
  }

}
