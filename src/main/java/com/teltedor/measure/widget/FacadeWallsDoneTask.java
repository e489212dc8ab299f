/*
 * Invalidates the facade view after FacadeWallsTask has built its regions and posted this task.
 */
package com.teltedor.measure.widget;

class FacadeWallsDoneTask implements Runnable {
    final FacadeWallsTask wallsTask;

    FacadeWallsDoneTask(FacadeWallsTask task) {
        this.wallsTask = task;
    }

    @Override
    public void run() {
        this.wallsTask.facadeView.invalidate();
    }
}
