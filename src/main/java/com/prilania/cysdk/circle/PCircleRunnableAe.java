package com.prilania.cysdk.circle;

class PCircleRunnableAe implements Runnable {

    private CircleManager circleManager;

    PCircleRunnableAe(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
    }
}
