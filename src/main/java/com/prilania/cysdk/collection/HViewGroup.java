/*
 * A FrameLayout that the constructor splices into a root ViewGroup in place of the root's first
 * child, re-adding that child inside itself so touches pass through it first. Before splicing, it
 * scans the child's tree for running animations: a finite one skips the splice, and infinite ones
 * are collected and restarted afterwards. While attached, it keeps layout and scroll listeners on
 * its ViewTreeObserver. On ACTION_UP, when CYConfig reports disabled and its parent is the
 * window's topmost view, it records the raw point and queues a FindEventViewRunnable. It never
 * intercepts the touch.
 */
package com.prilania.cysdk.collection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.prilania.cysdk.listener.GestureListener;
import com.prilania.cysdk.listener.RootViewGlobalLayoutListener;
import com.prilania.cysdk.listener.RootViewScrollChangedListener;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.runnable.FindEventViewRunnable;
import com.prilania.cysdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewGroup的变体，实际被插入到Activity的ContentView和View(ContentView)之间。
 */
public class HViewGroup extends FrameLayout
{
    /**
     * Rectangle of the last leaf child examined by isInView, overwritten on every leaf.
     */
    private RectF mMotionViewRect;
    private String TAG = "HViewGroup";
    /**
     * Both flags are set by getAnimMaxTime during the constructor's scan. hasFiniteAnim decides
     * whether the splice is skipped, while hasInfiniteAnim is only logged.
     */
    private boolean hasInfiniteAnim = false;
    private boolean hasFiniteAnim = false;
    /**
     * Infinite animations found during the scan. They are restarted after the splice and the list
     * is then set to null, so it is usable only during construction.
     */
    private List<Animation> mAnimList = new ArrayList<>();
    private int loadCount = 0;
    private View mView;
    private String mActName;
    private GestureDetector mGestureDetector;
    private boolean isSettingTag = false;

    public boolean isSettingTag()
    {
        return isSettingTag;
    }

    public void setSettingTag(boolean settingTag)
    {
        isSettingTag = settingTag;
    }

    /**
     * Built at field initialisation with this view, so both exist before onAttachedToWindow
     * registers them.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGloableLayoutListener = new RootViewGlobalLayoutListener(this);
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = new RootViewScrollChangedListener(this);
    private ActivityLifecycleListener mActLifeCycle;

    public HViewGroup(Context context, ViewGroup root, String actName)
    {
        super(context);
        mActName = actName;
        mGestureDetector = new GestureDetector(context, new GestureListener());
        root.requestLayout();
        mActLifeCycle = getMessageProcessor();

        // The root must already have a child at index 0; that child is the view that gets wrapped.
        final View firstView = root.getChildAt(0);

        // The scan fills hasFiniteAnim, hasInfiniteAnim and mAnimList as a side effect. For
        // example, a running 300 ms animation with repeat count 2 gives maxTime 600, which skips
        // the splice.
        final long maxTime = getAnimTimeOnView(firstView);
        if (hasFiniteAnim && maxTime > 0)
        {
            // Below API 23 a PHViewGroup facing finite animations marks the root ignored through
            // CYIO; otherwise the splice is only skipped and logged.
            if ((this instanceof PHViewGroup) && Build.VERSION.SDK_INT < 23)
            {
                LogUtil.i("CY.HookedViewGroup", "Can't hook PopupWindow with Animations on Lollipop or below, please use Animators instead.");
                CYIO.ignoredView(root);
            }
            else
            {
                LogUtil.d("CY.HookedViewGroup", "skip hook for " + root + " rehook after " + (500L + maxTime) + " have infinite " + hasInfiniteAnim);
            }
        }
        else
        {
            // Focus is captured first because removing firstView from the root clears it, and it
            // is requested again once the view is re-added.
            View focus = firstView.findFocus();
            // firstView must leave the root before setContent adds it here, since a view can have
            // only one parent; this group then takes index 0.
            root.removeViewAt(0);
            setContent(firstView);
            root.addView(this, 0);
            if (focus != null)
            {
                focus.requestFocus();
            }
            // Infinite animations gathered during the scan are started again now, and the list is
            // dropped right after.
            for (Animation anim : mAnimList)
            {
                anim.startNow();
            }
            mAnimList = null;
            LogUtil.d("CY.HookedViewGroup", "=====hooked window " + root);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Listeners are added on each attach and removed in onDetachedFromWindow, so every
        // attach/detach pair leaves no registration behind.
        getViewTreeObserver().addOnGlobalLayoutListener(mGloableLayoutListener);
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDetachedFromWindow()
    {
        // removeGlobalOnLayoutListener is the name used before API 16, where
        // removeOnGlobalLayoutListener replaced it; hence the NewApi suppression.
        if (Build.VERSION.SDK_INT < 16)
        {
            getViewTreeObserver().removeGlobalOnLayoutListener(mGloableLayoutListener);
        }
        else {
            getViewTreeObserver().removeOnGlobalLayoutListener(mGloableLayoutListener);
        }

        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        super.onDetachedFromWindow();
    }

    public ActivityLifecycleListener getMessageProcessor()
    {
        return ActivityLifecycleListener.getInstance();
    }

    /**
     * Replaces any view wrapped earlier; in the constructor mView is still null, so this only
     * adds.
     */
    private void setContent(View view)
    {
        if (mView != null)
        {
            removeView(mView);
        }
        mView = view;
        addView(mView);
    }

