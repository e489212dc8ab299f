/*
 * Runs on the executor to check whether the app has left the foreground. If it has, it saves the
 * current time in CYConfig, which ForegroundProcessRunnable later compares against. When the
 * screen is on, network permission is held and a connection exists, it also queues a history-log
 * upload and clears the last resumed activity.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.appInfo.CheckPermission;
import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.NetWorkUtil;

public class BackgroundProcessRunnable extends BaseRunnable {
    private ActivityLifecycleListener listener;
    public BackgroundProcessRunnable(ActivityLifecycleListener listener){
        this.listener=listener;
    }
    public void doBackgroundProce()
    {
        // Writes the shared foreground flag as a side effect, so every reader of ConstFile sees
        // the result whichever branch follows.
        ConstFile.isForeground = listener.isRunningForeground();
        if (!ConstFile.isForeground) {
            LogUtil.i("", "==================  进入后台进程");
            //应用切换到后台时保存当前时间
            CYConfig.getInstance().setBackGroudProcessTime(System.currentTimeMillis());

            // All three checks must pass. If any fails, the background time is still saved but
            // nothing is uploaded and LastResumeAct is kept.
            if (ConstFile.isScreenOn&&CheckPermission.HasNetWorkPermission()&&NetWorkUtil.isNetworkConnected(DeviceHelper.getInstance().getApplicationContext()))
            {
				LogUtil.i("","========================切入后台时，上报历史日志");
                ExecutorManager.add(new UploadHistoryLogRunnable(true));
                ConstFile.LastResumeAct =null;
            }
        }
    }

    @Override
    public void doRun() {
        doBackgroundProce();
    }
}
