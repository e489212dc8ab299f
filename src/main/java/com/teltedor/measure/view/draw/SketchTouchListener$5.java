package com.teltedor.measure.view.draw;

import android.widget.Toast;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.CornerPoint;
import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.widget.SaveCallback;

import java.util.HashMap;

/**
 * Keyboard callback that commits a temporary opening, creates its corner points and sets its
 * rotation.
 */
class SketchTouchListener$5 implements SaveCallback {
    final SketchTouchListener outer;

    SketchTouchListener$5(SketchTouchListener sketchTouchListener) {
        this.outer = sketchTouchListener;
    }

    @Override
    public void onCancel() {
        this.outer.drawView.setTempOpendingMode(null);
        this.outer.drawView.invalidate();
        this.outer.mTempOpeningFlag = -1;
        this.outer.mOldMode = -1;
        this.outer.mTempWall = null;
    }

    @Override
    public void onSaveData(KeyBoardModel keyBoard) {
        if (this.outer.drawView.getTempOpeningModel() == null) {
            this.outer.drawView.setTempOpendingMode(null);
            this.outer.mTempOpeningFlag = -1;
            this.outer.mTempWall = null;
            this.outer.drawView.invalidate();
            Toast.makeText(this.outer.mContext, "绘制模型异常,请重新绘制", 0).show();
            this.outer.mOldMode = -1;
            return;
        }
        Opening openingModel = this.outer.setOpeningData(keyBoard, this.outer.drawView.getTempOpeningModel());
        HashMap<String, Object> map = (HashMap) this.outer.mDrawModel.checkOpening(this.outer.mTempWall, openingModel, false);
        if ("2".equals(map.get("flag"))) {
            openingModel = (Opening) map.get("openModel");
            this.outer.mDrawModel.addOpening(openingModel);
            // Corners are first created from points 0 and 1. Types 1003, 1005 and 1001 replace
            // them below, and other types add them as they are.
            openingModel.startCorner = this.outer.mDrawModel.createCorner(openingModel.points.get(0));
            openingModel.endCorner = this.outer.mDrawModel.createCorner(openingModel.points.get(1));
            // For type 1004, a corner already in the model's corner list is marked 1 and a new one
            // 2. Every other type starts at 0.
            if (openingModel.openingType == 1004) {
                if (this.outer.mDrawModel.getCorners().contains(openingModel.startCorner)) {
                    openingModel.startCorner.type = 1;
                } else {
                    openingModel.startCorner.type = 2;
                }
                if (this.outer.mDrawModel.getCorners().contains(openingModel.endCorner)) {
                    openingModel.endCorner.type = 1;
                } else {
                    openingModel.endCorner.type = 2;
                }
            } else {
                openingModel.startCorner.type = 0;
                openingModel.endCorner.type = 0;
            }
            // Types 1003 and 1005 read points 0, 1, 4 and 5, so their point list needs at least
            // six entries. Point 1 becomes startCorner and point 0 becomes endCorner.
            if (openingModel.openingType == 1003 || openingModel.openingType == 1005) {
                PointF pointF3 = openingModel.points.get(1);
                PointF pointF4 = openingModel.points.get(0);
                CornerPoint cornerPoint3 = this.outer.mDrawModel.createCorner(pointF3);
                CornerPoint cornerPoint4 = this.outer.mDrawModel.createCorner(pointF4);
                cornerPoint3.type = 0;
                cornerPoint4.type = 0;
                this.outer.mDrawModel.addCorner(cornerPoint3);
                this.outer.mDrawModel.addCorner(cornerPoint4);
                openingModel.startCorner = cornerPoint3;
                openingModel.endCorner = cornerPoint4;
                // The centre is the midpoint of the two end corners. For example, ends at x=100
                // and x=300 give x=200.
                openingModel.x = (openingModel.startCorner.posX + openingModel.endCorner.posX) / 2.0f;
                openingModel.y = (openingModel.startCorner.posY + openingModel.endCorner.posY) / 2.0f;
                PointF pointF5 = openingModel.points.get(4);
                PointF pointF6 = openingModel.points.get(5);
                CornerPoint cornerPoint5 = this.outer.mDrawModel.createCorner(pointF5);
                CornerPoint cornerPoint6 = this.outer.mDrawModel.createCorner(pointF6);
                // Points 4 and 5 become extra type-3 corners. The wall callback checks for this
                // type when a wall starts from such a corner.
                cornerPoint5.type = 3;
                cornerPoint6.type = 3;
                this.outer.mDrawModel.addCorner(cornerPoint5);
                this.outer.mDrawModel.addCorner(cornerPoint6);
                // A wall drawn while one is in progress continues from the point-4 corner.
                if (this.outer.drawView.getStartPoint() != null) {
                    this.outer.drawView.setStartPoint(cornerPoint5);
                }
            } else if (openingModel.openingType == 1001) {
                PointF pointF1 = openingModel.points.get(0);
                PointF pointF2 = openingModel.points.get(1);
                CornerPoint cornerPoint1 = this.outer.mDrawModel.createCorner(pointF1);
                CornerPoint cornerPoint2 = this.outer.mDrawModel.createCorner(pointF2);
                cornerPoint1.type = 0;
                cornerPoint2.type = 0;
                this.outer.mDrawModel.addCorner(cornerPoint1);
                this.outer.mDrawModel.addCorner(cornerPoint2);
                openingModel.startCorner = cornerPoint1;
                openingModel.endCorner = cornerPoint2;
                openingModel.x = (openingModel.startCorner.posX + openingModel.endCorner.posX) / 2.0f;
                openingModel.y = (openingModel.startCorner.posY + openingModel.endCorner.posY) / 2.0f;
            } else {
                this.outer.mDrawModel.addCorner(openingModel.startCorner);
                this.outer.mDrawModel.addCorner(openingModel.endCorner);
            }
            // Type 1002 uses calcGateAngle and every other type uses calcOpeningAngle. Both run
            // after the corners are set and before storeOldStep.
            if (openingModel.openingType == 1002) {
                float angle = this.outer.mDrawModel.calcGateAngle(openingModel);
                openingModel.rotationZ = angle;
                LogUtil2.logWarn("angle", "" + angle);
            } else {
                float angle = this.outer.mDrawModel.calcOpeningAngle(openingModel);
                openingModel.rotationZ = angle;
                LogUtil2.logDebug("angle", "" + angle);
            }
            this.outer.storeOldStep(this.outer.mDrawModel);
        } else if ("1".equals(map.get("flag"))) {
            Toast.makeText(this.outer.mContext, "与其他模型有冲突", 0).show();
        } else if ("0".equals(map.get("flag"))) {
            Toast.makeText(this.outer.mContext, "数据输入不正确", 0).show();
        } else if ("3".equals(map.get("flag"))) {
            Toast.makeText(this.outer.mContext, "边距应至少等于墙厚！", 0).show();
        }
        // This cleanup, including the mOldMode reset, runs on every outcome.
        this.outer.drawView.setTempOpendingMode(null);
        this.outer.mTempOpeningFlag = -1;
        this.outer.mTempWall = null;
        this.outer.drawView.invalidate();
        this.outer.mOldMode = -1;
        LogUtil2.logDebug("tags", "wallsize:" + this.outer.mDrawModel.getWalls().size() + ";cornersize:" + this.outer.mDrawModel.getCorners().size() + ";opensize:" + this.outer.mDrawModel.getOpenings().size());
    }
}
