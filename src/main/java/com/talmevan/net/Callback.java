/*
 * Holder for callback types; DownloadCallback reports only success or failure.
 */
package com.talmevan.net;

/**
 * 网络操作的回调(在后台线程中调用)
 */
public interface Callback {

    interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }
}
