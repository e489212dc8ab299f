/*
 * Runs on a socket error and calls clearData on the CircleManager passed at construction,
 * discarding that manager's held data.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.runnable.BaseRunnable;

class OnSocketErrorRunnable extends BaseRunnable {

    private CircleManager circleManager;

    OnSocketErrorRunnable(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void doRun() {
        // Clears the manager's data.
        circleManager.clearData();
    }
}
