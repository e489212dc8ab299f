/*
 * Adds a fragment to a container view in one committed transaction.
 */
package com.jalnolio.lib.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ActivityUtils {

    /**
     * 把 fragment 加到 frameId 指定的容器中
     */
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        // commit() only schedules the transaction; the fragment is attached later on the main
        // thread.
        fragmentManager.beginTransaction().add(frameId, fragment).commit();
    }
}
