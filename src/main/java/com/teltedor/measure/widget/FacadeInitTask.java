/*
 * Pulls the draw model from the hosting SketchActivity into the facade view, hands it to the side
 * view, then relayouts and refreshes; the cast fails if the view's context is not a
 * SketchActivity.
 */
package com.teltedor.measure.widget;

import com.teltedor.measure.view.draw.SketchActivity;

class FacadeInitTask implements Runnable {
    final FacadeView facadeView;

    FacadeInitTask(FacadeView view) {
        this.facadeView = view;
    }

    @Override
    public void run() {
        // 当前Context,是SketchActivity的Context
        this.facadeView.drawModel = ((SketchActivity) this.facadeView.getContext()).getDrawModel();
        this.facadeView.sideView.setDrawMode(this.facadeView.drawModel);
        this.facadeView.requestLayout();
        this.facadeView.refresh();
    }
}
