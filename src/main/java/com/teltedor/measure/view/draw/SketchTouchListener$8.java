package com.teltedor.measure.view.draw;

import android.widget.Toast;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.CornerPoint;
import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.widget.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keyboard callback that finishes a straight wall from the current start point. tempEventX and
 * tempEventY are the raw touch position.
 */
class SketchTouchListener$8 implements SaveCallback {
    final SketchTouchListener outer;
    final float tempEventX;
    final float tempEventY;

    SketchTouchListener$8(SketchTouchListener sketchTouchListener, float tempEventX, float tempEventY) {
        this.outer = sketchTouchListener;
        this.tempEventX = tempEventX;
        this.tempEventY = tempEventY;
    }

    @Override
    public void onCancel() {
        this.outer.canelDrawWall();
        this.outer.calClosePoints();
        this.outer.sendLineChangeEvent();
    }

    @Override
    public void onSaveData(KeyBoardModel keyBoard) {
        // A snapped close point takes priority, and the raw touch position is used only when there
        // is none.
        PointF point = this.outer.drawView.getClosePoint();
        if (point == null) {
            point = new PointF(this.tempEventX, this.tempEventY);
        }
        Map hashMap;
        Object flag;
        PointF centerPoint;
        CornerPoint cornerPoint;
        HashMap<String, Object> openingMap;
        Opening opening;
        // On a closing wall, flag 2 rebuilds the walls with the checked length truncated to int
        // (312.8 becomes 312). It then clears the start point, which ends drawing.
        if (keyBoard.isClose) {
            hashMap = this.outer.mDrawModel.checkCloseWall(point, new PointF(this.outer.drawView.getStartPoint().posX, this.outer.drawView.getStartPoint().posY), keyBoard.wallLength, keyBoard.wallAngel);
            flag = hashMap.get("flag");
            if ("2".equals(flag)) {
                keyBoard.wallLength = (int) ((Float) hashMap.get("length")).floatValue();
                this.outer.caluWalls((PointF) hashMap.get("centerPoint"), keyBoard);
                this.outer.mDrawModel.updateRooms();
                this.outer.drawView.setStartPoint(null);
                this.outer.drawView.invalidate();
                this.outer.storeOldStep(this.outer.mDrawModel);
            } else {
                // Every other flag cancels, but only flag 1 shows a toast.
                if ("1".equals(flag)) {
                    Toast.makeText(this.outer.mContext, "误差过大", 0).show();
                }
                this.outer.canelDrawWall();
            }
            LogUtil2.logDebug("tags", "wallsize:" + this.outer.mDrawModel.getWalls().size() + ";cornersize:" + this.outer.mDrawModel.getCorners().size() + ";opensize:" + this.outer.mDrawModel.getOpenings().size());
        } else {
            ArrayList<WallModel> list;
            WallModel wallModel;
            float referenceLength;
            PointF diagonalPoint;
            // Line type 1 is a diagonal. The end point is solved from the typed diagonal and
            // length plus a reference side, before the normal wall check.
            if (this.outer.mLineType == 1) {
                PointF referencePoint;
                list = this.outer.mDrawModel.getWallsOfCorner(this.outer.drawView.getStartPoint());
                // With no walls at the start corner, the reference length is halveDimension of the
                // distance divided by 0.05. For example, 15 gives 300. No reference point gives 0.
                if (list == null || list.size() <= 0) {
                    referencePoint = this.outer.mDrawModel.findReferencePoint(this.outer.drawView.getStartPoint().toPointF());
                    referenceLength = referencePoint != null ? ScreenUtil.halveDimension(GeometryUtil.distance(referencePoint, this.outer.drawView.getStartPoint().toPointF()), this.outer.mContext) / 0.05F : 0.0f;
                } else {
                    // Otherwise the first attached wall supplies the reference: its far corner and
                    // its stored distance.
                    wallModel = list.get(0);
                    referencePoint = wallModel.startCornerName.equals(this.outer.drawView.getStartPoint().name) ? wallModel.endCorner.toPointF() : wallModel.startCorner.toPointF();
                    referenceLength = wallModel.distance;
                }
                diagonalPoint = referencePoint != null ? this.outer.mDrawModel.calcDiagonalEndPoint(new PointF(this.outer.drawView.getStartPoint().posX, this.outer.drawView.getStartPoint().posY), referencePoint, point, keyBoard.wallDiagonal, keyBoard.wallLength, referenceLength) : null;
                // A null diagonal aborts before checkWall. The toast depends on whether any wall
                // exists yet.
                if (diagonalPoint == null) {
                    if (this.outer.mDrawModel.getWalls().size() == 0) {
                        Toast.makeText(this.outer.mContext, "第一堵墙不可以画斜边", 0).show();
                    } else {
                        Toast.makeText(this.outer.mContext, "参考边长度有误", 0).show();
                    }
                    this.outer.canelDrawWall();
                    this.outer.sendLineChangeEvent();
                    return;
                }
                point = diagonalPoint;
            }
            hashMap = this.outer.mDrawModel.checkWall(point, new PointF(this.outer.drawView.getStartPoint().posX, this.outer.drawView.getStartPoint().posY), keyBoard.wallLength, keyBoard.wallAngel, keyBoard.wallThick, this.outer.drawView.getYouhuaState());
            flag = hashMap.get("flag");
            WallModel wall;
            int i;
            // Flag 1 is a new free wall, flag 2 is a wall placed on an existing one, and any other
            // flag is an intersection.
            if ("1".equals(flag)) {
                centerPoint = (PointF) hashMap.get("centerPoint");
                cornerPoint = this.outer.mDrawModel.findCornerByName(this.outer.drawView.getStartPoint().name);
                if (cornerPoint == null) {
                    cornerPoint = this.outer.drawView.getStartPoint();
                }
                // For a type-3 start corner, the wall is rejected when isSameDirection holds for
                // that corner, the new centre point and the opening's opposite corner (point 4 or
                // 5).
                if (cornerPoint.type == 3) {
                    openingMap = this.outer.mDrawModel.findOpeningOfCorner(this.outer.drawView.getStartPoint());
                    if (openingMap != null) {
                        opening = (Opening) openingMap.get("open");
                        if (opening.points.get(4).equals(cornerPoint.posX, cornerPoint.posY)) {
                            if (GeometryUtil.isSameDirection(opening.points.get(4), centerPoint, opening.points.get(5))) {
                                Toast.makeText(this.outer.mContext, "与门有冲突", 0).show();
                                this.outer.canelDrawWall();
                                return;
                            }
                        } else if (opening.points.get(5).equals(cornerPoint.posX, cornerPoint.posY) && GeometryUtil.isSameDirection(opening.points.get(5), centerPoint, opening.points.get(4))) {
                            Toast.makeText(this.outer.mContext, "与门有冲突", 0).show();
                            this.outer.canelDrawWall();
                            return;
                        }
                    }
                }
                if (cornerPoint.type == 3) {
                    list = this.outer.mDrawModel.getWalls();
                    // look for a wall of type 1 already attached to the start corner
                    i = 0;
                    for (int size = list.size() - 1; size >= 0; size--) {
                        wall = list.get(size);
                        if (wall.type == 1) {
                            if (wall.startCorner.name.equals(this.outer.drawView.getStartPoint().name) || wall.endCorner.name.equals(this.outer.drawView.getStartPoint().name)) {
                                i = 1;
                                break;
                            }
                        }
                    }
                    // addDoorWall is skipped when a type-1 wall already touches the start corner.
                    if (i == 0) {
                        this.outer.addDoorWall();
                    }
                }
                // When the end merges into an existing corner, no wall is built here. The start
                // point moves to the last corner in the list and the draft is cancelled.
                if (this.outer.mDrawModel.mergeWithExistingCorner(this.outer.drawView.getStartPoint(), centerPoint)) {
                    this.outer.drawView.setStartPoint((CornerPoint) this.outer.mDrawModel.getCorners().get(this.outer.mDrawModel.getCorners().size() - 1));
                    this.outer.canelDrawWall();
                } else {
                    this.outer.caluWalls((PointF) hashMap.get("centerPoint"), keyBoard);
                }
                // History and close points are refreshed after either the merge or the new wall.
                this.outer.storeOldStep(this.outer.mDrawModel);
                this.outer.calClosePoints();
            } else if ("2".equals(flag)) {
                if (this.outer.mDrawModel.addWallOnExisting(new PointF(this.outer.drawView.getStartPoint().posX, this.outer.drawView.getStartPoint().posY), (PointF) hashMap.get("centerPoint"), keyBoard)) {
                    // On success, the last corner in the list becomes the new start point.
                    this.outer.drawView.setStartPoint((CornerPoint) this.outer.mDrawModel.getCorners().get(this.outer.mDrawModel.getCorners().size() - 1));
                    this.outer.storeOldStep(this.outer.mDrawModel);
                } else {
                    Toast.makeText(this.outer.mContext, "与其他墙冲突", 0).show();
                }
                this.outer.canelDrawWall();
            } else {
                Toast.makeText(this.outer.mContext, "与其他墙相交", 0).show();
                this.outer.canelDrawWall();
            }
        }
        // This runs on every path that does not return early, including the closing branch.
        this.outer.sendLineChangeEvent();
    }
}
