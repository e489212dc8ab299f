/*
 * Owns one extra header view that is not a list child. It measures and lays out that header after
 * its own pass and draws it over the rows in dispatchDraw. The list registers itself as its own
 * scroll listener, and each onScroll lets the adapter rebind the header for the first visible
 * position, then remeasures it to the list width. Setting another OnScrollListener replaces this
 * one and stops the header updates.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps a header, from its PinnedHeaderAdapter, drawn at the top and
 * updated for the first visible item as the list scrolls.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private PinnedHeaderAdapter headerAdapter;
    private View headerView;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(PinnedHeaderAdapter adapter) {
        headerAdapter = adapter;
        // The header view is fetched once here; passing null removes it.
        headerView = adapter == null ? null : adapter.getPinnedHeader();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // Pinned at the list's top-left at its measured size, whatever the scroll position.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so it covers them; skipped while the list has no children.
        if (headerView != null && getChildCount() > 0) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (headerAdapter != null && headerView != null) {
            // firstVisibleItem is a flat list position, counting both group and child rows.
            headerAdapter.updatePinnedHeader(headerView, firstVisibleItem);
            // The exact width and unspecified height let the header take its natural height at the
            // list's width.
            headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            invalidate();
        }
    }
}
