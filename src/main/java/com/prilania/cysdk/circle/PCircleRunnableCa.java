/*
 * Runs through BaseRunnable and asks the ActivityLifecycleListener singleton to find view nodes,
 * passing true to findViewNode.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.runnable.BaseRunnable;

class PCircleRunnableCa extends BaseRunnable{

    private PCircleDialogFragmentBz fragment;

    PCircleRunnableCa(PCircleDialogFragmentBz fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        ActivityLifecycleListener.getInstance().findViewNode(true);
    }
}