    /**
     * Depth-first over the tree, returns the largest getAnimMaxTime value among animations that
     * have started and not ended, or 0 when there are none.
     */
    private long getAnimTimeOnView(View view)
    {
        Animation anim = view.getAnimation();
        long maxTime = 0;
        if (anim != null && anim.hasStarted() && !anim.hasEnded())
        {
            maxTime = getAnimMaxTime(anim);
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup)view;
            for (int k = 0, m = group.getChildCount(); k < m; k++)
            {
                maxTime = Math.max(maxTime, getAnimTimeOnView(group.getChildAt(k)));
            }
        }
        return maxTime;
    }

    /**
     * For a finite animation, returns duration × max(1, repeatCount): 200 ms with repeat 3 gives
     * 600, and with repeat 0 gives 200. A set yields its largest member. An infinite animation
     * contributes 0 and is queued in mAnimList.
     */
    private long getAnimMaxTime(Animation animation)
    {
        long maxTime = 0;
        if (animation instanceof AnimationSet)
        {
            AnimationSet set = (AnimationSet)animation;
            for (Animation member : set.getAnimations())
            {
                maxTime = Math.max(maxTime, getAnimMaxTime(member));
            }
        }
        else if (animation.getRepeatCount() != Animation.INFINITE)
        {
            maxTime = animation.getDuration() * Math.max(1, animation.getRepeatCount());
            LogUtil.d("GIO.HookedViewGroup", "got " + animation + " duration=" + maxTime);
            hasFiniteAnim = true;
        }
        else
        {
            hasInfiniteAnim = true;
            mAnimList.add(animation);
            LogUtil.d("GIO.HookedViewGroup", "got infinite " + animation);
        }
        return maxTime;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Masking strips the pointer index bits so that only the action code is compared.
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_UP:
                if (CYConfig.getInstance().getDisabled())
                {
                    ViewParent viewParent = getParent();
                    if (viewParent != null && viewParent instanceof ViewGroup)
                    {
                        ViewParent grandParent = viewParent.getParent();
                        // A grandparent that is not a ViewGroup means the parent is the topmost
                        // view of its window, so only that level records the touch.
                        if (grandParent != null && !(grandParent instanceof ViewGroup))
                        {
                            // The raw screen point is kept in the shared CYConfig.point, a
                            // separate copy goes to the runnable, and the start time is recorded
                            // in CYConfig.
                            CYConfig.point[0] = (int) ev.getRawX();
                            CYConfig.point[1] = (int) ev.getRawY();
                            int[] locScreen = new int[]{(int) ev.getRawX(), (int) ev.getRawY()};
                            LogUtil.i("", "=======================HViewGroup=======locScreen =  (" + locScreen[0] + "," + locScreen[1] + ")" );
                            CYConfig.startFindTime = System.currentTimeMillis();
                            ExecutorManager.add(new FindEventViewRunnable(this,locScreen), false);
                        }
                    }
                }
                break;
        }
        // Always returns false, so touches reach the wrapped content unchanged and this method
        // only observes.
        return false;
    }

    /**
     * Walks children from last to first, recursing into ViewGroups and logging every leaf whose
     * screen rectangle contains (x, y). It continues after a hit, so all matching leaves are
     * logged.
     */
    private void isInView(View view, int x, int y)
    {
        if(view != null && view instanceof ViewGroup)
        {
            ViewGroup vp = ((ViewGroup) view);
            for (int i = vp.getChildCount() - 1; i >= 0; i--)
            {
                View child = vp.getChildAt(i);
                if (child instanceof ViewGroup)
                {
                    isInView(child, x, y);
                }
                else
                {
                    mMotionViewRect = calcViewScreenLocation(child);
                    if (mMotionViewRect.contains(x, y))
                    {
                        LogUtil.i("", "=================点击的位置 ：[" + x + " , " + y + "]");
                        LogUtil.i("", "=================view = " + child);

                    }
                }
            }
        }
    }

    /**
     * 获取View的屏幕位置和尺寸信息
     *
     * @param view 计算的view
     * @return view的的矩形（left，top，right，bottom）
     */
    public static RectF calcViewScreenLocation(View view)
    {
        // Uses the laid-out width and height, so a view not yet measured yields an empty rectangle
        // at its screen position.
        int[] location = new int[2];
        // 获取控件在屏幕中的位置
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

}
