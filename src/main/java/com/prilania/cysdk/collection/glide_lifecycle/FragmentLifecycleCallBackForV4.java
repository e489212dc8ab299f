/*
 * Overrides two v4 FragmentManager callbacks to log, under the tag CYIOFragment, the fragment's
 * fully qualified class name prefixed by resumed or paused; the other callbacks keep their empty
 * defaults.
 */
package com.prilania.cysdk.collection.glide_lifecycle;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prilania.cysdk.utils.LogUtil;

/**
 * Logs the v4 fragments that resume and pause, nested ones included.
 */
public class FragmentLifecycleCallBackForV4 extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        LogUtil.i("CYIOFragment", "resumed " + f.getClass().getName());
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        LogUtil.i("CYIOFragment", "paused " + f.getClass().getName());
    }
}
