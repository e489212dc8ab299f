/*
 * Reads memory figures from ActivityManager: free device memory, and the private dirty Dalvik
 * memory of the process named after the app's package.
 */
package com.prilania.cysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.List;

public class CommonUtil {

    public static long getAvailableMemory(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // availMem is in bytes.
        return info.availMem;
    }

    /**
     * Finds the running process whose name equals AppUtil.getPackageName(), so AppUtil must
     * already be filled; returns an empty string if no process matches.
     */
    public static String getRunningAppProcessInfo(Context ctx) {
        String str = "";
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = mActivityManager.getRunningAppProcesses();
        String packageName =  AppUtil.getPackageName();
        for (ActivityManager.RunningAppProcessInfo mActivityManagerProcessInfo : runningAppProcessesList) {
            String processName = mActivityManagerProcessInfo.processName;
            if (StringUitl.isEmpty(processName) || !processName.equals(packageName)) {
                continue;
            }
            int pid = mActivityManagerProcessInfo.pid;
            int[] myMempid = new int[]{pid};
            Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(myMempid);
            int memSize = memoryInfo[0].dalvikPrivateDirty;
            // dalvikPrivateDirty is in kilobytes, and shifting left by 10 multiplies by 1024 to
            // give bytes, e.g. 2048 becomes "2097152".
            str = (memSize << 10) + "";
            break;
        }
        return str;
    }
}
