/*
 * Hit-tests, picks and snaps furniture models on the flat floor-plan view. A model's footprint is
 * rebuilt on demand as four corners around its center, sized from its type, then scaled about the
 * center and rotated by the model's angle. isInModel and getClickModelByTapPoint test taps against
 * that shape. doAdsorption shifts a proposed center so the corner near a wall of the containing
 * room lands on that wall. setCurrentEditModel must run before changeEidtModelPosition, and room
 * lookups write the found room back to the model's roomNo.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.teltedor.measure.bean.FurnitureModel;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.util.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelAlgorithm {

    /**
     * Snap distance that doAdsorption passes to getSelectedWallBydistance: a corner within 15
     * units of a room wall triggers snapping.
     */
    private static final float MODEL_HOT_AREA = 15f;
    private static final String TAG = "ModelAlgorithm";
    private Context mContext;
    private FLDrawView drawView;
    /**
     * Model under edit, or null when there is none; doAdsorption uses it when called with a null
     * model.
     */
    private FurnitureModel currentEditModel;

    public ModelAlgorithm(FLDrawView drawView) {
        this.drawView = drawView;
        this.mContext = drawView.getContext().getApplicationContext();
    }

    /**
     * get innerRoom of model
     */
    private Room getInnerRoom(FurnitureModel model, FloorPlan floorPlan, PointF point) {
        // Keeps the recorded room while the point is still inside it. Otherwise it takes the first
        // room in list order whose polygon holds the point and writes that room's name to roomNo,
        // or sets roomNo to null when no room does.
        Room room = null;
        if (model.roomNo != null) {
            room = floorPlan.findRoomByName(model.roomNo);
            if (room != null && GeometryUtil.isPointInPolygon(room.points, point)) {
                return room;
            }
        }
        room = null;

        for (Room r : floorPlan.getRooms()) {
            // Skips the recorded room, which was already tested above; with roomNo null,
            // equals(null) is false, so every room is checked.
            if (!r.name.equals(model.roomNo)) {//replace room no
                if (GeometryUtil.isPointInPolygon(r.points, point)) {
                    model.roomNo = r.name;
                    room = r;
                    break;
                }
            }
        }
        if (room == null) {
            model.roomNo = null;
        }
        return room;
    }


    /**
     * Builds the bare corners as x,y pairs: top-left, top-right, bottom-right, bottom-left, with y
     * growing downward. Example: center (100,200) with a type size of 60×40 gives (70,180),
     * (130,180), (130,220), (70,220).
     */
    private float[] getModelPoints(FurnitureModel model, float[] center, boolean add) {
        float[] fit_array = FurnitureModel.getModelSize(model.type);
        PointF clickPoint;
        // A given center lets doAdsorption test a proposed position without moving the model.
        if (center != null) {
            clickPoint = new PointF(center[0], center[1]);
        } else {
            clickPoint = model.centerPoint;
        }

        float furniture_width = fit_array[0] / 2;
        float furniture_length = fit_array[1] / 2;
        // With add set, three type codes get a wider tap margin: two get 15 added to the
        // half-length, and the third gets 10 added to both halves. doAdsorption passes false, so
        // snapping uses the bare footprint.
        if (add) {
            int hotArea = 0;
            if (model.type == 10015 || model.type == 10204) {
                hotArea = 15;
                furniture_length += hotArea;
            } else if (model.type == 10111) {
                hotArea = 10;
                furniture_width += hotArea;
                furniture_length += hotArea;
            }
        }

        float[] model_area = new float[]{
                clickPoint.x - furniture_width,
                clickPoint.y - furniture_length,
                clickPoint.x + furniture_width,
                clickPoint.y - furniture_length,
                clickPoint.x + furniture_width,
                clickPoint.y + furniture_length,
                clickPoint.x - furniture_width,
                clickPoint.y + furniture_length,
        };

        return model_area;
    }

    /**
     * Uses the footprint with its tap margin, scaled about the model's center and then rotated
     * about it, the same order doAdsorption uses.
     */
    private boolean isInModel(float[] point, FurnitureModel model) {
        float[] area = getModelPoints(model, null, true);
        //scale model area
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(model.scale, model.scale, model.centerPoint.x, model.centerPoint.y);
        scaleMatrix.mapPoints(area);

        float[] newArea = rotatePoints(model.rotate, model.centerPoint, area);
        PointF p = new PointF(point[0], point[1]);
        return GeometryUtil.isPointInPolygon(newArea, p);
    }

    /**
     * Moves the edit model in place; setCurrentEditModel must have run first, or the null field
     * throws.
     */
    public void changeEidtModelPosition(float[] point) {
        currentEditModel.centerPoint.x = point[0];
        currentEditModel.centerPoint.y = point[1];
    }

    public void clearEditModel() {
        if (currentEditModel != null) {
            // Drops the start position saved by setCurrentEditModel along with the edit flag.
            currentEditModel.isEdit = false;
            currentEditModel.oldCenterPoint = null;
            currentEditModel = null;
        }
    }

    /**
     * do adsorption
     */
    public float[] doAdsorption(FurnitureModel model, float[] newCenterPoint) {
        // Falls back to the edit model; when both are null, the proposed center comes back
        // unchanged.
        if (model == null) {
            model = currentEditModel;
        }
        if (model != null) {
            FloorPlan floor = drawView.getDrawModel();
            if (model.isAdsorption) {//need adsorption
                LogUtil2.logDebug(TAG, "adsorption model : " + model.name);
                if (floor != null) {
                    PointF p = new PointF(newCenterPoint[0], newCenterPoint[1]);
                    // Also refreshes model.roomNo; when the point is outside every room, nothing
                    // snaps.
                    Room room = getInnerRoom(model, floor, p);
                    if (room != null) {
                        float[] area = getModelPoints(model, newCenterPoint, false);

                        Matrix scaleMatrix = new Matrix();
                        scaleMatrix.setScale(model.scale, model.scale, newCenterPoint[0], newCenterPoint[1]);
                        scaleMatrix.mapPoints(area);

                        // rotatePoints works in place, so area and newArea are the same array.
                        float[] newArea = rotatePoints(model.rotate, p, area);
                        HashMap<String, Object> nearestWall = getSelectedWallBydistance(MODEL_HOT_AREA, room.realityWalls, newArea);
                        if (nearestWall != null) {
                            WallModel wall = (WallModel) nearestWall.get("wall");
                            // Even index of the chosen corner's x in newArea; its y sits at idx +
                            // 1.
                            int idx = (int) nearestWall.get("pointIndex");

                            p.set(newArea[idx], newArea[idx + 1]);
                            PointF pp = GeometryUtil.closestPointOnSegment(p, wall.startCorner.toPointF(), wall.endCorner.toPointF());
                            // Offset from that corner to the point
                            // GeometryUtil.closestPointOnSegment returns on the wall. Adding the
                            // offset to the center slides the whole shape, so the corner touches
                            // the wall. Example: corner (105,50) against a wall along x = 100
                            // gives (-5,0), so the center moves 5 left.
                            Vector2D vector = new Vector2D(pp.x - newArea[idx], pp.y - newArea[idx + 1]);
                            // newCenterPoint is changed in place and is also the return value.
                            newCenterPoint[0] += vector.getX();
                            newCenterPoint[1] += vector.getY();
                        }

                    }
                }
            } else if (floor != null) {//no adsorption
                PointF p = new PointF(newCenterPoint[0], newCenterPoint[1]);
                // Runs only to update model.roomNo for the new position; the center is left as
                // passed.
                Room room = getInnerRoom(model, floor, p);
            }
        }
        return newCenterPoint;
    }

    /**
     * get the model under the tap point
     */
    public FurnitureModel getClickModelByTapPoint(Canvas canvas, float[] tapPoint) {
        // Returns null when the tap is not an x,y pair, when no models are drawn, or when no model
        // contains the tap.
        FurnitureModel model = null;
        if (tapPoint != null && tapPoint.length == 2) {
            List<FurnitureModel> furnitureModelList = drawView.getLifeManager().getDrawModels();
            //check click furniture
            if (furnitureModelList != null && furnitureModelList.size() > 0) {
                List<FurnitureModel> models = new ArrayList<>();
                for (FurnitureModel m : furnitureModelList) {
                    if (isInModel(tapPoint, m)) {
                        models.add(m);
                    }
                }
                if (models.size() == 1) {
                    model = models.get(0);
                } else if (models.size() > 1) {
                    //get smallest area model
                    int idx = 0;
                    // Among overlapping hits, picks the smallest length × width × scale, with a
                    // scale of 0 or less counted as 1; ties keep the earlier model. Example:
                    // 100×50 at scale 1 gives 5000 and 60×60 at scale 2 gives 7200, so the first
                    // wins.
                    float area = Float.MAX_VALUE;
                    for (int i = 0; i < models.size(); i++) {
                        FurnitureModel m = models.get(i);
                        float area1 = m.length * m.width * (m.scale <= 0 ? 1 : m.scale);
                        if (area1 < area) {
                            area = area1;
                            idx = i;
                        }
                    }
                    model = models.get(idx);
                }
            }
        }
        return model;
    }

    /**
     * get current edit model
     */
    public FurnitureModel getCurrentEditModel() {
        return currentEditModel;
    }

    /**
     * scan to find closest wall
     */
    public HashMap<String, Object> getSelectedWallBydistance(float detectDistance, ArrayList<WallModel> walls, float[] areaPoint) {
        // Walls are checked in list order, and the first one whose nearest corner lies within
        // detectDistance is returned, not necessarily the closest wall. The map holds the wall
        // under "wall" and that corner's even x index under "pointIndex". The result is null when
        // walls is null or no wall qualifies.
        if (walls != null) {
            HashMap<String, Object> map = new HashMap<>();
            for (int i = 0; i < walls.size(); i++) {
                WallModel wall = walls.get(i);
                PointF start = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                PointF end = new PointF(wall.endCorner.posX, wall.endCorner.posY);
                float distance = 9999999f;// for scan
                int pIdx = 0;
                for (int j = 0; j < areaPoint.length; j += 2) {
                    PointF p = new PointF(areaPoint[j], areaPoint[j + 1]);
                    float f = GeometryUtil.distancePointToSegment(p, start, end);
                    // The strict comparison keeps the first corner when two are equally near.
                    if (Math.abs(f) < Math.abs(distance)) {
                        distance = f;
                        pIdx = j;
                    }
                }

                if (detectDistance >= Math.abs(distance)) {
                    map.put("wall", wall);
                    map.put("pointIndex", pIdx);
                    return map;
                }
            }
        }
        return null;
    }

    public boolean isInEditModel(float[] point) {
        if (currentEditModel != null) {
            return isInModel(point, currentEditModel);
        }
        return false;
    }

    /**
     * rotate area d
     */
    public float[] rotatePoints(float rotation, PointF rotatePoint, float[] d) {
        // Rotates each x,y pair about rotatePoint with Vector2D.rotate, writes the result back
        // into d and returns the same array. A zero rotation, a null array or an odd length leaves
        // d untouched.
        if (rotation != 0 && d != null && d.length % 2 == 0) {
            Vector2D rotateVector = new Vector2D();
            for (int i = 0; i < d.length; i += 2) {
                rotateVector.set(d[i % d.length] - rotatePoint.x, d[(i + 1) % d.length] - rotatePoint.y);
                //rotate
                rotateVector.rotate(rotation);
                d[i % d.length] = rotatePoint.x + rotateVector.getX();
                d[(i + 1) % d.length] = rotatePoint.y + rotateVector.getY();
            }
        }
        return d;
    }

    /**
     * set current edit model
     */
    public void setCurrentEditModel(FurnitureModel currentEditModel) {
        // The argument must not be null. Its center is copied into a new PointF, so later moves
        // keep the start position.
        this.currentEditModel = currentEditModel;
        this.currentEditModel.oldCenterPoint = new PointF(currentEditModel.centerPoint.x, currentEditModel.centerPoint.y);
    }
}
