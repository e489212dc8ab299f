/*
 * Wraps each IPriorityTask in an Entry and hands it to a ThreadPoolExecutor whose priority queue
 * orders entries by TaskPriority, then by submission number. put and both cancel methods
 * synchronize on the pool, so merging and cancelling never interleave. running, guarded by its own
 * lock, holds entries while they execute, which lets listeners be removed from them too.
 */
package com.talmevan.threadpool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按优先级排队的线程池。任务可按分类或监听取消,相同 token 的排队任务合并
 */
public class SThreadPool {

    private final ThreadPoolExecutor executor;
    /**
     * Entries currently inside run; queued entries live only in the executor's queue.
     */
    private final Set<Entry> running = new HashSet<>();
    /**
     * Incremented under the pool lock on each put, which keeps equal priorities in submission
     * order.
     */
    private long sequence;

    private SThreadPool(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    /**
     * @param maxThreads       最大线程数
     * @param coreThreads      常驻线程数
     * @param keepAliveSeconds 空闲线程的存活时间(秒)
     * @param daemon           是否为守护线程
     */
    public static SThreadPool newThreadPool(int maxThreads, int coreThreads, int keepAliveSeconds, final boolean daemon) {
        final AtomicInteger count = new AtomicInteger();
        // The unbounded queue never refuses a task, so the executor adds threads only while fewer
        // than coreThreads exist.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(coreThreads, maxThreads, keepAliveSeconds, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "SThreadPool-" + count.incrementAndGet());
                thread.setDaemon(daemon);
                return thread;
            }
        });
        // Core threads also stop after being idle for keepAliveSeconds.
        executor.allowCoreThreadTimeOut(true);
        return new SThreadPool(executor);
    }

    public synchronized void put(String category, IPriorityTask task, TaskPriority priority) {
        String token = task.getToken();
        // A null or empty token turns merging off.
        if (token != null && token.length() > 0) {
            for (Runnable r : executor.getQueue()) {
                Entry e = (Entry) r;
                // Only queued entries are checked, not running ones. The first task that accepts
                // the newcomer ends the call, and nothing is queued.
                if (token.equals(e.task.getToken()) && e.task.onRepeatPut(task)) {
                    return;
                }
            }
        }
        executor.execute(new Entry(category, task, priority, sequence++));
    }

    /**
     * 移除该分类下所有还在排队的任务
     */
    public synchronized void cancelQueueByCategory(String category) {
        List<Runnable> removed = new ArrayList<>();
        for (Runnable r : executor.getQueue()) {
            // Entry turns a null category into an empty string, so this call never runs on a null
            // field.
            if (((Entry) r).category.equals(category)) {
                removed.add(r);
            }
        }
        for (Runnable r : removed) {
            executor.remove(r);
        }
    }

    /**
     * 解除该监听;排队中的任务没有监听后移出队列,执行中的任务由其自己取消
     */
    public synchronized void cancelQueueByTaskID(int id) {
        for (Iterator<Runnable> it = executor.getQueue().iterator(); it.hasNext(); ) {
            // Every queued task loses the listener; those left with none are removed through the
            // queue iterator.
            if (((Entry) it.next()).task.unregisterListener(id)) {
                it.remove();
            }
        }
        synchronized (running) {
            for (Entry e : running) {
                // Running tasks only lose the listener; their return value is ignored here.
                e.task.unregisterListener(id);
            }
        }
    }

    private class Entry implements Runnable, Comparable<Entry> {
        final String category;
        final IPriorityTask task;
        final TaskPriority priority;
        final long order;

        Entry(String category, IPriorityTask task, TaskPriority priority, long order) {
            this.category = category == null ? "" : category;
            this.task = task;
            // A null priority becomes UI_NORM, so compareTo never meets a null.
            this.priority = priority == null ? TaskPriority.UI_NORM : priority;
            this.order = order;
        }

        @Override
        public void run() {
            synchronized (running) {
                running.add(this);
            }
            try {
                task.run();
            } finally {
                synchronized (running) {
                    running.remove(this);
                }
            }
        }

        @Override
        public int compareTo(Entry o) {
            int c = priority.compareTo(o.priority);
            // Enum order comes first, then sequence: two UI_NORM entries numbered 3 and 5 run 3
            // first.
            return c != 0 ? c : Long.compare(order, o.order);
        }
    }
}
