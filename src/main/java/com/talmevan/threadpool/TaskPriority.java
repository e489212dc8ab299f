/*
 * Declaration order sets SThreadPool's queue order through compareTo.
 */
package com.talmevan.threadpool;

/**
 * 任务优先级,排在前面的先执行
 */
public enum TaskPriority {
    UI_NORM
}
