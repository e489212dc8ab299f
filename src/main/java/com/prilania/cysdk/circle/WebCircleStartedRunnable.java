/*
 * Keeps the CircleManager it is given; its run method has an empty body.
 */
package com.prilania.cysdk.circle;

class WebCircleStartedRunnable implements Runnable {

    private CircleManager circleManager;

    WebCircleStartedRunnable(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
    }
}
