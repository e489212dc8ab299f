// Stand-in for PullToRefreshScrollView of the Android-PullToRefresh library (com.handmark.pulltorefresh),
// with the scroll-position listener the app's variant adds. Scrolling to the bottom loads more.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    /** Told the vertical scroll position of the inner ScrollView whenever it changes. */
    public interface OnScrollListener {
        void onScroll(int y);
    }

    private OnScrollListener mOnScrollListener;

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView sv = new ScrollView(context, attrs) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(t);
                }
                if (t > oldt && isReadyForPullEnd()) {
                    onReachEnd();
                }
            }
        };
        sv.setId(View.generateViewId());
        return sv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView sv = getRefreshableView();
        View child = sv.getChildAt(0);
        // With no child this reports the end as reached, where the library's ScrollView returns
        // false.
        return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
    }
}
