/*
 * Gesture callbacks for SketchPopupMenu. A single tap clears the menu's pressed markers, and every
 * other gesture is ignored.
 */
package com.teltedor.measure.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

// 手势监听器，简单地监听一下点击事件即可
class SketchPopupGestureListener implements GestureDetector.OnGestureListener {
    final SketchPopupMenu menu;

    SketchPopupGestureListener(SketchPopupMenu menu) {
        this.menu = menu;
    }

    /**
     * Returning true on down lets GestureDetector go on to report taps for this gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Returns false, so the tap is not reported as consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        menu.resetPressedState();
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
