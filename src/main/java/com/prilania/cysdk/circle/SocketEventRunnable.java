/*
 * Keeps the CircleManager it is given; its run method has an empty body.
 */
package com.prilania.cysdk.circle;

class SocketEventRunnable implements Runnable {

    private CircleManager circleManager;

    SocketEventRunnable(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
    }
}
