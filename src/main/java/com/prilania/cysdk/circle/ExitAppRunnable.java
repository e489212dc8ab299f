package com.prilania.cysdk.circle;

import com.prilania.cysdk.runnable.BaseRunnable;

class ExitAppRunnable extends BaseRunnable {

    private OpenBrowseAndExitAppR openBrowseAndExit;
    ExitAppRunnable(OpenBrowseAndExitAppR result){
        openBrowseAndExit = result ;
    }

    @Override
    public void doRun() {
        // Posted with a delay by OpenBrowseAndExitAppR, so the browser launch happens first.
        openBrowseAndExit.circleManager.exitApp();
    }
}
