/*
 * Runs on the executor to check whether the app is in the foreground. If it is, and a background
 * time was saved, it decides whether the session id must change and the JS options must be
 * initialised again.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.LogUtil;

/**
 * 异步调用，判断进入前台进程
 */
public class ForegroundProcessRunnable extends  BaseRunnable {
    private ActivityLifecycleListener listener;
    public ForegroundProcessRunnable(ActivityLifecycleListener listener)
    {
        this.listener=listener;
    }
    @Override
    public void doRun() {
        ConstFile.isForeground = listener.isRunningForeground();
        if (ConstFile.isForeground) {
            Long lastTime=CYConfig.getInstance().getBackGroudProcessTime();
            // -1 means no background time was saved, so both flags keep their old values. Example:
            // background at 100000 ms and foreground at 131500 ms gives 31 s after integer
            // division, above 30, so both flags become true. At 130999 ms it gives 30, so they
            // become false.
            if (-1 != lastTime) {
                long stopTime = System.currentTimeMillis();
                ConstFile.needChangeSessionid = (stopTime - lastTime) / 1000 > 30;
                ConstFile.needRetryInitJsOption=ConstFile.needChangeSessionid;
            }
            LogUtil.i("","==================  进入***前台进程===ConstFile.needChangeSessionid = "+ConstFile.needChangeSessionid);
        }
    }
}
