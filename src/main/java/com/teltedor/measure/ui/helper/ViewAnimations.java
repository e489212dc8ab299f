/*
 * Builds view animations: a height change, an x/y slide driven by the translation listeners,
 * paired alpha fades and a drawer slide along translationY. Some start at once through an
 * AnimatorSet; animateHeight, slideOut and slideIn return unstarted animators to start or chain
 * with playSequentially.
 */
package com.teltedor.measure.ui.helper;

import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class ViewAnimations {

  /**
   * The 1-to-100 integer range is what HeightUpdateListener divides by 100; the caller must start
   * the returned animator.
   */
  public static ValueAnimator animateHeight(View view, int fromValue, int toValue) {
    ValueAnimator animator = ValueAnimator.ofInt(1, 100);
    HeightUpdateListener listener = new HeightUpdateListener(view, fromValue, toValue);
    animator.addUpdateListener(listener);
    animator.setDuration(200);

    return animator;
  }

  public static void animateOffsets(View view, int xOffset, int yOffset, Animator.AnimatorListener listener) {
    ValueAnimator xAnimator = ValueAnimator.ofFloat(0F, 1F);
    ValueAnimator yAnimator = ValueAnimator.ofFloat(0F, 1F);
    xAnimator.setDuration(300);
    yAnimator.setDuration(300);
    playTogetherAndGet(xAnimator, yAnimator);

    TranslationXListener xListener = new TranslationXListener(view, xOffset);
    xAnimator.addUpdateListener(xListener);
    TranslationYListener yListener = new TranslationYListener(view, yOffset);
    yAnimator.addUpdateListener(yListener);
    // Only the x animator reports to listener; both run 300 ms from the same start, so its end
    // marks the end of the whole move.
    xAnimator.addListener(listener);
  }

  public static AnimatorSet playTogetherAndGet(Animator... animators) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(animators);
    animatorSet.start();
    return animatorSet;
  }

  public static void fadeOutPair(ImageView view1, ImageView view2, SimpleAnimatorListener endListener) {
    ObjectAnimator animate1 = ObjectAnimator.ofFloat(view1, "alpha", 1.0F, 0.0F);
    ObjectAnimator animate2 = ObjectAnimator.ofFloat(view2, "alpha", 1.0F, 0.0F);
    // The end listener sits on the second fade; neither sets a duration, so both end together.
    animate2.addListener(endListener);
    playTogetherAndGet(animate1, animate2);
  }

  public static void fadeInPair(ImageView view1, ImageView view2, SimpleAnimatorListener endListener) {
    ObjectAnimator animate1 = ObjectAnimator.ofFloat(view1, "alpha", 0.0F, 1.0F);
    ObjectAnimator animate2 = ObjectAnimator.ofFloat(view2, "alpha", 0.0F, 1.0F);
    animate2.addListener(endListener);
    playTogetherAndGet(animate1, animate2);
  }

  public static void playSequentially(Animator... animators) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playSequentially(animators);
    animatorSet.start();
  }

  public static Animator slideOut(View drawer) {
    // The height is read when this is called, so the drawer moves down by its current height, or
    // not at all before it has been laid out.
    ObjectAnimator close = ObjectAnimator.ofFloat(drawer, "translationY", 0.0F, drawer.getHeight());
    close.setDuration(300);
    return close;
  }

  public static Animator slideIn(View drawer) {
    ObjectAnimator open = ObjectAnimator.ofFloat(drawer, "translationY", drawer.getHeight(), 0.0F);
    open.setDuration(300);
    return open;
  }

}
