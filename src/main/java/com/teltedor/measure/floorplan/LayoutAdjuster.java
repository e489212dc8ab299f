/*
 * Converts a plan in place. Positions are doubled about the plan's center and then shifted by the
 * anchor's offset from that center, while lengths and heights are multiplied by 20. adjust() runs
 * transformCorners first because it stores the center that every later point transform reads. It
 * then converts walls, fixtures, structures, rooms and labels, and calls applyDefaults last.
 * adjustDrawModel moves furniture centers with the same math and needs anchorPoint, which adjust()
 * sets.
 */
package com.teltedor.measure.floorplan;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.FLDrawModel;
import com.teltedor.measure.bean.FurnitureModel;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.util.AppInfo;
import com.teltedor.measure.util.geometry.Vector2D;

import java.util.ArrayList;

/**
 * Rescales a floor plan whose settings type is 0 and marks it as type 1.
 */
public class LayoutAdjuster {
    private FloorPlan floorPlan;
    private FLDrawModel drawModel;
    /**
     * Null until transformCorners or adjustDrawModel reads it from the plan. Every point transform
     * depends on it.
     */
    private PointF center;
    /**
     * adjust() sets this to (6500, 7400). Every transformed point is shifted by its offset from
     * center.
     */
    public PointF anchorPoint;

    public LayoutAdjuster(FloorPlan floorPlan) {
        this.floorPlan = floorPlan;
    }

    private float scaleValue(float value) {
        // A length of 2.5 becomes 50.
        return value * 20f;
    }

    // Scales the point by 2 around the center, then moves it by the anchor's offset from the center.
    private PointF transformPoint(PointF point) {
        // A null point or one exactly at (0, 0) is left as it is, and null is returned. Most
        // callers ignore the return value. transformWall assigns it, so there a (0, 0) point
        // becomes null.
        if (point == null || point.equals(0f, 0f)) {
            return null;
        }
        // Worked case: center (100, 100), point (110, 90), anchor (6500, 7400). Doubling gives
        // (120, 80), and adding the offset (6400, 7300) gives (6520, 7380). The argument object
        // itself is changed.
        Vector2D temp = new Vector2D(point.x - center.x, point.y - center.y);
        temp = temp.scale(2f);
        point.x = temp.getX() + center.x;
        point.y = temp.getY() + center.y;

        temp = new Vector2D(anchorPoint.x - center.x, anchorPoint.y - center.y);
        point.x += temp.getX();
        point.y += temp.getY();
        return point;
    }

    private void transformWall(WallModel wallModel) {
        if (null == wallModel) {
            return;
        }
        wallModel.distance = scaleValue(wallModel.distance);
        wallModel.length = scaleValue(wallModel.length);
        wallModel.height = scaleValue(wallModel.height);

        // Only arc walls carry these extra fields. Of arcwallAnchorPoint only y is scaled as a
        // length, and x is left as it was.
        if (wallModel.isArcwall == 1) {
            wallModel.stretchLength = scaleValue(wallModel.stretchLength);
            wallModel.asymptotePoint1 = null == wallModel.asymptotePoint1 ? null : transformPoint(wallModel.asymptotePoint1);
            wallModel.asymptotePoint2 = null == wallModel.asymptotePoint2 ? null : transformPoint(wallModel.asymptotePoint2);
            wallModel.arcwallAnchorPoint.y = scaleValue(wallModel.arcwallAnchorPoint.y);
            wallModel.arcControlPoint = null == wallModel.arcControlPoint ? null : transformPoint(wallModel.arcControlPoint);
            wallModel.step = scaleValue(wallModel.step);
        }
    }

    private void transformWalls(ArrayList<WallModel> walls) {
        if (walls.size() > 0) {
            for (WallModel wallModel : walls) {
                transformWall(wallModel);
            }
        }
    }

    private void applyDefaults() {
        // Settings take configured values, fixed scales, the app version and an empty background
        // photo. type becomes 1, so a second adjust() returns null instead of converting twice.
        floorPlan.getSettings().wallHeight = MeasureConfig.ceilingHeight;
        floorPlan.getSettings().wallLength = MeasureConfig.wallThickness;
        floorPlan.getSettings().scale = 1f;
        floorPlan.getSettings().unitScale = 10f;
        floorPlan.getSettings().version = AppInfo.getVersionName(MeasureApi.mContext);
        floorPlan.getSettings().backgroundPhoto = "";
        floorPlan.getSettings().type = 1;
    }

    private void transformWallPoints() {
        ArrayList<Room> rooms = floorPlan.getRooms();
        for (int i = 0, size = rooms.size(); i < size; i++) {
            Room wallPoints = rooms.get(i);
            // The label position is stored as two floats. It is packed into a temporary PointF,
            // moved and written back, and it stays put if it was (0, 0).
            transformPointList(wallPoints.points);

            PointF point = new PointF(wallPoints.labelX, wallPoints.labelY);
            transformPoint(point);
            wallPoints.labelX = point.x;
            wallPoints.labelY = point.y;
        }
    }

