/*
 * A seek bar whose touch input can be switched off with setCanTouchAble. Touch is enabled by
 * default, and progress set from code works either way.
 */
package com.lorreno.demo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecoderSeekBar extends AppCompatSeekBar {

    private boolean canTouchAble = true;

    public RecoderSeekBar(Context context) {
        super(context);
    }

    public RecoderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public RecoderSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is disabled, this returns true without calling super, so touches are consumed
        // and the thumb does not move.
        return !canTouchAble || super.onTouchEvent(event);
    }

    public void setCanTouchAble(boolean canTouch) {
        canTouchAble = canTouch;
    }

}
