/*
 * Keeps the CircleManager it is given; its run method has an empty body.
 */
package com.prilania.cysdk.circle;

class OnSocketCloseRunnable implements Runnable {

    private CircleManager circleManager;

    OnSocketCloseRunnable(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
    }
}
