package com.jalnolio.c.manager;

/**
 * Simple Listener for Callback
 */
public interface SimpleListener<T> {

    /**
     * Receives the single result on success.
     */
    public void onFinish(T result);

    public void onError(String error);
}
