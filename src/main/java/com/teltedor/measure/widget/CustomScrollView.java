/*
 * Forwards each scroll change to one optional listener as a change in position, not as an absolute
 * position.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll step to its ScrollListener.
 */
public class CustomScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets the change since the last call: moving from y 120 to 150 reports 0,
        // 30. With no listener set, nothing is reported.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l - oldl, t - oldt);
        }
    }
}
