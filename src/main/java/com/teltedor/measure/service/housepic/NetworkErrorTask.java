/*
 * Runnable posted by HousePicQueryErrorListener that shows the network error message on the
 * activity from the main thread.
 */
package com.teltedor.measure.service.housepic;

class NetworkErrorTask implements Runnable {
    final HousePicQueryErrorListener listener;

    NetworkErrorTask(HousePicQueryErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.presenter.activity.getDataError("网络异常,请稍后重试");
    }
}
