package com.teltedor.measure.view.draw;

import android.text.TextUtils;

import com.teltedor.measure.floorplan.TextLabel;
import com.teltedor.measure.widget.ModelNameCallback;

class SketchTouchListener$2 implements ModelNameCallback {

    final SketchTouchListener outer;
    final TextLabel val$textModel;

    SketchTouchListener$2(SketchTouchListener sketchTouchListener, TextLabel textLabel) {
        this.outer = sketchTouchListener;
        this.val$textModel = textLabel;
    }

    /**
     * The label is added to the model with an undo step only for non-empty text. The temporary
     * label is cleared either way.
     */
    @Override
    public void onCommit(String modelName) {
        if (!TextUtils.isEmpty(modelName)) {
            val$textModel.textString = modelName;
            outer.mDrawModel.addGuide(val$textModel);
            outer.storeOldStep(outer.mDrawModel);
        }
        outer.drawView.setTempTextMode(null);
        outer.drawView.invalidate();
    }

    @Override
    public void onCancel() {
        outer.drawView.setTempTextMode(null);
        outer.drawView.invalidate();
    }
}
