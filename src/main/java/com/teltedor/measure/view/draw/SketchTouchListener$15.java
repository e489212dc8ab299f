package com.teltedor.measure.view.draw;

import android.widget.Toast;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.CornerPoint;
import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.widget.SaveCallback;

import java.util.HashMap;

class SketchTouchListener$15 implements SaveCallback {

    final SketchTouchListener outer;
    final Opening val$openingModel;
    final Room val$anotherRoom;
    final Opening val$tempMode;
    final Opening val$oldMode;

    SketchTouchListener$15(SketchTouchListener drawView, Opening opening, Room room, Opening opening2, Opening opening3) {
        this.outer = drawView;
        this.val$openingModel = opening;
        this.val$anotherRoom = room;
        this.val$tempMode = opening2;
        this.val$oldMode = opening3;
    }

    /**
     * Removes the edited opening, rebuilds it from the keyboard values and places it on the wall
     * named by the original opening. Flag "2" accepts the result. Flags "1", "0" and "3" re-add
     * the old opening and its two corners.
     */
    @Override
    public void onSaveData(KeyBoardModel keyboardModel) {
        Opening openModel;
        // The second argument is true only when no other room is involved.
        outer.mDrawModel.removeOpening(val$openingModel, val$anotherRoom == null);
        openModel = outer.setOpeningData(keyboardModel, val$tempMode);
        HashMap buildOpeningData;
        // With another room, placeOpening is used. Otherwise buildOpeningData is used.
        if (val$anotherRoom != null) {
            buildOpeningData = outer.mDrawModel.placeOpening(outer.mDrawModel.findWallByName(val$openingModel.wallName), openModel, val$anotherRoom);
        } else {
            buildOpeningData = (HashMap) outer.mDrawModel.buildOpeningData(outer.mDrawModel.findWallByName(val$openingModel.wallName), openModel, true);
        }
        if ("2".equals((String) buildOpeningData.get("flag"))) {
            openModel = (Opening) buildOpeningData.get("openModel");
            outer.mDrawModel.addOpening(openModel);
            // The first two points of the placed opening give its end corners.
            openModel.startCorner = outer.mDrawModel.getOrCreatePoint(openModel.points.get(0));
            openModel.endCorner = outer.mDrawModel.getOrCreatePoint(openModel.points.get(1));
            // For type 1004, each end is type 1 if it is already a model corner and type 2 if not.
            // All other types set both ends to 0.
            if (openModel.openingType == 1004) {
                if (outer.mDrawModel.getCorners().contains(openModel.startCorner)) {
                    openModel.startCorner.type = 1;
                } else {
                    openModel.startCorner.type = 2;
                }
                if (outer.mDrawModel.getCorners().contains(openModel.endCorner)) {
                    openModel.endCorner.type = 1;
                } else {
                    openModel.endCorner.type = 2;
                }
            } else {
                openModel.startCorner.type = 0;
                openModel.endCorner.type = 0;
            }
            // Types 1003 and 1005 without another room take the last branch. That branch reads
            // points 0, 1, 4 and 5, so those openings need at least six points.
            if ((openModel.openingType != 1003 && openModel.openingType != 1005) || val$anotherRoom != null) {
                // Type 1001 fetches its corners again, resets them to type 0 and centres x/y
                // between them. For example, ends at (0,0) and (100,40) give (50,20).
                if (openModel.openingType == 1001) {
                    PointF pointF = openModel.points.get(0);
                    PointF pointF2 = openModel.points.get(1);
                    CornerPoint point1 = outer.mDrawModel.getOrCreatePoint(pointF);
                    CornerPoint point2 = outer.mDrawModel.getOrCreatePoint(pointF2);
                    point1.type = 0;
                    point2.type = 0;
                    outer.mDrawModel.addPoint(point1);
                    outer.mDrawModel.addPoint(point2);
                    openModel.startCorner = point1;
                    openModel.endCorner = point2;
                    openModel.x = (openModel.startCorner.posX + openModel.endCorner.posX) / 2.0f;
                    openModel.y = (openModel.startCorner.posY + openModel.endCorner.posY) / 2.0f;
                } else {
                    outer.mDrawModel.addPoint(openModel.startCorner);
                    outer.mDrawModel.addPoint(openModel.endCorner);
                }
            } else {
                // Here point 1 becomes the start and point 0 the end, the reverse of the other
                // branches.
                PointF pointF3 = openModel.points.get(1);
                PointF pointF4 = openModel.points.get(0);
                CornerPoint point3 = outer.mDrawModel.getOrCreatePoint(pointF3);
                CornerPoint point4 = outer.mDrawModel.getOrCreatePoint(pointF4);
                point3.type = 0;
                point4.type = 0;
                outer.mDrawModel.addPoint(point3);
                outer.mDrawModel.addPoint(point4);
                openModel.startCorner = point3;
                openModel.endCorner = point4;
                openModel.x = (openModel.startCorner.posX + openModel.endCorner.posX) / 2.0f;
                openModel.y = (openModel.startCorner.posY + openModel.endCorner.posY) / 2.0f;
                // Points 4 and 5 become type-3 corners of a new wall. The wall takes the opening's
                // width as its distance and the reference wall's height and length. The opening
                // stores that wall's name as ownWallName.
                PointF pointF5 = openModel.points.get(4);
                PointF pointF6 = openModel.points.get(5);
                CornerPoint point5 = outer.mDrawModel.getOrCreatePoint(pointF5);
                CornerPoint point6 = outer.mDrawModel.getOrCreatePoint(pointF6);
                outer.mDrawModel.addPoint(point5);
                outer.mDrawModel.addPoint(point6);
                point5.type = 3;
                point6.type = 3;
                WallModel wallModel = new WallModel();
                wallModel.name = CommonUtils.generateUuid();
                wallModel.distance = openModel.width;
                wallModel.startCorner = point5;
                wallModel.endCorner = point6;
                wallModel.startCornerName = point5.name;
                wallModel.stopCornerName = point6.name;
                wallModel.height = openModel.scaleReferWall.height;
                wallModel.length = openModel.scaleReferWall.length;
                wallModel.type = 1;
                // The wall vector runs from the start corner to the end corner.
                wallModel.vector = new Vector2D();
                wallModel.vector.x = wallModel.endCorner.posX - wallModel.startCorner.posX;
                wallModel.vector.y = wallModel.endCorner.posY - wallModel.startCorner.posY;
                outer.mDrawModel.addWall(wallModel);
                openModel.ownWallName = wallModel.name;
            }
            // Type 1002 uses getLineAngle; every other type uses computeAngle.
            if (openModel.openingType == 1002) {
                openModel.rotationZ = outer.mDrawModel.getLineAngle(openModel);
                LogUtil2.logDebug("angle", openModel.rotationZ + "");
            } else {
                openModel.rotationZ = outer.mDrawModel.computeAngle(openModel);
                LogUtil2.logDebug("angle", openModel.rotationZ + "");
            }
            // An undo step is stored only when the opening differs from the old one.
            boolean bl = outer.isOpeningChange(val$oldMode, openModel);
            if (bl) {
                outer.storeOldStep(outer.mDrawModel);
            }
        } else if ("1".equals((String) buildOpeningData.get("flag"))) {
            Toast.makeText(outer.mContext, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
            outer.mDrawModel.addOpening(val$oldMode);
            outer.mDrawModel.addPoint(val$oldMode.startCorner);
            outer.mDrawModel.addPoint(val$oldMode.endCorner);
        } else if ("0".equals((String) buildOpeningData.get("flag"))) {
            Toast.makeText(outer.mContext, "数据输入不正确", Toast.LENGTH_SHORT).show();
            outer.mDrawModel.addOpening(val$oldMode);
            outer.mDrawModel.addPoint(val$oldMode.startCorner);
            outer.mDrawModel.addPoint(val$oldMode.endCorner);
        } else if ("3".equals((String) buildOpeningData.get("flag"))) {
            Toast.makeText(outer.mContext, (val$oldMode.openingType == 1003 ? "门洞" : "垭口超出房间墙的范围"), Toast.LENGTH_SHORT).show();
            outer.mDrawModel.addOpening(val$oldMode);
            outer.mDrawModel.addPoint(val$oldMode.startCorner);
            outer.mDrawModel.addPoint(val$oldMode.endCorner);
        }
        // The edit, delete and start selections are cleared for every flag outcome.
        outer.drawView.setEditOpeningModel(null);
        outer.drawView.setDeleteOpeningModel(null);
        outer.drawView.setStartPoint(null);
        outer.drawView.invalidate();
        LogUtil2.logDebug("tags", "wallsize:" + outer.mDrawModel.getWalls().size() + ";cornersize:" + outer.mDrawModel.getCorners().size() + ";opensize:" + outer.mDrawModel.getFixtures().size());
    }

    /**
     * Cancel only clears the selections and re-adds nothing to the model.
     */
    @Override
    public void onCancel() {
        outer.drawView.setStartPoint(null);
        outer.drawView.setDeleteOpeningModel(null);
        outer.drawView.setEditOpeningModel(null);
        outer.drawView.invalidate();
    }
}
