/*
 * Reacts to the screen turning off or on. ConstFile.isScreenOn is set at construction on the
 * calling thread, and the rest of the work happens in doRun. Turning the screen off stamps the
 * background time and queues a full history upload. Turning it on uses that stamp to decide
 * whether a new session is needed, then queues a refresh.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.utils.LogUtil;

public class ScreenStateRunnable extends BaseRunnable {
    private boolean isScreenOn;

    public ScreenStateRunnable(boolean on) {
        ConstFile.isScreenOn = on;
        this.isScreenOn = on;
    }

    private void screenStatusChange() {
        if (!isScreenOn) {
            CYConfig.getInstance().setBackGroudProcessTime(System.currentTimeMillis());
            LogUtil.i("", "========================锁屏幕时，上报历史日志");
            // Passing true sends every stored batch regardless of the configured threshold.
            ExecutorManager.add(new UploadHistoryLogRunnable(true));
            ConstFile.LastResumeAct = null;
        } else {
            Long lastTime = CYConfig.getInstance().getBackGroudProcessTime();
            // A value of -1 means no off time was recorded, so the session flags keep their
            // previous values.
            if (-1 != lastTime) {
                long curTime = System.currentTimeMillis();
                long tmpTime = curTime - lastTime;
                // This is integer division on milliseconds: 30999 ms gives 30 and keeps the
                // session, while 31000 ms gives 31 and asks for a new one. The JS option retry
                // follows the same flag.
                ConstFile.needChangeSessionid = tmpTime / 1000 > 30 ? true: false;
                ConstFile.needRetryInitJsOption = ConstFile.needChangeSessionid;
            }
            ExecutorManager.add(new RefreshOnBackgroundOrLockScreenRunnable());
        }
    }

    @Override
    public void doRun() {
        screenStatusChange();
    }
}
