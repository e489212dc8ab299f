/*
 * Runnable posted by MergeRecordsTask when the server has no pictures; it refreshes the activity
 * with a new empty list.
 */
package com.teltedor.measure.service.housepic;

import java.util.ArrayList;

class RefreshEmptyTask implements Runnable {
    final MergeRecordsTask mergeTask;

    RefreshEmptyTask(MergeRecordsTask mergeTask) {
        this.mergeTask = mergeTask;
    }

    @Override
    public void run() {
        mergeTask.presenter.activity.refreshNetData(new ArrayList());
    }
}
