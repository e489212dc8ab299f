package com.prilania.cysdk.circle;

import com.prilania.cysdk.runnable.BaseRunnable;

class PCircleRunnableW extends BaseRunnable{

    private PCircleRunnableV parentRunnable;

    PCircleRunnableW(PCircleRunnableV parentRunnable) {
        this.parentRunnable = parentRunnable;
    }

    @Override
    public void doRun() {
    }
}
