// Stand-in for the LoadingLayout of the Android-PullToRefresh library (com.handmark.pulltorefresh):
// the header/footer view of a pull-to-refresh view. Written from what JalnolioLoadingLayout uses.
package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

@SuppressLint("ViewConstructor")
public abstract class LoadingLayout extends FrameLayout {

    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;
    protected ImageView mRefreshBackground;
    protected TextView mHeaderText;
    protected ImageView mLoadMoreBody;
    protected ImageView mLoadMoreHead;
    protected ImageView mLoadMoreLeftArm;
    protected ImageView mLoadMoreRightArm;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;
        LayoutInflater.from(context).inflate(R.layout.ptr_loading_layout, this);
        mRefreshBackground = (ImageView) findViewById(R.id.ptr_refresh_background);
        mHeaderText = (TextView) findViewById(R.id.ptr_header_text);
        mLoadMoreBody = (ImageView) findViewById(R.id.ptr_load_more_body);
        mLoadMoreHead = (ImageView) findViewById(R.id.ptr_load_more_head);
        mLoadMoreLeftArm = (ImageView) findViewById(R.id.ptr_load_more_left_arm);
        mLoadMoreRightArm = (ImageView) findViewById(R.id.ptr_load_more_right_arm);
        // The TypedArray is never read here, so a ptrDrawable or header colours set in layout XML
        // have no effect; the library applies them and uses the default drawable only when none is
        // given.
        int drawableId = getDefaultDrawableResId();
        if (drawableId != 0) {
            onLoadingDrawableSet(context.getResources().getDrawable(drawableId));
        }
        mHeaderText.setText(mode == PullToRefreshBase.Mode.PULL_FROM_END ? R.string.ptr_load_more_label : R.string.ptr_pull_label);
    }

    /** Called as the view is pulled; scale is the pull distance over the layout's height. */
    public final void onPull(float scale) {
        onPullImpl(scale);
    }

    public final void pullToRefresh() {
        mHeaderText.setText(mMode == PullToRefreshBase.Mode.PULL_FROM_END ? R.string.ptr_load_more_label : R.string.ptr_pull_label);
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        mHeaderText.setText(R.string.ptr_release_label);
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        mHeaderText.setText(R.string.ptr_refreshing_label);
        refreshingImpl();
    }

    public final void reset() {
        mHeaderText.setText(mMode == PullToRefreshBase.Mode.PULL_FROM_END ? R.string.ptr_load_more_label : R.string.ptr_pull_label);
        resetImpl();
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
