/*
 * Holds the OnSocketOpenRunnable that posted it to the UI thread; its doRun body is empty.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.runnable.BaseRunnable;

class OnSocketOpenUiRunnable extends BaseRunnable{

    private OnSocketOpenRunnable parentRunnable;

    OnSocketOpenUiRunnable(OnSocketOpenRunnable parentRunnable) {
        this.parentRunnable = parentRunnable;
    }

    @Override
    public void doRun() {
    }
}
