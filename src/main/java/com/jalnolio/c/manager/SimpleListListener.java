/*
 * Callback delivering either a finished list or an error message.
 */
package com.jalnolio.c.manager;

import java.util.ArrayList;

/**
 * Simple Listener for Callback
 */
public interface SimpleListListener<T> {

    public void onFinish(ArrayList<T> list);

    public void onError(String error);
}
