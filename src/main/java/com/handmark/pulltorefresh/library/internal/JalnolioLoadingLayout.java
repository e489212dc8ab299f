/*
 * Draws the pull-to-refresh indicator in one of two ways, chosen once by the mode given to the
 * constructor. For PULL_FROM_START it shows a frame-by-frame background that starts in
 * refreshingImpl and stops in resetImpl. For PULL_FROM_END it shows header text and a figure whose
 * head and two arms rock with endless rotations, started as soon as pulling begins and cleared on
 * reset. Each animation field is built only in the constructor branch for its own mode, and every
 * later callback checks the same mode before touching it.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class JalnolioLoadingLayout extends LoadingLayout  {
    private static final String TAG = "JalnolioLoadingLayout";
    /**
     * Assigned only in PULL_FROM_START mode; refreshingImpl starts it without a null check,
     * relying on that mode match.
     */
    private AnimationDrawable animationDrawable;
    /**
     * These three rotations exist only after initLoadMoreAnim, which runs only in PULL_FROM_END
     * mode.
     */
    private Animation headAnim;
    private Animation leftArmAnim;
    private Animation rightArmAnim;

    public JalnolioLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            mRefreshBackground.setVisibility(VISIBLE);
            mRefreshBackground.setImageResource(R.drawable.refresh_header_jalnolio);
            // The cast needs refresh_header_jalnolio to be an animation-list, or it throws
            // ClassCastException. In any other mode animationDrawable stays null.
            animationDrawable = (AnimationDrawable) mRefreshBackground.getDrawable();
        }

        if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            mHeaderText.setVisibility(VISIBLE);
            mLoadMoreBody.setVisibility(View.VISIBLE);
            mLoadMoreHead.setVisibility(View.VISIBLE);
            mLoadMoreLeftArm.setVisibility(View.VISIBLE);
            mLoadMoreRightArm.setVisibility(View.VISIBLE);

            initLoadMoreAnim();
        }
    }

    /**
     * Each rotation swings between two angles about a pivot given as fractions of the view's own
     * size; the head turns from -10 to 10 degrees about a point 30% across and 45% down, so a 100
     * by 80 px head pivots at (30, 36).
     */
    private void initLoadMoreAnim() {
        // 头的动画
        headAnim = new RotateAnimation(-10, 10, Animation.RELATIVE_TO_SELF,
                0.3f, Animation.RELATIVE_TO_SELF, 0.45f);
        // With reverse repeat, each 500 ms pass swings one way, so a full back-and-forth takes
        // 1000 ms, at a steady 20 degrees per 500 ms under linear timing.
        headAnim.setDuration(500);
        headAnim.setInterpolator(new LinearInterpolator());
        // Infinite repeat means the swing ends only when onLoadMoreCancel clears it.
        headAnim.setRepeatCount(Animation.INFINITE);
        headAnim.setRepeatMode(Animation.REVERSE);

        // 左手的动画
        leftArmAnim = new RotateAnimation(10, -10, Animation.RELATIVE_TO_SELF,
                0.35f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Runs opposite to the head, from 10 to -10 degrees, about a pivot 35% across and halfway
        // down.
        leftArmAnim.setDuration(500);
        leftArmAnim.setInterpolator(new LinearInterpolator());
        leftArmAnim.setRepeatCount(Animation.INFINITE);
        leftArmAnim.setRepeatMode(Animation.REVERSE);
        // 右手的动画
        rightArmAnim = new RotateAnimation(-5, 5, Animation.RELATIVE_TO_SELF,
                0.2f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Half the head's swing, 5 degrees each side, about a pivot 20% across and halfway down.
        rightArmAnim.setDuration(500);
        rightArmAnim.setInterpolator(new LinearInterpolator());
        rightArmAnim.setRepeatCount(Animation.INFINITE);
        rightArmAnim.setRepeatMode(Animation.REVERSE);


    }

    /**
     * Left empty, so a loading drawable passed in has no effect on this layout.
     */
    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    /**
     * Empty, so pull distance never changes the view; the animations follow only the state
     * callbacks.
     */
    @Override
    protected void onPullImpl(float scaleOfLayout) {
    }


    /**
     * Android never assigns 0 as a resource id, so no default drawable resource is named.
     */
    protected int getDefaultDrawableResId() {
        return 0;
    }

    /**
     * 释放时的显示
     */
    @Override
    protected void pullToRefreshImpl() {
        // The end-mode figure starts moving as soon as the pull begins, before any refresh.
        if (mMode == PullToRefreshBase.Mode.PULL_FROM_END ){
            mHeaderText.setVisibility(View.VISIBLE);
            onLoadMoreStart();
        }
    }


    /**
     * 刷新中的显示
     */
    @Override
    protected void refreshingImpl() {
        // The start-mode frames run only while refreshing, not while pulling.
        if (mMode == PullToRefreshBase.Mode.PULL_FROM_START) {
            animationDrawable.start();
        }
        if (mMode == PullToRefreshBase.Mode.PULL_FROM_END ){
            mHeaderText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 释放刷新时的显示
     */
    @Override
    protected void releaseToRefreshImpl() {
    }



    /**
     * 重置操作，关闭,不应用动画 等操作
     */
    @Override
    protected void resetImpl() {
        if(mMode == PullToRefreshBase.Mode.PULL_FROM_START && animationDrawable != null) {
            mHeaderText.setVisibility(View.GONE);
            // stop() halts the frame drawable, and clearAnimation separately drops any view
            // animation on the background.
            animationDrawable.stop();
            mRefreshBackground.clearAnimation();
        } else if(mMode == PullToRefreshBase.Mode.PULL_FROM_END) {
            // End mode keeps its text shown and stops the limbs, which go back to their unrotated
            // pose once cleared.
            mHeaderText.setVisibility(View.VISIBLE);
            onLoadMoreCancel();
        }
    }




    /**
     * Reached only from end mode, where initLoadMoreAnim has already built all three animations.
     */
    private void onLoadMoreStart() {
        mLoadMoreHead.startAnimation(headAnim);
        mLoadMoreLeftArm.startAnimation(leftArmAnim);
        mLoadMoreRightArm.startAnimation(rightArmAnim);
    }

    private void onLoadMoreCancel() {
        mLoadMoreHead.clearAnimation();
        mLoadMoreLeftArm.clearAnimation();
        mLoadMoreRightArm.clearAnimation();
    }
}
