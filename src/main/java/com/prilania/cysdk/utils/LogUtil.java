/*
 * Wraps android.util.Log so messages reach logcat only when CYConfig.DEBUG is set, and can also
 * queue them for file writing. When the file switch is on, each message goes into the shared
 * tempQueue and a LogRunnable is handed to ExecutorManager to process it. saveLog2Local instead
 * writes its content directly through FileUtils.
 */
package com.prilania.cysdk.utils;

import android.util.Log;

import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.runnable.LogRunnable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogUtil {

    /**
     * Gates savelog and both saveLog2Local methods; nothing in this class sets it to true.
     */
    private static Boolean MYLOG_WRITE_TO_FILE = false;
    private static SimpleDateFormat format_time = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static Date date = new Date();

    private static DeviceHelper deviceHelper;
    /**
     * Captured once when the class loads, so every file name that saveLog2Local builds in one
     * process shares this timestamp.
     */
    private static String time = String.valueOf(System.currentTimeMillis());
    /**
     * Messages waiting to be written; a concurrent queue because any thread may log.
     */
    public static ConcurrentLinkedQueue<String> tempQueue = new ConcurrentLinkedQueue<String>();

    public static void i(String tag, String str) {
        if (CYConfig.DEBUG)
            Log.i(tag, str);

        if (MYLOG_WRITE_TO_FILE)
            savelog(str);
    }

    public static void v(String tag, String str) {
        if (CYConfig.DEBUG)
            Log.v(tag, str);

        if (MYLOG_WRITE_TO_FILE)
            savelog(str);
    }
    public static void log2file(String tag, String str,boolean flag) {
    }


    public static void d(String tag, String str) {
        if (CYConfig.DEBUG)
            Log.d(tag, str);

        if (MYLOG_WRITE_TO_FILE)
            savelog(str);
    }

    public static void w(String tag, String str) {
        if (CYConfig.DEBUG)
            Log.w(tag, str);

        if (MYLOG_WRITE_TO_FILE)
            savelog(str);
    }

    public static void d(String tag, String str, Throwable ex) {
        if (CYConfig.DEBUG)
            Log.d(tag, str, ex);

        if (MYLOG_WRITE_TO_FILE)
            savelog(str);
    }

    public static void e(String tag, String str) {
        if (CYConfig.DEBUG)
            Log.e(tag, str);

        if (MYLOG_WRITE_TO_FILE)
            savelog(str);
    }

    public static void e(String tag, String str, Throwable ex) {
        if (CYConfig.DEBUG)
            Log.e(tag, str, ex);

        if (MYLOG_WRITE_TO_FILE)
            savelog(str);
    }

    /**
     * The message is queued before its LogRunnable is submitted, one runnable per message.
     */
    private static void savelog(String data) {
        tempQueue.add(data);
        ExecutorManager.add(new LogRunnable());
    }

    /**
     * Appends content to a file in BootPath/log named from the app id, the load-time stamp and
     * create, e.g. log-<appid>_<time>_success.txt. The literal uid is used when DeviceHelper has
     * no instance.
     */
    public static void saveLog2Local(String content, boolean create) {
        if (MYLOG_WRITE_TO_FILE) {
            String uid = "test_123456";
            if(deviceHelper == null){
                deviceHelper = DeviceHelper.getInstance();
            }
            if(deviceHelper != null){
                uid = deviceHelper.getAppid();
            }
            String path = "log-" + uid + "_" + time + (create ? "_success" : "_failed") + ".txt";
            FileUtils.saveCrashInfo2File(content, path);
        }
    }

    /**
     * Same as the two-argument version, but the file is named log_<appid>_<time>.txt with no
     * success or failure suffix.
     */
    public static void saveLog2Local(String content) {
        if (MYLOG_WRITE_TO_FILE) {
            String uid = "test_123456";
            if(deviceHelper == null){
                deviceHelper = DeviceHelper.getInstance();
            }
            if(deviceHelper != null){
                uid = deviceHelper.getAppid();
            }
            String path = "log" + "_" + uid + "_" + time + ".txt";
            FileUtils.saveCrashInfo2File(content, path);
        }
    }



    /**
     * Returns the simple class name, the method name and an " at (Class.java:line)" text for frame
     * 4 of Thread.getStackTrace. With fewer than five frames it returns three empty strings.
     */
    private static String[] getAutoJumpLogInfos() {
        String[] infos = new String[]{"", "", ""};
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks.length < 5) {
            Log.e("MyLogger", "Stack is too shallow!!!");
        } else {
            // Cuts off the package, e.g. "com.x.Foo" gives "Foo".
            infos[0] = stacks[4].getClassName().substring(stacks[4].getClassName().lastIndexOf(".") + 1);
            infos[1] = stacks[4].getMethodName() + "()";
            infos[2] = " at (" + stacks[4].getClassName() + ".java:" + stacks[4].getLineNumber() + ")";
        }
        return infos;
    }
}
