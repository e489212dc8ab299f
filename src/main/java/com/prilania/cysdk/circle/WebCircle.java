/*
 * Shows a text bar across the top of an activity's content view. show creates the bar once and
 * attaches it only while it has no parent, so repeated calls never add it twice. setContent
 * changes its text, and destory detaches and drops it.
 */
package com.prilania.cysdk.circle;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Web 圈选时页面顶部的状态条
 */
public class WebCircle {

    private final Activity activity;
    private TextView bar;

    public WebCircle(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // With no activity there is nowhere to attach the bar, so nothing happens.
        if (activity == null) {
            return;
        }
        if (bar == null) {
            bar = new TextView(activity);
            bar.setBackgroundColor(0xcc333333);
            bar.setTextColor(Color.WHITE);
            bar.setGravity(Gravity.CENTER);
        }
        // Attaching a view that already has a parent would throw, so the bar is added only when
        // detached.
        if (bar.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void setContent(String text) {
        // Before show or after destory there is no bar, and the text is ignored.
        if (bar != null) {
            bar.setText(text);
        }
    }

    public void destory() {
        if (bar != null && bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        // Dropping the bar makes the next show build a fresh one.
        bar = null;
    }
}
