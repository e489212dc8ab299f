/*
 * Ends the current app process when run, by passing its own pid to killProcess; the manager
 * argument is not kept.
 */
package com.prilania.cysdk.circle;

import com.prilania.cysdk.runnable.BaseRunnable;

class KillProcessRunnable extends BaseRunnable {

    KillProcessRunnable(CircleManager manager){
    }

    @Override
    public void doRun() {
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
}
