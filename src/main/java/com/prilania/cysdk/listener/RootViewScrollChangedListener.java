/*
 * A scroll-change listener for a root view. Its constructor ignores the HViewGroup, and
 * onScrollChanged does nothing, so registering it has no effect.
 */
package com.prilania.cysdk.listener;

import android.view.ViewTreeObserver;

import com.prilania.cysdk.collection.HViewGroup;

/**
 * root view的滑动监听
 *
 */

public class RootViewScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

    public RootViewScrollChangedListener(HViewGroup hyperionViewGroup) {

    }

    @Override
    public void onScrollChanged() {
    }
}
