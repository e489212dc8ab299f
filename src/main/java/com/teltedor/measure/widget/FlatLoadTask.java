/*
 * Runs the same load steps as the facade load, but for the flat view and without the background
 * refresh: simplify, rebuild points, relink, store regionIndex, then post FlatLoadedTask to
 * uiHandler.
 */
package com.teltedor.measure.widget;

import com.teltedor.measure.floorplan.FloorPlan;

class FlatLoadTask implements Runnable {
    final FlatView flatView;

    FlatLoadTask(FlatView view) {
        this.flatView = view;
    }

    @Override
    public void run() {
        // The priority is raised on whichever thread runs this task and stays raised afterwards.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        FloorPlan fp = this.flatView.drawModel.simplifyWalls(this.flatView.drawModel);
        fp.rebuildWallPoints();
        fp.relinkWalls();
        this.flatView.regionIndex = fp.getFlatView();
        this.flatView.uiHandler.post(new FlatLoadedTask(this));
    }
}
