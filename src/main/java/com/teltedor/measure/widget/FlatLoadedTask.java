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
        // scaleAround multiplies onto the view's scale, so the fit is taken relative to it.
        this.loadTask.flatView.scaleAround(scale / this.loadTask.flatView.scale, p);
        this.loadTask.flatView.invalidate();
    }
}
