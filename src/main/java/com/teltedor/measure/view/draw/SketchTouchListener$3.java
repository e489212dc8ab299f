package com.teltedor.measure.view.draw;

import android.widget.Toast;

import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.widget.SaveCallback;

import java.util.HashMap;

/**
 * Keyboard callback that commits a temporary arc wall. Every path clears the temp arc, mTempWall
 * and mTempOpeningFlag, so the next gesture starts from an empty draft.
 */
class SketchTouchListener$3 implements SaveCallback {
    final SketchTouchListener outer;

    SketchTouchListener$3(SketchTouchListener sketchTouchListener) {
        this.outer = sketchTouchListener;
    }

    @Override
    public void onCancel() {
        this.outer.drawView.setTempArcWall(null);
        this.outer.drawView.invalidate();
        this.outer.mTempOpeningFlag = -1;
        this.outer.mTempWall = null;
    }

    @Override
    public void onSaveData(KeyBoardModel keyBoard) {
        // A missing temp arc aborts with a short toast (duration 0 is Toast.LENGTH_SHORT).
        // mOldMode is reset only on this path, not after a check result.
        if (this.outer.drawView.getTempArcWall() == null) {
            this.outer.drawView.setTempArcWall(null);
            this.outer.mTempOpeningFlag = -1;
            this.outer.mTempWall = null;
            this.outer.drawView.invalidate();
            Toast.makeText(this.outer.mContext, "绘制模型异常,请重新绘制", 0).show();
            this.outer.mOldMode = -1;
            return;
        }
        WallModel arcWallModel = this.outer.setArcWall(keyBoard, this.outer.drawView.getTempArcWall());
        HashMap<String, Object> map = this.outer.mDrawModel.checkArcWall(this.outer.mTempWall, arcWallModel);
        // A null check result skips every toast and falls through to the plain cleanup below,
        // leaving the model unchanged.
        if (map != null) {
            if ("2".equals(map.get("flag"))) {
                // History is stored only when addArcWall reports success, so a failed add never
                // becomes an undo step.
                if (this.outer.mDrawModel.addArcWall(this.outer.mTempWall, arcWallModel)) {
                    this.outer.storeOldStep(this.outer.mDrawModel);
                } else {
                    Toast.makeText(this.outer.mContext, "绘制模型异常,请重新绘制", 0).show();
                }
                this.outer.drawView.setTempArcWall(null);
                this.outer.drawView.invalidate();
                this.outer.mTempWall = null;
                this.outer.mTempOpeningFlag = -1;
                return;
            }
            // Flags 0, 1, 3 and 4 are rejections with their own message. Any other flag cleans up
            // silently.
            if ("3".equals(map.get("flag"))) {
                Toast.makeText(this.outer.mContext, "弧形墙与模型冲突,请重新绘制", 0).show();
            } else if ("0".equals(map.get("flag"))) {
                Toast.makeText(this.outer.mContext, "绘制模型异常,请重新绘制", 0).show();
            } else if ("1".equals(map.get("flag"))) {
                Toast.makeText(this.outer.mContext, "弧形墙进深过大,超出范围,请重新绘制", 0).show();
            } else if ("4".equals(map.get("flag"))) {
                Toast.makeText(this.outer.mContext, "弧形墙不可以相交,请重新绘制", 0).show();
            }
            this.outer.drawView.setTempArcWall(null);
            this.outer.drawView.invalidate();
            this.outer.mTempOpeningFlag = -1;
            this.outer.mTempWall = null;
            return;
        }
        this.outer.drawView.setTempArcWall(null);
        this.outer.drawView.invalidate();
        this.outer.mTempOpeningFlag = -1;
        this.outer.mTempWall = null;
    }
}
