/*
 * Simplifies the draw model's walls, rebuilds their points, refreshes in the background, relinks
 * the walls and stores the flat view as regionIndex. It then posts FacadeLoadedTask to the view's
 * handler.
 */
package com.teltedor.measure.widget;

import com.teltedor.measure.floorplan.FloorPlan;

class FacadeLoadTask implements Runnable {
    final FacadeView facadeView;

    FacadeLoadTask(FacadeView view) {
        this.facadeView = view;
    }

    @Override
    public void run() {
        FloorPlan fp = this.facadeView.drawModel.simplifyWalls(this.facadeView.drawModel);
        fp.rebuildWallPoints();
        this.facadeView.refreshInBackground();
        fp.relinkWalls();
        this.facadeView.regionIndex = fp.getFlatView();
        this.facadeView.handler.post(new FacadeLoadedTask(this));
    }
}
