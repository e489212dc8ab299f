package com.teltedor.measure.view.draw;

import android.text.TextUtils;
import android.widget.Toast;

import com.teltedor.measure.floorplan.TextLabel;
import com.teltedor.measure.widget.ModelNameCallback;

class SketchTouchListener$11 implements ModelNameCallback {

    final SketchTouchListener outer;
    final TextLabel val$textModel;

    SketchTouchListener$11(SketchTouchListener drawView, TextLabel textLabel) {
        this.outer = drawView;
        this.val$textModel = textLabel;
    }

    @Override
    public void onCancel() {
        outer.drawView.setEditTextModel(null);
        outer.drawView.invalidate();
    }

    @Override
    public void onCommit(String modelName) {

        // Empty input only shows a toast, so the label keeps its old text and no undo step is
        // stored. The edit selection is cleared in both cases.
        if (TextUtils.isEmpty(modelName)) {
            Toast.makeText(outer.mContext, "输入内容不可以为空", 1).show();
        } else {
            val$textModel.textString = modelName;
            outer.storeOldStep(outer.mDrawModel);
        }
        outer.drawView.setEditTextModel(null);
        outer.drawView.invalidate();
    }
}
