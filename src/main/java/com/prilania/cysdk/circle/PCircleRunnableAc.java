package com.prilania.cysdk.circle;

class PCircleRunnableAc implements Runnable {

    private CircleManager circleManager;

    PCircleRunnableAc(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
    }
}
