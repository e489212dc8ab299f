package com.talmevan.threadpool;

/**
 * 可放入 SThreadPool 的任务
 */
public interface IPriorityTask extends Runnable {

    /**
     * 相同 token 的任务排队时合并为一个
     */
    String getToken();

    /**
     * 队列中已有相同 token 的任务时,把新任务交给已有任务
     * @return true 表示已合并,新任务不再入队
     */
    boolean onRepeatPut(IPriorityTask newTask);

    /**
     * 解除某个监听
     * @return true 表示已没有监听,任务可以取消
     */
    boolean unregisterListener(int code);
}
