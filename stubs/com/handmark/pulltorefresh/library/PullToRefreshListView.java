// Stand-in for PullToRefreshListView of the Android-PullToRefresh library (com.handmark.pulltorefresh):
// a ListView that refreshes on a pull down and loads more on a pull up or on reaching the last row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Unlike the library class, which extends PullToRefreshAdapterViewBase, this one extends
 * PullToRefreshBase directly and adds showEmptyView and hideEmptyView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener mOnScrollListener;
    private boolean mLastItemVisible;
    private View mEmptyView;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        // The list's first row is a header, as in the library, so item positions start at 1.
        lv.addHeaderView(new FrameLayout(context), null, false);
        lv.setOnScrollListener(this);
        return lv;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** Moves emptyView over the list; the list shows it while its adapter is empty. */
    public void setEmptyView(View emptyView) {
        // A null emptyView throws here, and the view is not made clickable; the library accepts
        // null and makes the view clickable.
        if (emptyView.getParent() != getRefreshableViewWrapper()) {
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            getRefreshableViewWrapper().addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        getRefreshableView().setEmptyView(emptyView);
    }

    /** Lays emptyView over the list (in place of one shown before) and shows it. */
    public void showEmptyView(View emptyView) {
        if (mEmptyView != emptyView) {
            hideEmptyView();
            if (emptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            getRefreshableViewWrapper().addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mEmptyView = emptyView;
        }
        mEmptyView.setVisibility(VISIBLE);
    }

    public void hideEmptyView() {
        if (mEmptyView != null) {
            getRefreshableViewWrapper().removeView(mEmptyView);
            mEmptyView = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
            // Here the stub calls onReachEnd, where the library tells its
            // OnLastItemVisibleListener.
            onReachEnd();
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A list holding only its header row never counts as at the end here, while the library
        // needs just one row.
        mLastItemVisible = totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        return lv.getCount() == 1 || (lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 0
                && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        int count = lv.getCount();
        if (count == 1) { // just the header row
            return true;
        }
        int lastVisible = lv.getLastVisiblePosition();
        View last = lv.getChildAt(lastVisible - lv.getFirstVisiblePosition());
        return lastVisible >= count - 1 && last != null && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }
}
