package com.teltedor.measure.view.draw;

import com.teltedor.measure.floorplan.TextLabel;
import com.teltedor.measure.widget.ConfirmCallback;

class SketchTouchListener$12 implements ConfirmCallback {

    final SketchTouchListener outer;
    final TextLabel val$textModel;

    SketchTouchListener$12(SketchTouchListener drawView, TextLabel textLabel) {

        this.outer = drawView;
        this.val$textModel = textLabel;
    }

    /**
     * Removes the label and stores an undo step, then clears both the delete and the edit
     * selections.
     */
    @Override
    public void onOK() {
        outer.mDrawModel.removeLabel(val$textModel);
        outer.storeOldStep(outer.mDrawModel);
        outer.drawView.setDeleteTextModel(null);
        outer.drawView.setEditTextModel(null);
        // The start point is cleared only while corners remain.
        if(outer.mDrawModel.getCorners().size() > 0){
            outer.drawView.setStartPoint(null);
        }
        outer.drawView.invalidate();
    }

    @Override
    public void onCancel() {
        outer.drawView.setDeleteTextModel(null);
        outer.drawView.setDeleteBoxModel(null);
        outer.drawView.invalidate();
    }
}
