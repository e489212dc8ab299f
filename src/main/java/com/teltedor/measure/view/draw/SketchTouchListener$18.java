package com.teltedor.measure.view.draw;

import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.widget.ConfirmCallback;

class SketchTouchListener$18 implements ConfirmCallback {

    final SketchTouchListener outer;
    final Opening val$openingModel;

    SketchTouchListener$18(SketchTouchListener drawView, Opening opening) {
        this.outer = drawView;
        this.val$openingModel = opening;
    }

    /**
     * deleteLine removes the opening, then an undo step is stored. The start point is cleared only
     * on confirm, not on cancel.
     */
    @Override
    public void onOK() {
        outer.mDrawModel.deleteLine(val$openingModel);
        outer.storeOldStep(outer.mDrawModel);
        outer.drawView.setDeleteOpeningModel(null);
        outer.drawView.setStartPoint(null);
        outer.drawView.invalidate();
    }

    @Override
    public void onCancel() {
        outer.drawView.setDeleteOpeningModel(null);
        outer.drawView.invalidate();
    }
}
