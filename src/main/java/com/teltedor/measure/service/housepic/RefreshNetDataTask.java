/*
 * Runnable posted by MergeRecordsTask that hands the merged record list to the activity on the
 * main thread. It holds the list reference, and downloadPics keeps working on the same list
 * afterwards.
 */
package com.teltedor.measure.service.housepic;

import java.util.ArrayList;

class RefreshNetDataTask implements Runnable {
    final MergeRecordsTask mergeTask;
    final ArrayList records;

    RefreshNetDataTask(MergeRecordsTask mergeTask, ArrayList records) {
        this.mergeTask = mergeTask;
        this.records = records;
    }

    @Override
    public void run() {
        mergeTask.presenter.activity.refreshNetData(records);
    }
}
