/*
 * A global-layout listener for a root view. Its constructor ignores the HViewGroup, and
 * onGlobalLayout does nothing, so registering it has no effect.
 */
package com.prilania.cysdk.listener;

import android.view.ViewTreeObserver;

import com.prilania.cysdk.collection.HViewGroup;

/**
 * root view的全局布局监听
 *
 */

public class RootViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public RootViewGlobalLayoutListener(final HViewGroup hyperionViewGroup) {

    }

    @Override
    public void onGlobalLayout() {
    }
}
