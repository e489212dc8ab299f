package com.prilania.cysdk.circle;

class PCircleRunnableL implements Runnable {

    private CircleManager circleManager;

    PCircleRunnableL(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
    }
}
