/*
 * Runnable posted by MarkPicsDeletedTask once its database updates finish, telling the activity on
 * the main thread that the delete succeeded.
 */
package com.teltedor.measure.service.housepic;

class DeleteSuccessNotifyTask implements Runnable {
    final MarkPicsDeletedTask task;

    DeleteSuccessNotifyTask(MarkPicsDeletedTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.presenter.activity.deletePicSuccess();//通知上层，更新ui
    }
}
