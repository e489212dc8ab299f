/*
 * Gesture callbacks for a FlatView that turn a one-finger scroll into a pan. Fling, double tap and
 * single tap fall back to the default handling, and a long press does nothing.
 */
package com.teltedor.measure.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.teltedor.measure.util.LogUtil2;

class FlatGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FlatView flatView;

    FlatGestureListener(FlatView view) {
        flatView = view;
    }

    /**
     * Claiming every down event is what lets GestureDetector go on delivering scroll callbacks for
     * the rest of the gesture.
     */
    public boolean onDown(MotionEvent e) {
        return true;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onDoubleTap(MotionEvent e) {
        return super.onDoubleTap(e);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // While touchMode is 3, or while either event has two or more pointers, no panning
        // happens, but the event is still reported as handled.
        if (flatView.touchMode == 3 || e1.getPointerCount() >= 2 || e2.getPointerCount() >= 2) {
            return true;
        }
        // A one-finger scroll that passes the guard puts the view in touchMode 2.
        flatView.touchMode = 2;
        // e1 is the gesture's first down event, so these are totals since the touch began.
        // Dragging from x=100 to x=60 gives disX=40.
        float disX = e1.getX() - e2.getX();
        float disY = e1.getY() - e2.getY();
        // A scale of zero or below is reset to 1 before use, so the pan cannot be zeroed out.
        if (flatView.scale <= 0.0f) {
            flatView.scale = 1.0f;
        }
        // The pan is scaled. With scale 2 and disX 40, panBy moves 80.
        flatView.panBy(flatView.scale * disX, flatView.scale * disY);
        // The unscaled distance is stored, truncated to int, so 40.7 becomes 40.
        flatView.dragX = (int) disX;
        flatView.dragY = (int) disY;
        LogUtil2.logDebug("onScroll", "onScroll----------");
        return true;
    }
}
