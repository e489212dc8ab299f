/*
 * Runnable posted to the main thread by MergeRecordsTask that reports a data error to the activity
 * with an empty message.
 */
package com.teltedor.measure.service.housepic;

class DataErrorTask implements Runnable {
    final MergeRecordsTask mergeTask;

    DataErrorTask(MergeRecordsTask mergeTask) {
        this.mergeTask = mergeTask;
    }

    @Override
    public void run() {
        mergeTask.presenter.activity.getDataError("");
    }
}
