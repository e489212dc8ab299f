/*
 * Runnable posted by DeleteLocalPicsTask after a server-confirmed user delete, telling the
 * activity on the main thread that the delete succeeded.
 */
package com.teltedor.measure.service.housepic;

class DeleteSuccessTask implements Runnable {
    final DeleteLocalPicsTask task;

    DeleteSuccessTask(DeleteLocalPicsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.presenter.activity.deletePicSuccess();
    }
}
