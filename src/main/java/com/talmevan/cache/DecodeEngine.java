/*
 * Holds one ReentrantLock, created with each instance, and no other state.
 */
package com.talmevan.cache;

import java.util.concurrent.locks.ReentrantLock;

public class DecodeEngine {

    ReentrantLock lock;
    public DecodeEngine(){
        lock = new ReentrantLock();
    }

}
