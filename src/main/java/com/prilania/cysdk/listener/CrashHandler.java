/*
 * Installs itself as the default uncaught exception handler and keeps the handler it replaced. On
 * a crash it builds an ExceptionLog from the stack trace and device figures and passes it to
 * UploadLog. It then calls the app's CrashListener and finally the previous handler, all on the
 * crashing thread.
 */
package com.prilania.cysdk.listener;

import android.content.Context;

import com.prilania.cysdk.beans.ExceptionLog;
import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.collection.CrashListener;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.collection.UploadLog;
import com.prilania.cysdk.utils.CommonUtil;
import com.prilania.cysdk.utils.DataDigest;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未捕获异常：在崩溃线程里记成异常日志（按策略立即上传或存库，存库的在下次启动时上传），
 * 再交给应用设置的 CrashListener 和原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context mCtx;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        mCtx = ctx;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The check keeps a second init from saving this handler as the previous one, which would
        // make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any Exception thrown while logging is caught, so the listener and the previous handler
        // still run.
        try {
            UploadLog.uploadLog(createLog(ex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        CrashListener listener = CYIO.getInstance().getCrashListener();
        if (listener != null) {
            listener.uncaughtException(thread, ex);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private ExceptionLog createLog(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        String trace = writer.toString();
        JSONObject msg = new JSONObject();
        try {
            // The MD5 of the full trace gives identical stacks the same 32-character key.
            msg.put("a4", DataDigest.msgDigestMD5(trace));
            msg.put("a5", ex.getClass().getName());
            // getMessage may return null, and org.json's put with a null value removes the key, so
            // a6 is then absent.
            msg.put("a6", ex.getMessage());
            msg.put("a7", trace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ExceptionLog log = new ExceptionLog();
        log.setExceptionType(2);
        log.setExceptionMsg(msg.toString());
        log.setExceptionTime(String.valueOf(System.currentTimeMillis()));
        log.setCpuInfo(DeviceHelper.getInstance().getCpu());
        try {
            log.setRr(String.valueOf(CommonUtil.getAvailableMemory(mCtx)));
            log.setAr(CommonUtil.getRunningAppProcessInfo(mCtx));
        } catch (RuntimeException e) {
            // the memory figures are extras; the crash is logged without them
            e.printStackTrace();
        }
        return log;
    }
}
