/*
 * Keeps one lazily created Handler and posts, delays or removes runnables on it. The first call to
 * createHandlerOnThread fixes the looper. If nobody calls it, the main looper is used on first
 * use.
 */
package com.prilania.cysdk.appInfo;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public class UIHandler {

    private static Handler handler;

    public static synchronized void createHandlerOnThread(Looper looper) {
        // Once the handler is set it is never replaced, so a later call with another looper has no
        // effect.
        if (handler == null) {
            handler = new Handler(looper);
        }
    }

    private static Handler getHandler() {
        if (handler == null) {
            createHandlerOnThread(Looper.getMainLooper());
        }
        return handler;
    }

    public static void postRun(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postRunDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeRunnable(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }
}
