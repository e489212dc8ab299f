package com.teltedor.measure.app;

/**
 * Result of an asynchronous call of {@link MeasureApi}, delivered on the main thread.
 */
public interface Callback<T> {

    void onSuccess(T data);

    void onError(String msg);
}
