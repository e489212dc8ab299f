/*
 * Runs through BaseRunnable and posts, via UIHandler, an OnSocketOpenUiRunnable that receives this
 * runnable.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.appInfo.UIHandler;
import com.prilania.cysdk.runnable.BaseRunnable;

class OnSocketOpenRunnable extends BaseRunnable{

    public CircleManager circleManager;

    OnSocketOpenRunnable(CircleManager circleManager) {
        this.circleManager = circleManager;
    }

    @Override
    public void doRun() {
        UIHandler.postRun(new OnSocketOpenUiRunnable(this));
    }
}
