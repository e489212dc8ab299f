package com.prilania.cysdk.circle;

class PCircleRunnableY implements Runnable {

    private CircleManager circleManager;

    PCircleRunnableY(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void run() {
    }
}
