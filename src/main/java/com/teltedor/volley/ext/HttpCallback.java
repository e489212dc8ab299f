package com.teltedor.volley.ext;

/**
 * Progress and result of an upload, called on the main thread: onStart, onLoading as bytes go
 * out, then onResult with the reply text or onError, and onFinish last.
 */
public interface HttpCallback {

    void onStart();

    void onCancelled();

    void onLoading(long count, long current);

    void onResult(String result);

    void onFinish();

    void onError(Exception e);
}
