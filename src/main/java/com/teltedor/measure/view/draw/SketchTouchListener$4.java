package com.teltedor.measure.view.draw;

import android.widget.Toast;

import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.floorplan.StructureModel;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.widget.SaveCallback;

import java.util.HashMap;

/**
 * Keyboard callback that commits a temporary box structure after checkBoxModel validates it
 * against mTempWall.
 */
class SketchTouchListener$4 implements SaveCallback {
    final SketchTouchListener outer;

    SketchTouchListener$4(SketchTouchListener sketchTouchListener) {
        this.outer = sketchTouchListener;
    }

    @Override
    public void onCancel() {
        this.outer.drawView.setTempBoxMode(null);
        this.outer.drawView.invalidate();
        this.outer.mTempOpeningFlag = -1;
        this.outer.mTempWall = null;
    }

    @Override
    public void onSaveData(KeyBoardModel keyBoard) {
        if (this.outer.drawView.getTempBoxModel() == null) {
            this.outer.drawView.setTempBoxMode(null);
            this.outer.mTempOpeningFlag = -1;
            this.outer.mTempWall = null;
            this.outer.drawView.invalidate();
            Toast.makeText(this.outer.mContext, "绘制模型异常,请重新绘制", 0).show();
            this.outer.mOldMode = -1;
            return;
        }
        StructureModel boxModel = this.outer.setBoxData(keyBoard, this.outer.drawView.getTempBoxModel());
        HashMap<String, Object> map = (HashMap) this.outer.mDrawModel.checkBoxModel(this.outer.mTempWall, boxModel);
        if (map != null) {
            if ("2".equals(map.get("flag"))) {
                // The instance returned in the check result replaces the local one. That instance
                // is the one added and rotated.
                boxModel = (StructureModel) map.get("boxModel");
                this.outer.mDrawModel.addBoxModel(boxModel);
                // Only box type 2003 gets a computed angle. It is set after addBoxModel on the
                // same instance, and before storeOldStep runs.
                if (boxModel.boxesType == 2003) {
                    float angle = this.outer.mDrawModel.calcBoxAngle(boxModel);
                    LogUtil2.logDebug("angle", "" + angle);
                    boxModel.rotationZ = angle;
                }
                this.outer.storeOldStep(this.outer.mDrawModel);
                this.outer.drawView.invalidate();
            } else if ("1".equals(map.get("flag"))) {
                Toast.makeText(this.outer.mContext, "与其他模型有冲突", 0).show();
            } else if ("0".equals(map.get("flag"))) {
                Toast.makeText(this.outer.mContext, "数据输入不正确", 0).show();
            }
        }
        // This cleanup runs on every outcome, including a null map and an unmatched flag.
        this.outer.drawView.setTempBoxMode(null);
        this.outer.mTempOpeningFlag = -1;
        this.outer.mTempWall = null;
        this.outer.drawView.invalidate();
        LogUtil2.logDebug("tags", "wallsize:" + this.outer.mDrawModel.getWalls().size() + ";cornersize:" + this.outer.mDrawModel.getCorners().size() + ";opensize:" + this.outer.mDrawModel.getOpenings().size());
    }
}
