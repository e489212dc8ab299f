/*
 * Runnable that keeps a CircleManager reference; running it does nothing, because run has an empty
 * body.
 */
package com.prilania.cysdk.circle;

class EditRefreshRunnable implements Runnable {

    private CircleManager circleManager;

    EditRefreshRunnable(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
    }
}
