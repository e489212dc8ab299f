package com.lorreno.demo.business.helper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool that runs the module's cloud requests off the main thread. clearTask drops the requests
 * still waiting; those already running finish.
 */
public class TaskPoolHelper {
    private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    static {
        pool.allowCoreThreadTimeOut(true);
    }

    public static void addTask(Runnable task) {
        pool.execute(task);
    }

    public static void clearTask() {
        pool.getQueue().clear();
    }
}
