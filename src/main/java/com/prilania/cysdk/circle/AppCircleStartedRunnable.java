/*
 * Runnable that holds a CircleManager reference; running it has no effect.
 */
package com.prilania.cysdk.circle;

class AppCircleStartedRunnable implements Runnable {

    private CircleManager circleManager;

    AppCircleStartedRunnable(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
    }
}
