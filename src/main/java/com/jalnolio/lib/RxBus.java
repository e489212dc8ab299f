/*
 * Holds one lazily created instance, published through a volatile field with double-checked
 * locking.
 */
package com.jalnolio.lib;

/**
 * 进程内的事件总线,单例
 */
public class RxBus {

    private static volatile RxBus instance;

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                // The second check stops threads that passed the first together from each creating
                // one.
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }
}
