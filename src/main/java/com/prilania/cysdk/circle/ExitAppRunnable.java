package com.prilania.cysdk.circle;

import com.prilania.cysdk.runnable.BaseRunnable;

class ExitAppRunnable extends BaseRunnable {

    private OpenBrowseAndExitAppListener openBrowseAndExit;
    ExitAppRunnable(OpenBrowseAndExitAppListener listener){
        openBrowseAndExit = listener ;
    }

    @Override
    public void doRun() {
        // Posted with a delay by OpenBrowseAndExitAppListener, so the browser launch happens first.
        openBrowseAndExit.circleManager.exitApp();
    }
}
