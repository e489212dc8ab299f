/*
 * Runs through BaseRunnable and sends a "page" event with a null payload through the circle
 * manager's web socket.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.runnable.BaseRunnable;

class SendPageEventRunnable extends BaseRunnable{

    private CircleManager circleManager;

    SendPageEventRunnable(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void doRun() {
        circleManager.sendWebSocketEvent("page", null);
    }
}
