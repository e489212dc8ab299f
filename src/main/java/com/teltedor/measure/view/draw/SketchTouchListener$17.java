package com.teltedor.measure.view.draw;

import com.teltedor.measure.floorplan.StructureModel;
import com.teltedor.measure.widget.ConfirmCallback;

class SketchTouchListener$17 implements ConfirmCallback {

    final SketchTouchListener outer;
    final StructureModel val$boxModel;

    SketchTouchListener$17(SketchTouchListener drawView, StructureModel boxModel) {

        this.outer = drawView;
        this.val$boxModel = boxModel;
    }

    /**
     * Removes the box and stores an undo step. Confirm and cancel both clear the delete selection
     * before redrawing.
     */
    @Override
    public void onOK() {
        outer.mDrawModel.removeBox(val$boxModel);
        outer.storeOldStep(outer.mDrawModel);
        outer.drawView.setDeleteBoxModel(null);
        outer.drawView.invalidate();
    }

    @Override
    public void onCancel() {
        outer.drawView.setDeleteBoxModel(null);
        outer.drawView.invalidate();
    }
}
