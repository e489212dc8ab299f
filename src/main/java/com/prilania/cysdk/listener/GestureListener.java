/*
 * Turns GestureDetector callbacks into gesture types stored through
 * CYConfig.getInstance().setGestureType. Down and long press map directly. Scroll and fling both
 * go through checkSlide, which compares the start and end points.
 */
package com.prilania.cysdk.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prilania.cysdk.beans.GestureType;
import com.prilania.cysdk.collection.CYConfig;

/**
 * 手势的监听
 *
 */

public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public void onLongPress(MotionEvent e) {
        CYConfig.getInstance().setGestureType(GestureType.LONG_PRESS.getValue());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        checkSlide(e1, e2);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        CYConfig.getInstance().setGestureType(GestureType.DOWN.getValue());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        checkSlide(e1, e2);
        return true;
    }

    /**
     * Horizontal is set first, then vertical. For example, (0,0) to (10,5) passes RIGHT_SLIDE then
     * DOWN_SLIDE, and (0,0) to (10,0) passes only RIGHT_SLIDE. With no movement, nothing is set.
     */
    private void checkSlide(MotionEvent e1, MotionEvent e2) {
        if (e2.getX() > e1.getX()) {
            CYConfig.getInstance().setGestureType(GestureType.RIGHT_SLIDE.getValue());
        } else if (e2.getX() < e1.getX()) {
            CYConfig.getInstance().setGestureType(GestureType.LEFT_SLIDE.getValue());
        }

        if (e2.getY() > e1.getY()) {
            CYConfig.getInstance().setGestureType(GestureType.DOWN_SLIDE.getValue());

        } else if (e2.getY() < e1.getY()) {
            CYConfig.getInstance().setGestureType(GestureType.UP_SLIDE.getValue());
        }
    }
}
