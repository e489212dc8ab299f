/*
 * Implements every Animator callback as an empty method, so callers such as the fade helpers' end
 * listeners override only what they need.
 */
package com.teltedor.measure.ui.helper;

import com.nineoldandroids.animation.Animator;

public class SimpleAnimatorListener implements Animator.AnimatorListener {

  @Override
  public void onAnimationStart(Animator animation) {

  }

  @Override
  public void onAnimationEnd(Animator animation) {

  }

  @Override
  public void onAnimationCancel(Animator animation) {

  }

  @Override
  public void onAnimationRepeat(Animator animation) {

  }

}
