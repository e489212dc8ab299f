package com.teltedor.measure.widget;

import com.teltedor.measure.bean.PointF;

/**
 * drawReady is set before fitting, so the closing invalidate draws the fitted, centered model.
 */
class FlatLoadedTask implements Runnable {
    final FlatLoadTask loadTask;

    FlatLoadedTask(FlatLoadTask task) {
        this.loadTask = task;
    }

    @Override
    public void run() {
        this.loadTask.flatView.drawReady = true;
        float scale = this.loadTask.flatView.drawModel.computeFitScale();
        PointF p = this.loadTask.flatView.drawModel.getCenter();
        this.loadTask.flatView.scaleAround(scale, p);
        this.loadTask.flatView.invalidate();
    }
}
