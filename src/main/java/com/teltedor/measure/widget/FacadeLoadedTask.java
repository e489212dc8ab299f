package com.teltedor.measure.widget;

import com.teltedor.measure.bean.PointF;

/**
 * drawReady is set before fitting and centering, so the single invalidate at the end draws the
 * fitted model.
 */
class FacadeLoadedTask implements Runnable {
    final FacadeLoadTask loadTask;

    FacadeLoadedTask(FacadeLoadTask task) {
        this.loadTask = task;
    }

    @Override
    public void run() {
        this.loadTask.facadeView.drawReady = true;
        float scale = this.loadTask.facadeView.drawModel.computeFitScale();
        PointF p = this.loadTask.facadeView.drawModel.getCenter();
        // scaleAround multiplies onto the view's scale, so the fit is taken relative to it.
        this.loadTask.facadeView.scaleAround(scale / this.loadTask.facadeView.scale, p);
        this.loadTask.facadeView.invalidate();
    }
}