    private void transformBoxes() {
        ArrayList<Opening> openings = floorPlan.getFixtures();
        for (Opening opening : openings) {
            transformPointList(opening.points);

            transformPoint(opening.anchorPoint);
            transformPoint(opening.asymptotePoint1);
            transformPoint(opening.asymptotePoint2);
            opening.stretchLength = scaleValue(opening.stretchLength);
            opening.height = scaleValue(opening.height);
            opening.offGroundHeight = scaleValue(opening.offGroundHeight);
            opening.step = scaleValue(opening.step);

            opening.width = scaleValue(opening.width);
        }
    }

    private void transformStructures() {
        ArrayList<StructureModel> structures = floorPlan.getLineSegments();
        for (StructureModel structure : structures) {
            // Only boxesType 2002 or 2003 has its outline points moved. Every other type keeps its
            // points as they were, though its single points and lengths are still converted.
            if(structure.boxesType == 2002 || structure.boxesType == 2003){
                transformPointList(structure.points);
            }
            transformPoint(structure.contraryPoint);
            transformPoint(structure.circleCentre);
            transformPoint(structure.asymptotePoint1);
            transformPoint(structure.asymptotePoint2);
            transformPoint(structure.droopPoint);
            structure.diameter = scaleValue(structure.diameter);
            structure.length = scaleValue(structure.length);
            structure.contraryDistance = scaleValue(structure.contraryDistance);
            structure.droopDistance = scaleValue(structure.droopDistance);
            structure.height = scaleValue(structure.height);
            structure.offGroundHeight = scaleValue(structure.offGroundHeight);
            structure.step = scaleValue(structure.step);
            structure.width = scaleValue(structure.width);
        }
    }

    private void transformLineItems() {
        ArrayList<TextLabel> labels = floorPlan.getLabels();
        for (TextLabel label : labels) {
            transformPoint(label.textPoint);
            transformPoint(label.calloutPoint);
            // The radius is set to 20 outright rather than scaled.
            label.radius = 20;
        }
    }

    public FloorPlan adjust() {
        // The null check comes first, so getSettings is never called on a null plan. Any settings
        // type other than 0 returns null with nothing changed.
        if (null == floorPlan || floorPlan.getSettings().type != 0) {
            return null;
        } else {
            anchorPoint = new PointF(6500F, 7400);

            transformCorners();
            transformWalls(floorPlan.getWalls());
            transformBoxes();
            transformStructures();
            transformWallPoints();
            transformLineItems();
            applyDefaults();

            return floorPlan;
        }
    }

    public void setDrawModel(FLDrawModel drawModel) {
        this.drawModel = drawModel;
    }

    public void transformCorner(CornerPoint corner) {
        if (null == corner
                || floorPlan.isSamePoint(corner, new CornerPoint(0f, 0f))) {
            return;
        }
        // A corner that floorPlan.isSamePoint matches to (0, 0) is skipped above. Otherwise this
        // applies the same double-and-shift as transformPoint to posX and posY.
        Vector2D temp = new Vector2D(corner.posX - center.x, corner.posY - center.y);
        temp = temp.scale(2f);
        corner.posX = temp.getX() + center.x;
        corner.posY = temp.getY() + center.y;

        temp = new Vector2D(anchorPoint.x - center.x, anchorPoint.y - center.y);
        corner.posX += temp.getX();
        corner.posY += temp.getY();
    }

    public void transformPointList(ArrayList<PointF> points) {
        for (PointF point : points) {
            transformPoint(point);
        }
    }

    public void transformCorners() {
        ArrayList<CornerPoint> corners = floorPlan.getCorners();
        // The center is read once, before any corner moves. Every later transform in the run
        // reuses it.
        center = floorPlan.getCenter();
        for (CornerPoint cornerPoint : corners) {
            transformCorner(cornerPoint);
        }
    }

    public FLDrawModel adjustDrawModel() {
        if (null == drawModel || drawModel.getType() != 0) {
            return null;
        } else {
            // The type is set to 1 before the furniture check. A model with no furniture list is
            // still marked converted, and a second call returns null.
            drawModel.setType(1);
            ArrayList<FurnitureModel> furnitures = drawModel.getModels();
            if(null == furnitures){
                return drawModel;
            }else{
                // Fills center from the plan if adjust() has not run yet. anchorPoint has no such
                // fallback.
                if(null == center){
                    center = floorPlan.getCenter();
                }
            }

            for (FurnitureModel farnniture : furnitures) {
                transformPoint(farnniture.centerPoint);
            }
        }
        return drawModel;
    }
}
