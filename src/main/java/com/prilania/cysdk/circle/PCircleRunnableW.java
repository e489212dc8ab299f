package com.prilania.cysdk.circle;

import com.prilania.cysdk.runnable.BaseRunnable;

class PCircleRunnableW extends BaseRunnable{

    private OnSocketOpenRunnable parentRunnable;

    PCircleRunnableW(OnSocketOpenRunnable parentRunnable) {
        this.parentRunnable = parentRunnable;
    }

    @Override
    public void doRun() {
    }
}
