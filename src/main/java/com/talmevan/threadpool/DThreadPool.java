/*
 * Fixed-size pool whose threads never time out, because core and maximum are equal and keep-alive
 * is zero.
 */
package com.talmevan.threadpool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 固定线程数的线程池(守护线程),tasks 记录已提交、尚未执行完的任务(读写时持有 lock)
 */
public class DThreadPool extends ThreadPoolExecutor {

    public final ReentrantLock lock = new ReentrantLock();
    public final List<Runnable> tasks = new ArrayList<>();

    public DThreadPool(int threads, BlockingQueue<Runnable> queue) {
        super(threads, threads, 0L, TimeUnit.MILLISECONDS, queue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "DThreadPool");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @Override
    public void execute(Runnable command) {
        lock.lock();
        try {
            // The task is listed before it reaches the executor, so it shows in tasks while it is
            // still queued.
            tasks.add(command);
        } finally {
            lock.unlock();
        }
        super.execute(command);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        lock.lock();
        try {
            // afterExecute receives the same Runnable that was passed to execute, so remove finds
            // it.
            tasks.remove(r);
        } finally {
            lock.unlock();
        }
    }
}
