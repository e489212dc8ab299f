/*
 * When run, this asks the ActivityLifecycleListener singleton to scan view nodes. The mode chooser
 * handed to the constructor is stored but not read by doRun.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.runnable.BaseRunnable;

class FindViewNodeRunnable extends BaseRunnable {

    private CircleModeChooserDialog modeChooser;

    FindViewNodeRunnable(CircleModeChooserDialog modeChooser) {
        this.modeChooser = modeChooser;
    }

    @Override
    public void doRun() {
        // Runs a fresh view-node scan, passing true.
        ActivityLifecycleListener.getInstance().findViewNode(true);
    }
}
