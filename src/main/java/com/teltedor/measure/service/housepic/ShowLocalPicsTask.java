/*
 * Runnable posted by LoadHousePicsTask that shows the local pictures, with the flagged-deleted
 * ones already removed, before the server query answers.
 */
package com.teltedor.measure.service.housepic;

import java.util.ArrayList;

class ShowLocalPicsTask implements Runnable {
    final LoadHousePicsTask loadTask;
    final ArrayList list;

    ShowLocalPicsTask(LoadHousePicsTask loadTask, ArrayList list) {
        this.loadTask = loadTask;
        this.list = list;
    }

    @Override
    public void run() {
        loadTask.presenter.activity.showLocalHousePicData(list);
    }
}
