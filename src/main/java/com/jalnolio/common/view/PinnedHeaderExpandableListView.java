/*
 * ExpandableListView that draws an extra header view over its top edge. The adapter, through
 * HeaderAdapter, decides per scroll position whether the header is hidden, shown, or pushed up,
 * and fills it with the current group's data. The header is measured and laid out alongside the
 * list. It is repositioned on every layout and scroll through configureHeaderView, and drawn last
 * in dispatchDraw so it covers the rows. The header never becomes a real child, so nothing shows
 * unless both setHeaderView and a HeaderAdapter-implementing adapter are given.
 */
package com.jalnolio.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group at the top pinned there; the next
 * group's row pushes it up. The adapter says how the header shows through HeaderAdapter.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * States returned by HeaderAdapter.getHeaderState. Any value other than GONE or PUSHED_UP is
     * handled like VISIBLE.
     */
    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    private View headerView;
    /**
     * Decides whether dispatchDraw paints the header. It is recomputed by every
     * configureHeaderView call.
     */
    private boolean headerVisible;
    private HeaderAdapter headerAdapter;

    public PinnedHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that doesn't implement HeaderAdapter leaves headerAdapter null, which keeps
        // the header hidden.
        headerAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header isn't a child of the list, so it has to be measured here by hand for its
            // size to be known.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // Starts the header at the top, then configureHeaderView may shift it up when it is
            // being pushed.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
            configureHeaderView();
        }
    }

    private void configureHeaderView() {
        // With nothing to show or no rows yet, the header stays hidden.
        if (headerView == null || headerAdapter == null || getChildCount() == 0) {
            headerVisible = false;
            return;
        }
        // Turns the first visible flat position into the group and child it stands for, which the
        // adapter uses to choose the header state and content.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        int state = headerAdapter.getHeaderState(group, child);
        if (state == PINNED_HEADER_GONE) {
            headerVisible = false;
            return;
        }
        int height = headerView.getHeight();
        int y = 0;
        if (state == PINNED_HEADER_PUSHED_UP) {
            // Example: header height 40 and the first row ending at 25 gives y = -15. The header
            // slides up with the row, and it sits back at 0 once the row's bottom is at least 40.
            int bottom = getChildAt(0).getBottom();
            y = bottom < height ? bottom - height : 0;
        }
        // Alpha is always passed as fully opaque.
        headerAdapter.configureHeader(headerView, group, child, 255);
        // Lays the header out again only when its top moved, which avoids a relayout on every
        // scroll event.
        if (headerView.getTop() != y) {
            headerView.layout(0, y, headerView.getMeasuredWidth(), y + height);
        }
        headerVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it sits on top of them.
        super.dispatchDraw(canvas);
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each scroll step repositions the header to match the new first visible row.
        configureHeaderView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public interface HeaderAdapter {
        int getHeaderState(int groupPosition, int childPosition);

        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }
}
