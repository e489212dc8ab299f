/*
 * Runs tasks on one shared pool of 10 scheduled threads, either at once or after a 100 ms delay.
 * The one-argument add uses the delayed path.
 */
package com.prilania.cysdk.network;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 管理线程池执行任务的类
 */

public class ExecutorManager {

    private static ScheduledExecutorService threadPool = Executors.newScheduledThreadPool(10);

    public static void add(Runnable run, boolean delayed) {
        if (delayed) {
            threadPool.schedule(run, 100, TimeUnit.MILLISECONDS);
        } else {
            threadPool.execute(run);
        }
    }

    public static void add(Runnable run) {
        add(run, true);
    }

    /**
     * This must be the last call: it nulls the pool, so a later add would throw
     * NullPointerException.
     */
    public static void destory() {
        threadPool.shutdown();
        threadPool = null;
    }

}
