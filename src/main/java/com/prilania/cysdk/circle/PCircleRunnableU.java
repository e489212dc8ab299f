package com.prilania.cysdk.circle;

class PCircleRunnableU implements Runnable {

    private CircleManager circleManager;

    PCircleRunnableU(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
    }
}
