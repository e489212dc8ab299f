package com.teltedor.measure.view.draw;

import android.widget.Toast;

import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.floorplan.StructureModel;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.widget.SaveCallback;

import java.util.HashMap;

class SketchTouchListener$14 implements SaveCallback {

    final SketchTouchListener outer;
    final StructureModel val$tempBox;
    final StructureModel val$oldMode;

    SketchTouchListener$14(SketchTouchListener drawView, StructureModel boxModel, StructureModel boxModel2) {
        this.outer = drawView;
        this.val$tempBox = boxModel;
        this.val$oldMode = boxModel2;
    }

    /**
     * Applies the keyboard values to the temporary box and places it against referWall1. Flag "2"
     * adds the new box, while "1" (conflict) and "0" (bad input) re-add the old box.
     */
    @Override
    public void onSaveData(KeyBoardModel keyboardModel) {
        StructureModel boxModel = outer.setBoxData(keyboardModel, val$tempBox);
        HashMap buildSegmentData = (HashMap) outer.mDrawModel.buildSegmentData(boxModel.referWall1, boxModel);
        // A null result re-adds neither box.
        if (buildSegmentData != null) {
            if ("2".equals((String) buildSegmentData.get("flag"))) {
                StructureModel boxModel2 = (StructureModel) buildSegmentData.get("boxModel");
                outer.mDrawModel.addShape(boxModel2);
                if (boxModel2.boxesType == 2003) {
                    // Type 2003 boxes take their rotation from arcAngle.
                    boxModel2.rotationZ = outer.mDrawModel.arcAngle(boxModel2);
                }
                // An undo step is stored only if the box actually differs from the old one.
                boolean isBoxChange = outer.isBoxChange(val$oldMode, boxModel2);
                if (isBoxChange) {
                    outer.storeOldStep(outer.mDrawModel);
                }
            } else if ("1".equals((String) buildSegmentData.get("flag"))) {
                Toast.makeText(outer.mContext, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                outer.mDrawModel.addShape(val$oldMode);
            } else if ("0".equals((String) buildSegmentData.get("flag"))) {
                Toast.makeText(outer.mContext, "数据输入不正确", Toast.LENGTH_SHORT).show();
                outer.mDrawModel.addShape(val$oldMode);
            }
        }
        outer.drawView.setStartPoint(null);
        outer.drawView.setEditBoxModel(null);
        outer.drawView.invalidate();
        LogUtil2.logDebug("tags", "wallsize:" + outer.mDrawModel.getWalls().size() + ";cornersize:" + outer.mDrawModel.getCorners().size() + ";opensize:" + outer.mDrawModel.getFixtures().size());
    }

    /**
     * Cancel re-adds the old box unchanged.
     */
    @Override
    public void onCancel() {
        outer.drawView.setStartPoint(null);
        outer.drawView.setEditBoxModel(null);
        outer.mDrawModel.addShape(val$oldMode);
        outer.drawView.invalidate();
    }
}
