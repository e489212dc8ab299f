package com.prilania.cysdk.circle;

import com.prilania.cysdk.runnable.BaseRunnable;

class PCircleRunnableAd extends BaseRunnable{

    private CircleManager circleManager;

    PCircleRunnableAd(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void doRun() {
        // Sends a "page" event over the web socket with no payload.
        circleManager.sendWebSocketEvent("page", null);
    }
}
