/*
 * Pulls the current draw model from the hosting SketchActivity into the FlatView, then requests a
 * new layout and a refresh.
 */
package com.teltedor.measure.widget;

import com.teltedor.measure.view.draw.SketchActivity;

class DrawModelUpdater implements Runnable {
    final FlatView flatView;

    DrawModelUpdater(FlatView view) {
        flatView = view;
    }

    public void run() {
        // The context cast throws ClassCastException unless the FlatView sits in a SketchActivity.
        flatView.drawModel = ((SketchActivity) flatView.getContext()).getDrawModel();
        flatView.requestLayout();
        flatView.refresh();
    }
}
