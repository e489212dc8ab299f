/*
 * Cleans up a FloorPlan in place: room polygon vertices are snapped to computed corners,
 * overlapping walls are merged or split, corner names are unified, very short walls and walls in
 * no room are dropped, and openings are moved onto the surviving walls and repositioned. copy() is
 * the only public method, and it runs the private steps in a fixed order, each relying on state
 * built by the one before. syncWallReferences fills wallsById and wallEndpoints, and most
 * geometric tests then read wall ends through getEndpoint. checkWallPairWithWalls classifies each
 * wall pair as parallel (1), coincident (2) or neither (0); mergeWalls passes those groups to
 * adjustCoincidentWalls, which moves shared CornerPoint objects, and to splitOverlappingWalls,
 * which replaces walls with pieces and records what it removed. Openings on replaced walls go to
 * the new pieces through redirectOpenings, and alignOpeningsToWalls later resolves those left
 * straddling a piece.
 */
package com.teltedor.measure.floorplan;

import android.text.TextUtils;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.AppInfo;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 墙体合并器
 */
public class WallMerger {

    /**
     * The plan that copy() edits in place and returns. It is null when the no-argument constructor
     * is used, and copy() then returns null without doing any work.
     */
    private FloorPlan model;

    /**
     * Maps a wall name to its wall. syncWallReferences fills it from the room wall lists, and
     * splitOverlappingWalls extends it as it creates pieces. unifyWallNames looks walls up here,
     * and if the first wall found at a corner is missing, that whole pass ends.
     */
    private HashMap<String, WallModel> wallsById = new HashMap<String, WallModel>();
    /**
     * Corner points from model.computeCornerPoints(), set in copy() before any step runs. They are
     * searched by name to snap room vertices and to find each wall's start and stop corners.
     */
    private ArrayList<CornerPoint> corners;

    /**
     * Maps a wall name to its two end CornerPoints, index 0 for the start and 1 for the stop. An
     * entry can be null when a corner name was not found. Walls that use the same corner name get
     * the same object, so moving one corner moves that end of every such wall.
     */
    private HashMap<String, ArrayList<CornerPoint>> wallEndpoints = new HashMap<String, ArrayList<CornerPoint>>();

    /**
     * Walls replaced during merging, matched by name in isRemovedWall. At its end, mergeWalls
     * takes them out of the wall list and then reuses this field for walls that belong to no room.
     */
    private ArrayList<WallModel> removedWalls = new ArrayList<WallModel>();

    /**
     * Openings that redirectOpenings found with only one projected end on a new wall piece.
     * alignOpeningsToWalls later tries to give each one a nearby wall that covers both ends. The
     * same opening is never added twice.
     */
    private ArrayList<Opening> openings = new ArrayList<Opening>();

    /**
     * Walls that splitOverlappingWalls found lying inside a longer parallel wall. After the main
     * pass, mergeWalls runs mergeCoincidentWalls on each of them.
     */
    private ArrayList<WallModel> overlapWalls = new ArrayList<WallModel>();

    /**
     * Containing walls met while the wall inside them was already queued in overlapWalls.
     * mergeWalls also re-merges these after the main pass.
     */
    private ArrayList<WallModel> conflictWalls = new ArrayList<WallModel>();

    /**
     * Names of all walls longer than 2 units, joined without separators and rebuilt by
     * removeShortWalls. alignOpeningsToWalls keeps an opening only if its wall name appears in
     * this text, or if the text is empty.
     */
    private StringBuilder longWallNames = new StringBuilder();


    /**
     * Leaves model null, so copy() on this instance does nothing and returns null.
     */
    public WallMerger() {

    }

    /**
     * The given plan is not copied; every step changes it directly.
     */
    public WallMerger(FloorPlan model) {
        this.model = model;
    }

    ////////////////////////////////////墙体合并相关 /////////////////////////////////////////

    private int checkWallPair(CornerPoint startCorner1, CornerPoint endCorner1,
                              CornerPoint startCorner2, CornerPoint endCorner2) {
        // With no walls passed, a non-parallel pair stops at the null-wall check, so this form can
        // only return 1 (parallel) or 0.
        return checkWallPairWithWalls(startCorner1,endCorner1,startCorner2,endCorner2,null,null);
    }

    /**
     * Classifies two walls, each given by its two end corners. It returns 1 when
     * computeIntersection reports the lines parallel. It returns 2 when the segments overlap, the
     * room-facing normals are exactly opposite, and the measured overlap is longer than the two
     * wall lengths added together. Every other case returns 0, including null corners, short
     * segments and any exception inside the overlap checks.
     */
    private int checkWallPairWithWalls(CornerPoint startCorner1, CornerPoint endCorner1,
                                       CornerPoint startCorner2, CornerPoint endCorner2, WallModel wall1, WallModel wall2) {
        // 0 is the answer for every early exit below.
        int result = 0;
        if (startCorner1 == null || endCorner1 == null || startCorner2 == null || endCorner2 == null)
            return result;

        // Each length goes through halveDimension and is then divided by 0.05F, which multiplies
        // it by 20. A segment whose halveDimension result is 0.9 gives 18 and is rejected just
        // below.
        float distance1 = ScreenUtil.halveDimension(GeometryUtil.distance(startCorner1.toPointF(), endCorner1.toPointF()), MeasureApi.mContext) / 0.05F;
        float distance2 = ScreenUtil.halveDimension(GeometryUtil.distance(startCorner2.toPointF(), endCorner2.toPointF()), MeasureApi.mContext) / 0.05F;

        // If either wall is under 20 converted units, the pair cannot be classified and the answer
        // is 0.
        if (distance1 < 20 || distance2 < 20)
        {
            return result;
        }

        // Coordinates are truncated to whole numbers before intersecting. A result of (-1,-1) is
        // how computeIntersection reports parallel lines here.
        PointF result2 = GeometryUtil.computeIntersection(new PointF((int)startCorner1.posX, (int)startCorner1.posY), new PointF((int)endCorner1.posX, (int)endCorner1.posY),
                new PointF((int)startCorner2.posX, (int)startCorner2.posY), new PointF((int)endCorner2.posX, (int)endCorner2.posY));



        // Parallel walls return 1 without any distance, overlap or room test; the caller decides
        // what to do with them.
        if (result2.equals(-1, -1)) //平行
        {
            result = 1;
        } else {

            // The remaining checks need wall lengths and rooms, so without WallModel objects a
            // crossing pair gets 0.
            if (wall1 == null || wall2 == null) {
                return result;
            }

            // The overlap test uses endpoints truncated by roundPoint, just like the intersection
            // above.
            boolean overlap = GeometryUtil.segmentsOverlap(roundPoint(startCorner1.toPointF()), roundPoint(endCorner1.toPointF()), roundPoint(startCorner2.toPointF()), roundPoint(endCorner2.toPointF()));

            if (!overlap)//排除相交直线的情况
                return result;

            try {

                // Only the first wall's start corner is measured against the second wall's line.
                float perpSeperator = GeometryUtil.perpendicularDistance(startCorner1.toPointF(), startCorner2.toPointF(), endCorner2.toPointF());

                float dis = ScreenUtil.halveDimension(perpSeperator, MeasureApi.mContext) / 0.05F;

                // The converted gap must be above 3 and below half the sum of the two wall
                // lengths. For lengths 120 and 240, only gaps strictly between 3 and 180 continue.
                if (dis >= ((wall1.length / 2) + (wall2.length / 2)) || dis <= 3) {
                    return result;
                }

                // These raw lengths are not converted, so the 30 limit is in plan coordinates,
                // unlike the 20 limit above.
                float length1 = GeometryUtil.distance(startCorner1.toPointF(), endCorner1.toPointF());

                float length2 = GeometryUtil.distance(startCorner2.toPointF(), endCorner2.toPointF());

                if (length1 < 30 || length2 < 30) {
                    return result;
                }


                PointF perpendicular1 = new PointF(((startCorner1.posX + endCorner1.posX) / 2), ((startCorner1.posY + endCorner1.posY) / 2));//直线一中点;

                PointF perpendicular2 = new PointF(((startCorner2.posX + endCorner2.posX) / 2), ((startCorner2.posY + endCorner2.posY) / 2));//直线二中点;


                // The vector from the midpoint toward the start corner is scaled to length 5 and
                // turned by rotate(90), giving a length-5 vector across the wall.
                Vector2D direction1Temp = new Vector2D(startCorner1.posX - perpendicular1.x, startCorner1.posY - perpendicular1.y);
                Vector2D direction1 = direction1Temp.normalize().scale(5).rotate(90);

                Vector2D direction2Temp = new Vector2D(startCorner2.posX - perpendicular2.x, startCorner2.posY - perpendicular2.y);
                Vector2D direction2 = direction2Temp.normalize().scale(5).rotate(90);

                // Each probe point sits 5 units off its wall's midpoint along that vector and is
                // tested against the wall's room polygon.
                PointF point1 = new PointF(perpendicular1.x + direction1.x, perpendicular1.y + direction1.y);

                PointF point2 = new PointF(perpendicular2.x + direction2.x, perpendicular2.y + direction2.y);

                // Each room is the first in model.getRooms() that lists a wall of that name.
                Room room1 = findRoomContainingWall(wall1.name);

                Room room2 = findRoomContainingWall(wall2.name);

                // Without a room for both walls the vectors cannot be oriented, so the pair gets
                // 0.
                if (room1 == null || room2 == null) {
                    return result;
                }

                // A probe outside its room means the vector points away from that room, so it is
                // reversed with rotate(180). The reversed side is not tested again.
                boolean ret = GeometryUtil.isPointInPolygon(room1.points, point1);

                // 将其中一个的向量修改一下
                if (!ret) {
                    direction1 = direction1.rotate(180);
                }

                ret = GeometryUtil.isPointInPolygon(room2.points, point2);

                if (!ret) {
                    direction2 = direction2.rotate(180);
                }

                // Components smaller than 0.5 in magnitude are set to zero, so (0.3, 4.99) becomes
                // (0, 4.99) before the dot product.
                direction1.x = Math.abs(direction1.x) < 0.5 ? 0 : direction1.x;

                direction1.y = Math.abs(direction1.y) < 0.5 ? 0 : direction1.y;

                direction2.x = Math.abs(direction2.x) < 0.5 ? 0 : direction2.x;

                direction2.y = Math.abs(direction2.y) < 0.5 ? 0 : direction2.y;

                // Two length-5 vectors pointing exactly opposite give -25, for example (0,5) and
                // (0,-5).
                float value = direction1.dot(direction2);

                // -222 means no span was measured. Any non-positive value at the end makes the
                // answer 0.
                float lineDistance = -222;

                // Only an exact dot product of -25 (two opposite normals of length 5) leads to
                // measuring the overlap. Any other value falls through and the pair is reported as 0.
                if (value == -25)//共线的直线
                {

                    // Each end corner is projected onto the other wall's line. The tests that
                    // follow treat a projection equal to (0,0) as absent.
                    PointF tempPointF1 = GeometryUtil.projectPointOntoLine(startCorner1.toPointF(), startCorner2.toPointF(), endCorner2.toPointF());

                    PointF tempPointF2 = GeometryUtil.projectPointOntoLine(endCorner1.toPointF(), startCorner2.toPointF(), endCorner2.toPointF());

                    PointF tempPointF3 = GeometryUtil.projectPointOntoLine(startCorner2.toPointF(), startCorner1.toPointF(), endCorner1.toPointF());

                    PointF tempPointF4 = GeometryUtil.projectPointOntoLine(endCorner2.toPointF(), startCorner1.toPointF(), endCorner1.toPointF());

                    // With no usable projection the overlap cannot be measured.
                    if (tempPointF1.equals(0, 0) && tempPointF2.equals(0, 0) && tempPointF3.equals(0, 0) && tempPointF4.equals(0, 0)) {
                        return result;
                    }

                    // The order of preference is: both ends of the first wall projected onto the
                    // second, then both ends of the second projected onto the first, then one end
                    // from each.
                    if ((!tempPointF1.equals(0, 0) && !tempPointF2.equals(0, 0))//正常相交的直线
                            ) {
                        lineDistance = GeometryUtil.distance(tempPointF1, tempPointF2);
                    } else if (!tempPointF3.equals(0, 0) && !tempPointF4.equals(0, 0)) {
                        lineDistance = GeometryUtil.distance(tempPointF3, tempPointF4);
                    } else if (!tempPointF1.equals(0, 0) && !tempPointF3.equals(0, 0)) {
                        // In the mixed cases each point is the midpoint between a corner and its
                        // projection, which lies halfway between the two lines. Corner (0,0) with
                        // projection (0,10) gives (0,5). The span is the distance between two such
                        // midpoints.
                        PointF xTempPoint1 = new PointF((tempPointF1.x + startCorner1.toPointF().x) / 2, (tempPointF1.y + startCorner1.toPointF().y) / 2);

                        PointF xTempPoint2 = new PointF((tempPointF3.x + startCorner2.toPointF().x) / 2, (tempPointF3.y + startCorner2.toPointF().y) / 2);

                        lineDistance = GeometryUtil.distance(xTempPoint1, xTempPoint2);
                    } else if (!tempPointF1.equals(0, 0) && !tempPointF4.equals(0, 0)) {
                        PointF xTempPoint1 = new PointF((tempPointF1.x + startCorner1.toPointF().x) / 2, (tempPointF1.y + startCorner1.toPointF().y) / 2);
                        PointF xTempPoint2 = new PointF((tempPointF4.x + endCorner2.toPointF().x) / 2, (tempPointF4.y + endCorner2.toPointF().y) / 2);
                        lineDistance = GeometryUtil.distance(xTempPoint1, xTempPoint2);
                    } else if (!tempPointF2.equals(0, 0) && !tempPointF3.equals(0, 0)) {
                        PointF xTempPoint1 = new PointF((tempPointF2.x + endCorner1.toPointF().x) / 2, (tempPointF2.y + endCorner1.toPointF().y) / 2);
                        PointF xTempPoint2 = new PointF((tempPointF3.x + startCorner2.toPointF().x) / 2, (tempPointF3.y + startCorner2.toPointF().y) / 2);
                        lineDistance = GeometryUtil.distance(xTempPoint1, xTempPoint2);
                    } else if (!tempPointF2.equals(0, 0) && !tempPointF4.equals(0, 0)) {
                        PointF xTempPoint1 = new PointF((tempPointF2.x + endCorner1.toPointF().x) / 2, (tempPointF2.y + endCorner1.toPointF().y) / 2);
                        PointF xTempPoint2 = new PointF((tempPointF4.x + endCorner2.toPointF().x) / 2, (tempPointF4.y + endCorner2.toPointF().y) / 2);
                        lineDistance = GeometryUtil.distance(xTempPoint1, xTempPoint2);
                    }

                    // The span is converted the same way as the wall lengths above before it is
                    // compared.
                    if (lineDistance > 0) {
                        dis = ScreenUtil.halveDimension(lineDistance, MeasureApi.mContext) / 0.05F;
                    } else {
                        return result;
                    }

                    // Coincidence needs the converted span to exceed the two wall lengths added
                    // together. With lengths 120 and 240, a span of 400 returns 2 and a span of
                    // 300 returns 0.
                    float otherWallLength = wall1.length + wall2.length;

                    return (dis - otherWallLength) <= 0 ? result : 2;
                }
            } catch (Exception e) {

            }

        }

        // Reached with 1 for parallel pairs. It is reached with 0 when the dot product is not
        // exactly -25 or when an exception was swallowed above.
        return result;

    }

    /**
     * Finds the entry in corners whose name matches the point that model.getOrCreatePoint gives
     * for this vertex, and returns its position. Returns null when nothing matches or when the
     * model has no corners.
     */
    private PointF findSnapPoint(PointF corner) {
        PointF point;// 最终要返回的

        for (int i = 0; i < model.getCorners().size(); i++) {
            CornerPoint original = model.getOrCreatePoint(corner);

            if (original != null) {
                ArrayList<CornerPoint> corners = this.corners;

                CornerPoint snapCorner = findCornerByWall(original.name, corners);

                if (snapCorner == null) {
                    continue;
                } else {
                    point = snapCorner.toPointF();
                    return point;
                }

            }
        }


        return null;
    }


    /**
     * Returns the wall's stored end CornerPoint, 0 for start and 1 for stop, and that stored entry
     * may itself be null. For a wall with no entry it returns a fresh CornerPoint at (0,0) instead
     * of null, so callers see an origin point and any change to it is lost.
     */
    private CornerPoint getEndpoint(String wallName, int end) {
        if (wallEndpoints.get(wallName) == null) {
            return new CornerPoint(0, 0);
        }

        return wallEndpoints.get(wallName).get(end);
    }

    /**
     * A linear search that compares the given name with each corner's own name and returns the
     * first hit. Returns null for a null list or when nothing matches.
     */
    private CornerPoint findCornerByWall(String wallName, ArrayList<CornerPoint> corners) {

        if (corners != null) {
            for (CornerPoint cornerFound : corners) {
                if (cornerFound.name.equals(wallName)) {
                    return cornerFound;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first room, in model.getRooms() order, whose realityWalls holds a wall with this
     * name. Null entries in a wall list are skipped, and null is returned when no room matches.
     */
    private Room findRoomContainingWall(String wallName) {
        for (Room room : model.getRooms()) {

            for (WallModel wall : room.realityWalls) {
                if (wall != null && wall.name.equals(wallName)) {
                    return room;
                }
            }
        }

        return null;
    }


    /**
     * Pulls two walls onto one line by rewriting x and y on the CornerPoint objects passed in;
     * from adjustCoincidentWalls these are the shared objects from wallEndpoints. With
     * movedFirstPoint, every corner moves halfway toward its projection on the other wall, and
     * both lengths are reset from the remaining distance. Otherwise only the second wall's corners
     * are snapped onto the first wall's line, and the second wall takes the first wall's length.
     * Exceptions are swallowed, which can leave only some corners moved.
     */
    private void moveWallCorners(CornerPoint startCorner1, CornerPoint endCorner1,
                                 CornerPoint startCorner2, CornerPoint endCorner2, WallModel wall1, WallModel wall2, boolean movedFirstPoint) {

        try {
            if (movedFirstPoint) {
                // All four projections are taken before any corner moves, so each midpoint is
                // measured against the other wall's original line.
                PointF projection1 = GeometryUtil.projectPointOntoLine(startCorner2.toPointF(), startCorner1.toPointF(), endCorner1.toPointF());
                PointF projection2 = GeometryUtil.projectPointOntoLine(endCorner2.toPointF(), startCorner1.toPointF(), endCorner1.toPointF());

                PointF projection3 = GeometryUtil.projectPointOntoLine(startCorner1.toPointF(), startCorner2.toPointF(), endCorner2.toPointF());
                PointF projection4 = GeometryUtil.projectPointOntoLine(endCorner1.toPointF(), startCorner2.toPointF(), endCorner2.toPointF());

                // The cast applies to the sum before the division. A projection of 10.7 and a
                // corner of 20 give (int) 30.7 = 30, and the new coordinate is 15.
                startCorner1.posX = (int) (projection3.x + startCorner1.posX) / 2;
                startCorner1.posY = (int) (projection3.y + startCorner1.posY) / 2;

                endCorner1.posX = (int) (projection4.x + endCorner1.posX) / 2;
                endCorner1.posY = (int) (projection4.y + endCorner1.posY) / 2;

                startCorner2.posX = (int) (projection1.x + startCorner2.posX) / 2;
                startCorner2.posY = (int) (projection1.y + startCorner2.posY) / 2;

                endCorner2.posX = (int) (projection2.x + endCorner2.posX) / 2;
                endCorner2.posY = (int) (projection2.y + endCorner2.posY) / 2;


                // Measures the distance from the model's corner of the same name to the line
                // between the two projections. The cast truncates the halveDimension result before
                // the division by 0.05F, so 2.7 becomes 2 and then 40.
                float dis = (int) ScreenUtil.halveDimension(GeometryUtil.distanceToLine(model.findCornerByName(startCorner1.name).toPointF(), projection3, projection4), MeasureApi.mContext) / 0.05F;

                // Both walls get twice that value as their length; 40 gives 80.
                wall1.length = dis * 2;
                wall2.length = dis * 2;

            }
            else {
                // Only the second wall moves here; the first wall's corners and length stay as
                // they are.
                PointF projection1 = GeometryUtil.projectPointOntoLine(startCorner2.toPointF(), startCorner1.toPointF(), endCorner1.toPointF());
                PointF projection2 = GeometryUtil.projectPointOntoLine(endCorner2.toPointF(), startCorner1.toPointF(), endCorner1.toPointF());

                startCorner2.posX = (int) projection1.x;
                startCorner2.posY = (int) projection1.y;

                endCorner2.posX = (int) projection2.x;
                endCorner2.posY = (int) projection2.y;

                wall2.length = wall1.length;
            }

        } catch (Exception e) {

        }

    }

    ////////////////////////////////////门窗合并相关 /////////////////////////////////////////

    private void alignOpening(Opening opening) {
        // Places an opening on its wall and trims its width. The centre of its two end points is
        // projected onto the wall line. For types 1001, 1002, 1003 and 1005, the width is cut when
        // it exceeds the wall length less 240; otherwise the opening is pushed away from a wall
        // end it comes too close to. An exception at the endpoint lookup leaves the opening
        // unchanged, and a later exception leaves it partly updated; both are only logged.
        try {
            ArrayList<CornerPoint> corners = wallEndpoints.get(opening.wallName);

            PointF startPoint;
            PointF endPoint;
            // Types 1003 and 1005 take their two ends from points; all other types take them from
            // startCorner and endCorner.
            if (opening.openingType != 1003
                    && opening.openingType != 1005) {
                startPoint = new PointF(opening.startCorner.posX, opening.startCorner.posY);
                endPoint = new PointF(opening.endCorner.posX, opening.endCorner.posY);
            } else { //这些类型直接取 points 的两个端点
                startPoint = opening.points.get(0);
                endPoint = opening.points.get(1);
            }

            PointF center = new PointF((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);
            // corners is read before the null-wall test, so a wall name with no endpoint entry
            // throws into the catch below and the opening keeps its old position.
            WallModel wall = model.findWallByName(opening.wallName);
            PointF corner1 = corners.get(0).toPointF();
            PointF corner2 = corners.get(1).toPointF();

            if (wall == null) {
                opening.x = center.x;
                opening.y = center.y;
            } else if (!GeometryUtil.isSamePoint(corner1, new PointF(0, 0)) && !GeometryUtil.isSamePoint(corner2, new PointF(0, 0))) {
                // The projection is used only when neither wall end is at (0,0); otherwise the raw
                // centre is kept.
                PointF projection = GeometryUtil.projectPointOntoLine(center, corner1, corner2);
                opening.x = projection.x;
                opening.y = projection.y;
            } else {
                opening.x = center.x;
                opening.y = center.y;
            }

            // The width rules below apply only to these four types; other openings are just
            // placed.
            if (opening.openingType == 1003
                    || opening.openingType == 1001
                    || opening.openingType == 1005
                    || opening.openingType == 1002) {
                // Wall length in the width's units: the raw distance times 20, passed through
                // halveDimension.
                float wallLength = ScreenUtil.halveDimension(GeometryUtil.distance(corner1, corner2) / 0.05F, MeasureApi.mContext);
                // differ is how far the width exceeds the wall length less 240. With a wall length
                // of 1000, a width of 800 gives 40 and a width of 1000 gives 240.
                float differ = opening.width - (wallLength - 240);

                float x1 = GeometryUtil.distance(corner1, new PointF(opening.x, opening.y));
                float x2 = GeometryUtil.distance(corner2, new PointF(opening.x, opening.y));
                // This holds the smaller of the two distances, the one to the nearer wall end, in
                // raw coordinates.
                float distanceMax = Math.min(x1, x2);
                // Half of this converted width, plus a margin of 12, is compared with the distance
                // to the nearer end.
                float maxCornerThickness = ScreenUtil.doubleDimension(opening.width * 0.05F, MeasureApi.mContext);

                // An opening wider than the limit is centred on the wall. An excess under 200 is
                // cut exactly, so 800 becomes 760; an excess of 200 or more only takes 10 off, so
                // 1000 becomes 990.
                if (differ > 0) {
                    if (differ >= 200)
                        opening.width = opening.width - 10;
                    else
                        opening.width = opening.width - differ;
                    opening.x = (corner1.x + corner2.x) / 2;
                    opening.y = (corner1.y + corner2.y) / 2;
                } else if (differ == 0) {
                    // An exact fit still loses 10 and is centred.
                    opening.width = opening.width - 10;
                    opening.x = (corner1.x + corner2.x) / 2;
                    opening.y = (corner1.y + corner2.y) / 2;
                } else {
                    // When half the width plus 12 reaches past the nearer end, the opening moves
                    // away from that end by half the overshoot. A width term of 100 and a nearest
                    // end at 40 give 50 - 40 + 12 = 22, so the shift is 11.
                    if ((maxCornerThickness) / 2 - distanceMax + 12 > 0.1) {
                        Vector2D direction = null;
                        // The direction points from the nearer corner toward the farther one.
                        if (x1 > x2)
                            direction = new Vector2D(corner1.x - corner2.x, corner1.y - corner2.y);
                        else
                            direction = new Vector2D(corner2.x - corner1.x, corner2.y - corner1.y);

                        direction = direction.normalize();

                        direction = direction.scale((12 + (maxCornerThickness / 2) - distanceMax) / 2);
                        opening.x += direction.x;
                        opening.y += direction.y;
                    }

                    // This uses the distance measured before the shift. An overshoot within 0.2 of
                    // zero takes 10 off the width.
                    if (Math.abs((maxCornerThickness / 2) - distanceMax + 12) < 0.2)
                        opening.width = opening.width - 10;
                }
            }
        } catch (Exception e) {
            LogUtil2.logInfo("checkOpenWidth", "checkOpenWidth exception ");
        }
    }

    /**
     * Moves wall1's openings onto wall2 when both end points project inside wall2's segment. If
     * only one end projects inside, the opening is queued in openings for alignOpeningsToWalls.
     * Openings whose projections both miss wall2 stay on wall1.
     */
    private void redirectOpenings(WallModel wall1, WallModel wall2) {
        ArrayList<Opening> groups = model.groupsByName(wall1.name);

        // There is nothing to move when wall1 has no openings.
        if (groups == null || groups.size() <= 0)
            return;

        for (Opening opening : groups) {

            // Each opening needs at least two points; with fewer, the exception leaves this method
            // and ends the run in copy().
            PointF p1 = opening.points.get(0);
            PointF p2 = opening.points.get(1);
            PointF p3 = getEndpoint(wall2.name, 0).toPointF();
            PointF p4 = getEndpoint(wall2.name, 1).toPointF();

            PointF projection1 = GeometryUtil.projectPointOntoLine(p1, p3, p4);
            PointF projection2 = GeometryUtil.projectPointOntoLine(p2, p3, p4);

            boolean ret = GeometryUtil.bothOnSegment(p3, p4, projection1, projection2);

            if (ret)//墙体完全包含门窗的投影线
            {
                opening.wallName = wall2.name;
            } else//只有一个点在墙线内
            {
                // One projection inside is enough to queue the opening, and the same opening is
                // queued at most once.
                if (GeometryUtil.isOnSegment(p3, p4, projection1) || GeometryUtil.isOnSegment(p3, p4, projection2)) {
                    if (openings.contains(opening) == false) {
                        openings.add(opening);
                    }
                }
            }
        }
    }


    /**
     * Runs the same pair scan as one pass of mergeWalls, for a single base wall. Every other wall
     * is checked, and parallel (1) and coincident (2) walls are gathered. Coincident walls are
     * first pulled onto the base line, then both groups go to splitOverlappingWalls. mergeWalls
     * calls this for the walls left in overlapWalls and conflictWalls.
     */
    private void mergeCoincidentWalls(WallModel baseWall, ArrayList<WallModel> walls) {

        ArrayList<WallModel> parallelWalls = new ArrayList<WallModel>();
        ArrayList<WallModel> coincidentWalls = new ArrayList<WallModel>();

        for (int i = 0; i < walls.size(); i++) {
            WallModel overlapWall = walls.get(i);

            // A wall is never compared with itself; walls are matched by name.
            if (baseWall.name.equals(overlapWall.name))
                continue;

            // Walls already replaced by a split are skipped. The check runs per pair, so a removed
            // base wall skips every pair.
            if (isRemovedWall(baseWall) || isRemovedWall(overlapWall))
                continue;

            int checkResult = checkWallPairWithWalls(getEndpoint(baseWall.name, 0), getEndpoint(baseWall.name, 1),
                    getEndpoint(overlapWall.name, 0), getEndpoint(overlapWall.name, 1), baseWall, overlapWall);

            if (checkResult == 1) {
                parallelWalls.add(overlapWall);
            } else if (checkResult == 2) {
                if (!coincidentWalls.contains(overlapWall)) {
                    coincidentWalls.add(overlapWall);
                }
            }
        }

        // Coincident walls are aligned first and then treated like parallel walls, so
        // splitOverlappingWalls sees their moved corners.
        if (coincidentWalls.size() > 0) {

            adjustCoincidentWalls(baseWall, coincidentWalls, parallelWalls);


            parallelWalls.addAll(coincidentWalls);
        }

        // With an empty list, splitOverlappingWalls returns at once.
        splitOverlappingWalls(baseWall, parallelWalls);
    }


    /**
     * The third list receives the caller's parallel walls. When it holds any, each coincident wall
     * is snapped onto the base wall's line. When it is empty, the first coincident wall and the
     * base meet halfway, and the rest snap onto the moved base line.
     */
    private void adjustCoincidentWalls(WallModel baseWall, ArrayList<WallModel> interCrossWalls, ArrayList<WallModel> concidentWalls) {
        if (baseWall == null || interCrossWalls == null || concidentWalls == null)
            return;

        // The base corners are fetched once. Because moveWallCorners changes these same objects,
        // later walls are snapped to the base in its moved position.
        CornerPoint baseStartCorner = getEndpoint(baseWall.name, 0);

        CornerPoint baseEndCorner = getEndpoint(baseWall.name, 1);

        if (concidentWalls.size() > 0) {
            for (WallModel wall : interCrossWalls) {
                moveWallCorners(baseStartCorner, baseEndCorner, getEndpoint(wall.name, 0), getEndpoint(wall.name, 1),
                        baseWall, wall, false);
            }
        } else {
            int count = 0;
            for (WallModel wall : interCrossWalls) {
                CornerPoint startCorner = getEndpoint(wall.name, 0);
                CornerPoint endCorner = getEndpoint(wall.name, 1);

                // Only the first wall in interCrossWalls moves the base, so list order decides
                // which wall that is.
                if (count == 0) {
                    moveWallCorners(baseStartCorner, baseEndCorner, startCorner, endCorner, baseWall, wall, true);
                } else {
                    moveWallCorners(baseStartCorner, baseEndCorner, startCorner, endCorner, baseWall, wall, false);
                }

                count++;
            }
        }

    }


    /**
     * Returns true when both corners are at the same point according to isSamePoint, and false
     * when either is null. unifyWallNames uses it to find wall ends that lie on a corner.
     */
    private boolean isValidSegment(CornerPoint corner1, CornerPoint corner2) {
        boolean ret = false;

        if (corner1 == null || corner2 == null)
            return ret;


        PointF corner1PF = new PointF(corner1.posX, corner1.posY);

        PointF corner2PF = new PointF(corner2.posX, corner2.posY);

        return GeometryUtil.isSamePoint(corner1PF, corner2PF);
    }

    /**
     * Membership is by wall name, not by object, so any WallModel carrying a removed wall's name
     * also counts as removed.
     */
    private boolean isRemovedWall(WallModel wall) {
        boolean ret = false;

        if (removedWalls == null || removedWalls.size() <= 0)
            return ret;

        for (WallModel wallRemoved : removedWalls) {
            if (wallRemoved.name.equals(wall.name))
                return true;
        }

        return ret;
    }

    /**
     * Truncates both coordinates toward zero on the object passed in and returns that object;
     * (12.9, -3.7) becomes (12, -3).
     */
    private PointF roundPoint(PointF point) {
        point.x = (int)(point.x - 0);
        point.y = (int)(point.y - 0);
        return point;
    }

    /**
     * 找出开窗周围的墙
     */
    private ArrayList<WallModel> findWallsNearOpening(Opening opening) {
        // Collects walls whose segment does not cross the opening's segment but lies within 40
        // units of the opening's first point. Walls whose endpoints cannot be read are skipped.
        ArrayList<WallModel> walls = model.getWalls();

        ArrayList<WallModel> searchedWalls = new ArrayList<WallModel>();
        for (int i = 0; i < walls.size(); i++) {
            WallModel wall = walls.get(i);

            PointF p1 = opening.points.get(0);
            PointF p2 = opening.points.get(1);

            PointF p3;
            PointF p4;
            // A null end corner makes toPointF throw, and that wall is skipped instead of ending
            // the search.
            try {
                p3 = getEndpoint(wall.name, 0).toPointF();
                p4 = getEndpoint(wall.name, 1).toPointF();
            } catch (Exception e) {
                continue;
            }

            // A crossing wall is left out; only a (0,0) result, read as no crossing, lets a wall
            // be considered.
            PointF intersection = GeometryUtil.segmentIntersectionPoint(p1, p2, p3, p4);
            if (intersection.equals(0, 0)) { // 不相交
                // The distance is taken from the first point only, so a wall near just the second
                // point is not found.
                float dis = GeometryUtil.distancePointToSegment(p1, p3, p4);
                if (dis < 40) {
                    if (!searchedWalls.contains(wall)) {
                        searchedWalls.add(wall);
                    }
                }
            }
        }
        return searchedWalls;
    }

    /**
     * Gathers each distinct end CornerPoint of every wall in wallEndpoints into a new
     * model.cornerItems, keeping equal entries once. If none are found, the model's previous
     * cornerItems stay.
     */
    private void collectEndpoints() {
        if (wallEndpoints == null) return;

        ArrayList<CornerPoint> arrays = new ArrayList<CornerPoint>();

        // HashMap iteration order decides the order of the resulting corner list.
        for (Map.Entry<String, ArrayList<CornerPoint>> entry : wallEndpoints.entrySet()) {

            ArrayList<CornerPoint> values = entry.getValue();
            if (values == null) continue;

            for (CornerPoint p : values) {
                if (arrays.contains(p) == false) {
                    arrays.add(p);
                }
            }
        }

        if (arrays.size() > 0) {
            model.cornerItems = new ArrayList<CornerPoint>();
            model.cornerItems.addAll(arrays);
        }
    }

    /**
     * Breaks walls apart where the base wall's line overlaps parallel walls in coincidentWalls.
     * concidentFlags holds the pieces that currently stand for the base wall, and for each
     * candidate the first piece parallel to it becomes its overlapWall. Depending on how the two
     * segments contain each other, one of three things happens. overlapWall may be replaced by the
     * candidate plus leftover pieces; the pair may be queued in overlapWalls or conflictWalls; or
     * both walls may be cut at their crossing ends. Each replacement updates wallsById,
     * wallEndpoints, the room wall lists, the model walls and removedWalls, then redirects
     * openings.
     */
    private void splitOverlappingWalls(WallModel wall, ArrayList<WallModel> coincidentWalls) {
        if (coincidentWalls.size() == 0)
            return;

        LogUtil2.logDebug("conincide", "wall_name:" + wall.name + "-----conincidewalls:" + coincidentWalls.size());
        Room roomCurrent = findRoomContainingWall(wall.name);
        if (roomCurrent == null)//必须是在房间多边形中才进行分割-- 进行分割合并处理
            return;

        // The chain starts with the base wall alone. Pieces replace it as splits happen, so later
        // candidates are matched against the pieces.
        ArrayList<WallModel> concidentFlags = new ArrayList<WallModel>();
        concidentFlags.add(wall);

        for (WallModel concidentWall : coincidentWalls) {

            WallModel overlapWall = null;//与重合cuurentWall墙的在concidentFlags存在的同向墙体

            for (WallModel wall22 : concidentFlags) {
                // Pieces are tried in list order and the first parallel one wins. No WallModel
                // objects are passed, so only 1 or 0 can come back.
                int checkValue = checkWallPair(getEndpoint(wall22.name, 0), getEndpoint(wall22.name, 1), getEndpoint(concidentWall.name, 0), getEndpoint(concidentWall.name, 1));

                if (checkValue == 1)
                {
                    overlapWall = wall22;
                    break;
                }
            }

            if(overlapWall != null)
            {
                // A candidate that no room lists is skipped.
                Room roomOverWall = findRoomContainingWall(concidentWall.name);
                //------------------处理墙体的T字型相交合并-------------------------------
                if (roomOverWall == null) {
                    continue;
                }


                // Points are copied out of the shared corners, so they keep the positions from
                // before this candidate's split.
                PointF wallStartPoint = new PointF(getEndpoint(overlapWall.name, 0).posX, getEndpoint(overlapWall.name, 0).posY);
                PointF wallEndPoint = new PointF(getEndpoint(overlapWall.name, 1).posX, getEndpoint(overlapWall.name, 1).posY);
                PointF concidentStartPoint = new PointF(getEndpoint(concidentWall.name, 0).posX, getEndpoint(concidentWall.name, 0).posY);
                PointF concidentEndPoint = new PointF(getEndpoint(concidentWall.name, 1).posX, getEndpoint(concidentWall.name, 1).posY);

                // True when both of the candidate's ends lie on overlapWall, that is, the
                // candidate sits inside it.
                boolean isCross = GeometryUtil.bothOnSegment(wallStartPoint, wallEndPoint, concidentStartPoint, concidentEndPoint);

                if (isCross)
                {
                    // Equal lengths, compared exactly as floats, mean the candidate covers all of
                    // overlapWall, so it simply takes overlapWall's place.
                    if (GeometryUtil.distance(wallStartPoint, wallEndPoint) == GeometryUtil.distance(concidentStartPoint, concidentEndPoint)) {
                        // Skipped if either wall was already removed; here the check is by object
                        // rather than by name.
                        if (!removedWalls.contains(concidentWall) && !removedWalls.contains(overlapWall)) {
                            LogUtil2.logDebug("testsss", "in.........-1");

                            // The candidate replaces overlapWall in the name map and in the
                            // current room, and overlapWall's openings are then offered to the
                            // candidate.
                            wallsById.remove(overlapWall.name);
                            wallsById.put(concidentWall.name, concidentWall);

                            roomCurrent.realityWalls.remove(overlapWall);
                            roomCurrent.realityWalls.add(concidentWall);

                            removedWalls.add(overlapWall);
                            concidentFlags.add(concidentWall);

                            ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                            concidents.add(concidentWall);
                            processCoincidences(overlapWall, concidents);
                        }

                        continue;
                    }

                    // Shared start: the candidate covers the first part. A copy of overlapWall
                    // with a new name from generateUuid keeps the rest, running from the
                    // candidate's end to overlapWall's end.
                    if (GeometryUtil.isSamePoint(wallStartPoint, concidentStartPoint))//重合点为同一点
                    {
                        LogUtil2.logDebug("testsss", "in.........-2 ----walldis:" + overlapWall.distance + "---conwalldis:" + concidentWall.distance + "---roomname:" + roomCurrent.funcName + "----room1name:" + roomOverWall.funcName);

                        WallModel wallnew = overlapWall.copy();
                        wallnew.name = CommonUtils.generateUuid();
                        // The corner names and corner fields point at the candidate's far end and
                        // overlapWall's end; the endpoint list below uses the matching shared
                        // CornerPoint objects.
                        wallnew.startCornerName = concidentWall.stopCornerName;
                        wallnew.stopCornerName = overlapWall.stopCornerName;


                        wallnew.startCorner = concidentWall.endCorner;
                        wallnew.endCorner = overlapWall.endCorner;

                        wallsById.put(wallnew.name, wallnew);
                        wallsById.put(concidentWall.name, concidentWall);

                        // Reusing the existing CornerPoint objects keeps the new piece joined to
                        // both neighbouring walls.
                        ArrayList<CornerPoint> wallEndpoint = new ArrayList<CornerPoint>();
                        wallEndpoint.add(getEndpoint(concidentWall.name, 1));
                        wallEndpoint.add(getEndpoint(overlapWall.name, 1));
                        wallEndpoints.put(wallnew.name, wallEndpoint);

                        //把这些墙体加进他们的房间中去
                        roomCurrent.realityWalls.add(wallnew);
                        roomCurrent.realityWalls.add(concidentWall);
                        roomCurrent.realityWalls.remove(overlapWall);

                        concidentFlags.add(wallnew);//将它们加入到火车头中去
                        concidentFlags.add(concidentWall);
                        // overlapWall leaves the chain, so later candidates are matched against
                        // the new pieces instead.
                        concidentFlags.remove(overlapWall);


                        // The new piece also joins the model's wall list.
                        model.addWall(wallnew);

                        // overlapWall is only marked here; it is taken out of the wall list at the
                        // end of mergeWalls.
                        removedWalls.add(overlapWall);

                        ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                        concidents.add(wallnew);
                        concidents.add(concidentWall);
                        // overlapWall's openings are offered first to the new piece and then to
                        // the candidate.
                        processCoincidences(overlapWall, concidents);

                        continue;
                    } else if (GeometryUtil.isSamePoint(wallStartPoint, concidentEndPoint)) {
                        // The candidate's end touches overlapWall's start: the leftover runs from
                        // the candidate's start to overlapWall's end.
                        LogUtil2.logDebug("testsss", "in.........-3");

                        WallModel wallnew = overlapWall.copy();
                        wallnew.name = CommonUtils.generateUuid();
                        wallnew.startCornerName = concidentWall.startCornerName;
                        wallnew.stopCornerName = overlapWall.stopCornerName;

                        wallnew.startCorner = concidentWall.startCorner;
                        wallnew.endCorner = overlapWall.endCorner;

                        wallsById.put(wallnew.name, wallnew);
                        wallsById.put(concidentWall.name, concidentWall);

                        ArrayList<CornerPoint> wallEndpoint = new ArrayList<CornerPoint>();
                        wallEndpoint.add(getEndpoint(concidentWall.name, 0));
                        wallEndpoint.add(getEndpoint(overlapWall.name, 1));
                        wallEndpoints.put(wallnew.name, wallEndpoint);

                        //把这些墙体加进他们的房间中去
                        roomCurrent.realityWalls.add(wallnew);
                        roomCurrent.realityWalls.add(concidentWall);
                        roomCurrent.realityWalls.remove(overlapWall);

                        concidentFlags.add(wallnew);//将它们加入到火车头中去
                        concidentFlags.add(concidentWall);
                        concidentFlags.remove(overlapWall);


                        removedWalls.add(overlapWall);
                        model.addWall(wallnew);

                        ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                        concidents.add(wallnew);
                        concidents.add(concidentWall);
                        processCoincidences(overlapWall, concidents);

                        continue;
                    } else if (GeometryUtil.isSamePoint(wallEndPoint, concidentStartPoint)) {
                        // The candidate's start touches overlapWall's end: the leftover runs from
                        // the candidate's end back to overlapWall's start.
                        LogUtil2.logDebug("testsss", "in.........-4");

                        WallModel wallnew = overlapWall.copy();
                        wallnew.name = CommonUtils.generateUuid();
                        wallnew.startCornerName = concidentWall.stopCornerName;
                        wallnew.stopCornerName = overlapWall.startCornerName;

                        wallnew.startCorner = concidentWall.endCorner;
                        wallnew.endCorner = overlapWall.startCorner;

                        wallsById.put(wallnew.name, wallnew);
                        wallsById.put(concidentWall.name, concidentWall);

                        ArrayList<CornerPoint> wallEndpoint = new ArrayList<CornerPoint>();
                        wallEndpoint.add(getEndpoint(concidentWall.name, 1));
                        wallEndpoint.add(getEndpoint(overlapWall.name, 0));
                        wallEndpoints.put(wallnew.name, wallEndpoint);

                        //把这些墙体加进他们的房间中去
                        roomCurrent.realityWalls.add(wallnew);
                        roomCurrent.realityWalls.add(concidentWall);
                        roomCurrent.realityWalls.remove(overlapWall);

                        concidentFlags.add(wallnew);//将它们加入到火车头中去
                        concidentFlags.add(concidentWall);
                        concidentFlags.remove(overlapWall);


                        removedWalls.add(overlapWall);
                        model.addWall(wallnew);

                        ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                        concidents.add(wallnew);
                        concidents.add(concidentWall);
                        processCoincidences(overlapWall, concidents);

                    } else if (GeometryUtil.isSamePoint(wallEndPoint, concidentEndPoint)) {
                        // Both walls end at the same point: the leftover runs from the candidate's
                        // start to overlapWall's start.
                        LogUtil2.logDebug("testsss", "in.........-5");

                        WallModel wallnew = overlapWall.copy();
                        wallnew.name = CommonUtils.generateUuid();
                        wallnew.startCornerName = concidentWall.startCornerName;
                        wallnew.stopCornerName = overlapWall.startCornerName;

                        wallnew.startCorner = concidentWall.startCorner;
                        wallnew.endCorner = overlapWall.startCorner;

                        wallsById.put(wallnew.name, wallnew);
                        wallsById.put(concidentWall.name, concidentWall);

                        ArrayList<CornerPoint> wallEndpoint = new ArrayList<CornerPoint>();
                        wallEndpoint.add(getEndpoint(concidentWall.name, 0));
                        wallEndpoint.add(getEndpoint(overlapWall.name, 0));
                        wallEndpoints.put(wallnew.name, wallEndpoint);


                        //把这些墙体加进他们的房间中去
                        roomCurrent.realityWalls.add(wallnew);
                        roomCurrent.realityWalls.add(concidentWall);
                        roomCurrent.realityWalls.remove(overlapWall);
                        model.addWall(wallnew);
                        removedWalls.add(overlapWall);

                        concidentFlags.remove(overlapWall);
                        concidentFlags.add(wallnew);//将它们加入到火车头中去
                        concidentFlags.add(concidentWall);


                        ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                        concidents.add(wallnew);
                        concidents.add(concidentWall);
                        processCoincidences(overlapWall, concidents);

                        continue;
                    } else
                    {
                        // The candidate lies strictly inside, so overlapWall becomes three walls:
                        // two leftovers with the candidate between them. For overlapWall
                        // (0,0)-(100,0) and candidate (30,0)-(60,0), the candidate's start is
                        // nearer (30 < 60), so the pieces run from 30 back to 0 and from 60 to
                        // 100.
                        if (GeometryUtil.distance(wallStartPoint, concidentStartPoint) < GeometryUtil.distance(wallStartPoint, concidentEndPoint)) {
                            LogUtil2.logDebug("testsss", "in.........-6");
                            WallModel wallnew3 = overlapWall.copy();
                            wallnew3.name = CommonUtils.generateUuid();
                            wallnew3.startCornerName = concidentWall.startCornerName;
                            wallnew3.stopCornerName = overlapWall.startCornerName;


                            wallnew3.startCorner = concidentWall.startCorner;
                            wallnew3.endCorner = overlapWall.startCorner;


                            WallModel wallnew4 = overlapWall.copy();
                            wallnew4.name = CommonUtils.generateUuid();
                            wallnew4.startCornerName = concidentWall.stopCornerName;
                            wallnew4.stopCornerName = overlapWall.stopCornerName;


                            wallnew4.startCorner = concidentWall.endCorner;
                            wallnew4.endCorner = overlapWall.endCorner;


                            wallsById.put(wallnew3.name, wallnew3);

                            ArrayList<CornerPoint> wallEndpoint = new ArrayList<CornerPoint>();
                            wallEndpoint.add(getEndpoint(concidentWall.name, 0));
                            wallEndpoint.add(getEndpoint(overlapWall.name, 0));
                            wallEndpoints.put(wallnew3.name, wallEndpoint);

                            wallsById.put(wallnew4.name, wallnew4);

                            ArrayList<CornerPoint> wallEndpoint2 = new ArrayList<CornerPoint>();
                            wallEndpoint2.add(getEndpoint(concidentWall.name, 1));
                            wallEndpoint2.add(getEndpoint(overlapWall.name, 1));
                            wallEndpoints.put(wallnew4.name, wallEndpoint2);


                            //把这些墙体加进他们的房间中去
                            roomCurrent.realityWalls.add(wallnew3);
                            roomCurrent.realityWalls.add(wallnew4);
                            roomCurrent.realityWalls.add(concidentWall);
                            roomCurrent.realityWalls.remove(overlapWall);

                            concidentFlags.add(wallnew3);//将它们加入到火车头中去
                            concidentFlags.add(wallnew4);
                            concidentFlags.add(concidentWall);
                            concidentFlags.remove(overlapWall);

                            model.addWall(wallnew3);
                            model.addWall(wallnew4);
                            removedWalls.add(overlapWall);

                            ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                            concidents.add(wallnew3);
                            concidents.add(wallnew4);
                            concidents.add(concidentWall);
                            processCoincidences(overlapWall, concidents);
                        } else {
                            // The candidate runs the other way: its end is nearer overlapWall's
                            // start. The pieces run from the candidate's end to overlapWall's
                            // start and from the candidate's start to overlapWall's end.
                            LogUtil2.logDebug("testsss", "in.........-7");
                            WallModel wallnew3 = overlapWall.copy();
                            wallnew3.name = CommonUtils.generateUuid();
                            wallnew3.startCornerName = concidentWall.stopCornerName;
                            wallnew3.stopCornerName = overlapWall.startCornerName;


                            wallnew3.startCorner = concidentWall.endCorner;
                            wallnew3.endCorner = overlapWall.startCorner;


                            WallModel wallnew4 = overlapWall.copy();
                            wallnew4.name = CommonUtils.generateUuid();
                            wallnew4.startCornerName = concidentWall.startCornerName;
                            wallnew4.stopCornerName = overlapWall.stopCornerName;


                            wallnew4.startCorner = concidentWall.startCorner;
                            wallnew4.endCorner = overlapWall.endCorner;


                            wallsById.put(wallnew3.name, wallnew3);

                            ArrayList<CornerPoint> wallEndpoint = new ArrayList<CornerPoint>();
                            wallEndpoint.add(getEndpoint(concidentWall.name, 1));
                            wallEndpoint.add(getEndpoint(overlapWall.name, 0));
                            wallEndpoints.put(wallnew3.name, wallEndpoint);

                            wallsById.put(wallnew4.name, wallnew4);

                            ArrayList<CornerPoint> wallEndpoint2 = new ArrayList<CornerPoint>();
                            wallEndpoint2.add(getEndpoint(concidentWall.name, 0));
                            wallEndpoint2.add(getEndpoint(overlapWall.name, 1));
                            wallEndpoints.put(wallnew4.name, wallEndpoint2);


                            //把这些墙体加进他们的房间中去
                            roomCurrent.realityWalls.add(wallnew3);
                            roomCurrent.realityWalls.add(wallnew4);
                            roomCurrent.realityWalls.add(concidentWall);
                            roomCurrent.realityWalls.remove(overlapWall);

                            model.addWall(wallnew3);
                            model.addWall(wallnew4);
                            concidentFlags.add(wallnew3);//将它们加入到火车头中去
                            concidentFlags.add(wallnew4);
                            concidentFlags.add(concidentWall);
                            concidentFlags.remove(overlapWall);


                            removedWalls.add(overlapWall);
                            ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                            concidents.add(wallnew3);
                            concidents.add(wallnew4);
                            concidents.add(concidentWall);
                            processCoincidences(overlapWall, concidents);
                        }

                        continue;
                    }
                } else if (GeometryUtil.bothOnSegment(concidentStartPoint, concidentEndPoint, wallStartPoint, wallEndPoint))
                {
                    // overlapWall lies inside the candidate. The first time, overlapWall is queued
                    // for a later mergeCoincidentWalls pass; once it is already queued, the
                    // candidate goes to conflictWalls instead.
                    if (overlapWalls.contains(overlapWall) == false) {
                        LogUtil2.logDebug("problem", "-----------------------------10");
                        overlapWalls.add(overlapWall);
                        continue;
                    }

                    if (conflictWalls.contains(concidentWall) == false) {
                        conflictWalls.add(concidentWall);
                    }

                    continue;
                } else {
                    //处理不同房间的交叉合并
                    if (roomOverWall.name.equals(roomCurrent.name))
                        continue;

                    // Partial overlap between walls of different rooms; walls whose rooms share a
                    // name were skipped just above.
                    PointF tmpCornerT1 = null, tmpCornerT2 = null, tmpCornerT3 = null, tmpCornerT4 = null;
                    // Each end is projected onto the other wall's line, with (0,0) again standing
                    // for no projection.
                    tmpCornerT1 = GeometryUtil.projectPointOntoLine(wallStartPoint, concidentStartPoint, concidentEndPoint);
                    tmpCornerT2 = GeometryUtil.projectPointOntoLine(wallEndPoint, concidentStartPoint, concidentEndPoint);
                    tmpCornerT3 = GeometryUtil.projectPointOntoLine(concidentStartPoint, wallStartPoint, wallEndPoint);
                    tmpCornerT4 = GeometryUtil.projectPointOntoLine(concidentEndPoint, wallStartPoint, wallEndPoint);


                    // -222 stays when no pair of projections is usable, and the split below then
                    // goes ahead without the length test.
                    float robustDistance = -222;

                    if (tmpCornerT1.equals(0, 0) == false && tmpCornerT3.equals(0, 0) == false)//正常相交的直线
                    {
                        robustDistance = GeometryUtil.distance(tmpCornerT1, tmpCornerT3);
                    } else if (tmpCornerT1.equals(0, 0) == false && tmpCornerT4.equals(0, 0) == false) {
                        robustDistance = GeometryUtil.distance(tmpCornerT1, tmpCornerT4);
                    } else if (tmpCornerT2.equals(0, 0) == false && tmpCornerT4.equals(0, 0) == false) {
                        robustDistance = GeometryUtil.distance(tmpCornerT2, tmpCornerT4);
                    } else if (tmpCornerT2.equals(0, 0) == false && tmpCornerT3.equals(0, 0) == false) {
                        robustDistance = GeometryUtil.distance(tmpCornerT2, tmpCornerT3);
                    }


                    // A measured overlap no longer than the two wall lengths combined is left
                    // alone. With lengths 120 and 240, a converted 300 skips the pair.
                    if (robustDistance > 0) {
                        float dis = ScreenUtil.halveDimension(robustDistance, MeasureApi.mContext) / 0.05F;

                        float otherWallLength = overlapWall.length + concidentWall.length;

                        if ((dis - otherWallLength) <= 0)
                            continue;

                    }


                    // The candidate's start lies on overlapWall, so overlapWall is cut there. One
                    // piece runs from overlapWall's start to that point and the other from that
                    // point to overlapWall's end; both go to the current room and to the model.
                    if (GeometryUtil.isOnSegment(wallStartPoint, wallEndPoint, concidentStartPoint)) {
                        WallModel wallnew5 = overlapWall.copy();
                        wallnew5.name = CommonUtils.generateUuid();
                        wallnew5.startCornerName = overlapWall.startCornerName;
                        wallnew5.stopCornerName = concidentWall.startCornerName;


                        wallnew5.startCorner = overlapWall.startCorner;
                        wallnew5.endCorner = concidentWall.startCorner;


                        WallModel wallnew6 = overlapWall.copy();
                        wallnew6.name = CommonUtils.generateUuid();
                        wallnew6.startCornerName = concidentWall.startCornerName;
                        wallnew6.stopCornerName = overlapWall.stopCornerName;


                        wallnew6.startCorner = concidentWall.startCorner;
                        wallnew6.endCorner = overlapWall.endCorner;


                        wallsById.put(wallnew5.name, wallnew5);

                        ArrayList<CornerPoint> wallEndpoint = new ArrayList<CornerPoint>();
                        wallEndpoint.add(getEndpoint(overlapWall.name, 0));
                        wallEndpoint.add(getEndpoint(concidentWall.name, 0));
                        wallEndpoints.put(wallnew5.name, wallEndpoint);

                        wallsById.put(wallnew6.name, wallnew6);

                        ArrayList<CornerPoint> wallEndpoint2 = new ArrayList<CornerPoint>();
                        wallEndpoint2.add(getEndpoint(concidentWall.name, 0));
                        wallEndpoint2.add(getEndpoint(overlapWall.name, 1));
                        wallEndpoints.put(wallnew6.name, wallEndpoint2);


                        //把这些墙体加进他们的房间中去
                        roomCurrent.realityWalls.add(wallnew5);
                        roomCurrent.realityWalls.add(wallnew6);

                        model.addWall(wallnew5);
                        model.addWall(wallnew6);
                        // overlapWall leaves the current room and is marked removed.
                        roomCurrent.realityWalls.remove(overlapWall);
                        removedWalls.add(overlapWall);

                        // If overlapWall's start also lies on the candidate, the candidate is cut
                        // too. The first new piece, plus a piece from overlapWall's start to the
                        // candidate's end, replace it in the other room.
                        if (GeometryUtil.isOnSegment(concidentStartPoint, concidentEndPoint, wallStartPoint)) {
                            WallModel wallnew = overlapWall.copy();
                            wallnew.name = CommonUtils.generateUuid();
                            wallnew.startCornerName = overlapWall.startCornerName;
                            wallnew.stopCornerName = concidentWall.stopCornerName;

                            wallnew.startCorner = overlapWall.startCorner;
                            wallnew.endCorner = concidentWall.endCorner;


                            wallsById.put(wallnew.name, wallnew);

                            ArrayList<CornerPoint> wallEndpoint3 = new ArrayList<CornerPoint>();
                            wallEndpoint3.add(getEndpoint(overlapWall.name, 0));
                            wallEndpoint3.add(getEndpoint(concidentWall.name, 1));
                            wallEndpoints.put(wallnew.name, wallEndpoint3);


                            //把这些墙体加进他们的房间中去
                            roomOverWall.realityWalls.add(wallnew5);
                            roomOverWall.realityWalls.add(wallnew);
                            roomOverWall.realityWalls.remove(concidentWall);

                            model.addWall(wallnew);
                            removedWalls.add(concidentWall);

                            ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                            concidents.add(wallnew);
                            concidents.add(wallnew5);
                            processCoincidences(concidentWall, concidents);
                        } else if (GeometryUtil.isOnSegment(concidentStartPoint, concidentEndPoint, wallEndPoint)) {
                            // Otherwise, if overlapWall's end lies on the candidate, the second
                            // new piece plus a piece from overlapWall's end to the candidate's end
                            // replace the candidate in the other room.
                            WallModel wallnew = overlapWall.copy();
                            wallnew.name = CommonUtils.generateUuid();
                            wallnew.startCornerName = overlapWall.stopCornerName;
                            wallnew.stopCornerName = concidentWall.stopCornerName;

                            wallnew.startCorner = overlapWall.endCorner;
                            wallnew.endCorner = concidentWall.endCorner;


                            wallsById.put(wallnew.name, wallnew);

                            ArrayList<CornerPoint> wallEndpoint3 = new ArrayList<CornerPoint>();
                            wallEndpoint3.add(getEndpoint(overlapWall.name, 1));
                            wallEndpoint3.add(getEndpoint(concidentWall.name, 1));
                            wallEndpoints.put(wallnew.name, wallEndpoint3);


                            //把这些墙体加进他们的房间中去
                            roomOverWall.realityWalls.add(wallnew6);
                            roomOverWall.realityWalls.add(wallnew);
                            roomOverWall.realityWalls.remove(concidentWall);

                            model.addWall(wallnew);
                            removedWalls.add(concidentWall);

                            ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                            concidents.add(wallnew);
                            concidents.add(wallnew6);
                            processCoincidences(concidentWall, concidents);
                        }
                        // overlapWall's openings go to the two pieces that replaced it in the
                        // current room.
                        ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                        concidents.add(wallnew5);
                        concidents.add(wallnew6);
                        processCoincidences(overlapWall, concidents);

                        LogUtil2.logDebug("testsss", "in.........-8");

                        // This return ends the whole method, so any candidates after this one are
                        // not processed in this call.
                        return;
                    } else
                        if (GeometryUtil.isOnSegment(wallStartPoint, wallEndPoint, concidentEndPoint)) {

                            // Mirror of the branch above for the candidate's end lying on
                            // overlapWall; the cut is made at the candidate's end.
                            WallModel wallnew5 = overlapWall.copy();
                            wallnew5.name = CommonUtils.generateUuid();
                            wallnew5.startCornerName = overlapWall.startCornerName;
                            wallnew5.stopCornerName = concidentWall.stopCornerName;


                            wallnew5.startCorner = overlapWall.startCorner;
                            wallnew5.endCorner = concidentWall.endCorner;


                            WallModel wallnew6 = overlapWall.copy();
                            wallnew6.name = CommonUtils.generateUuid();
                            wallnew6.startCornerName = concidentWall.stopCornerName;
                            wallnew6.stopCornerName = overlapWall.stopCornerName;


                            wallnew6.startCorner = concidentWall.endCorner;
                            wallnew6.endCorner = overlapWall.endCorner;


                            wallsById.put(wallnew5.name, wallnew5);

                            ArrayList<CornerPoint> wallEndpoint = new ArrayList<CornerPoint>();
                            wallEndpoint.add(getEndpoint(overlapWall.name, 0));
                            wallEndpoint.add(getEndpoint(concidentWall.name, 1));
                            wallEndpoints.put(wallnew5.name, wallEndpoint);

                            wallsById.put(wallnew6.name, wallnew6);

                            ArrayList<CornerPoint> wallEndpoint2 = new ArrayList<CornerPoint>();
                            wallEndpoint2.add(getEndpoint(concidentWall.name, 1));
                            wallEndpoint2.add(getEndpoint(overlapWall.name, 1));
                            wallEndpoints.put(wallnew6.name, wallEndpoint2);


                            //把这些墙体加进他们的房间中去
                            roomCurrent.realityWalls.add(wallnew5);
                            roomCurrent.realityWalls.add(wallnew6);

                            model.addWall(wallnew5);
                            model.addWall(wallnew6);

                            roomCurrent.realityWalls.remove(overlapWall);
                            removedWalls.add(overlapWall);

                            // As above, the candidate is also cut when one of overlapWall's ends
                            // lies on it, this time joined at the candidate's start.
                            if (GeometryUtil.isOnSegment(concidentStartPoint, concidentEndPoint, wallStartPoint)) {
                                WallModel wallnew = overlapWall.copy();
                                wallnew.name = CommonUtils.generateUuid();
                                wallnew.startCornerName = overlapWall.startCornerName;
                                wallnew.stopCornerName = concidentWall.startCornerName;

                                wallnew.startCorner = overlapWall.startCorner;
                                wallnew.endCorner = concidentWall.startCorner;


                                wallsById.put(wallnew.name, wallnew);

                                ArrayList<CornerPoint> wallEndpoint3 = new ArrayList<CornerPoint>();
                                wallEndpoint3.add(getEndpoint(overlapWall.name, 0));
                                wallEndpoint3.add(getEndpoint(concidentWall.name, 0));
                                wallEndpoints.put(wallnew.name, wallEndpoint3);


                                //把这些墙体加进他们的房间中去
                                roomOverWall.realityWalls.add(wallnew5);
                                roomOverWall.realityWalls.add(wallnew);
                                roomOverWall.realityWalls.remove(concidentWall);

                                model.addWall(wallnew);
                                removedWalls.add(concidentWall);

                                ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                                concidents.add(wallnew);
                                concidents.add(wallnew5);
                                processCoincidences(concidentWall, concidents);
                            } else if (GeometryUtil.isOnSegment(concidentStartPoint, concidentEndPoint, wallEndPoint)) {
                                WallModel wallnew = overlapWall.copy();
                                wallnew.name = CommonUtils.generateUuid();
                                wallnew.startCornerName = overlapWall.stopCornerName;
                                wallnew.stopCornerName = concidentWall.startCornerName;

                                wallnew.startCorner = overlapWall.endCorner;
                                wallnew.endCorner = concidentWall.startCorner;


                                wallsById.put(wallnew.name, wallnew);

                                ArrayList<CornerPoint> wallEndpoint3 = new ArrayList<CornerPoint>();
                                wallEndpoint3.add(getEndpoint(overlapWall.name, 1));
                                wallEndpoint3.add(getEndpoint(concidentWall.name, 0));
                                wallEndpoints.put(wallnew.name, wallEndpoint3);


                                //把这些墙体加进他们的房间中去
                                roomOverWall.realityWalls.add(wallnew6);
                                roomOverWall.realityWalls.add(wallnew);
                                roomOverWall.realityWalls.remove(concidentWall);

                                model.addWall(wallnew);
                                removedWalls.add(concidentWall);

                                ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                                concidents.add(wallnew);
                                concidents.add(wallnew6);
                                processCoincidences(concidentWall, concidents);
                            }
                            ArrayList<WallModel> concidents = new ArrayList<WallModel>();
                            concidents.add(wallnew5);
                            concidents.add(wallnew6);
                            processCoincidences(overlapWall, concidents);

                            LogUtil2.logDebug("testsss", "in.........-9");
                            // The method again ends after one cross-room split. When neither of
                            // the candidate's ends lies on overlapWall, nothing changes and the
                            // loop moves on.
                            return;
                        }
                }

            }
        }


    }

    /**
     * Offers the replaced wall's openings to each replacement in list order. redirectOpenings
     * reassigns an opening only when both its ends project onto that replacement.
     */
    private void processCoincidences(WallModel cuurentWall, ArrayList<WallModel> coincidents) {
        if (coincidents == null || coincidents.size() <= 0) return;

        for (WallModel wall : coincidents) {
            redirectOpenings(cuurentWall, wall);
        }
    }

    /**
     * Moves each room polygon vertex onto the matching corner from corners. A vertex without a
     * match keeps its position.
     */
    private void snapCornersToWalls() {
        int i, j;

        ArrayList<Room> rooms = model.getRooms();//得到房间多边形

        for (i = 0; i < rooms.size(); i++) //遍历所有房间
        {
            ArrayList<PointF> corners = rooms.get(i).points;

            for (j = 0; j < corners.size(); j++)//遍历房间的所有多边形角
            {
                PointF corner = corners.get(j);
                // Matching goes by the corner name the model gives this vertex, not by distance.
                PointF point = findSnapPoint(corner);
                if (point != null) {
                    // The vertex object in the room's point list is edited directly, so the
                    // polygon changes without being rebuilt.
                    corner.x = point.x;
                    corner.y = point.y;
                }

            }
        }
    }

    /**
     * The main merging pass over model.getWalls(). Each wall is compared with every other,
     * coincident walls are pulled onto its line, and splitOverlappingWalls cuts or replaces them.
     * Walls set aside in overlapWalls and conflictWalls get a second pass; then replaced walls and
     * walls in no room are dropped from the list.
     */
    private void mergeWalls() {
        int i, j;
        // This is the list that model.getWalls() returns, and the removals at the end are made on
        // it.
        ArrayList<WallModel> walls = model.getWalls();

        for (i = 0; i < walls.size(); i++) {
            WallModel wall = walls.get(i);
            ArrayList<WallModel> parallelWalls = new ArrayList<WallModel>();
            ArrayList<WallModel> coincidentWalls = new ArrayList<WallModel>();
            for (j = 0; j < walls.size(); j++) {
                WallModel overlapWall = walls.get(j);
                //不是同一个墙体
                if (wall.name.equals(overlapWall.name)) {
                    continue;
                }

                // Removed walls are skipped by name, so a base wall removed during its own scan
                // skips the rest of its pairs.
                if (isRemovedWall(wall) || isRemovedWall(overlapWall)) {
                    continue;
                }


                // Endpoints come from wallEndpoints, so syncWallReferences must already have run.
                int checkResult = checkWallPairWithWalls(getEndpoint(wall.name, 0), getEndpoint(wall.name, 1),
                        getEndpoint(overlapWall.name, 0), getEndpoint(overlapWall.name, 1), wall, overlapWall);

                if (checkResult == 1) {
                    parallelWalls.add(overlapWall);
                } else if (checkResult == 2) {//首尾重叠
                    if (!coincidentWalls.contains(overlapWall)) {
                        coincidentWalls.add(overlapWall);
                    }
                }
            }

            if (coincidentWalls.size() > 0) {

                adjustCoincidentWalls(wall, coincidentWalls, parallelWalls);//0 调整同向型两面重叠的墙体

                parallelWalls.addAll(coincidentWalls);
            }

            splitOverlappingWalls(wall, parallelWalls);
        }

        // The size is read on every pass, so walls queued during these passes are processed as
        // well.
        for (int k1 = 0; k1 < overlapWalls.size(); k1++) {
            WallModel wall = overlapWalls.get(k1);
            mergeCoincidentWalls(wall, walls);
        }

        if (conflictWalls.size() > 0) {
            for (int k2 = 0; k2 < conflictWalls.size(); k2++) {
                WallModel wall = conflictWalls.get(k2);
                mergeCoincidentWalls(wall, walls);
            }
        }

        // removeAll matches by equals, so each WallModel marked during merging is taken out of the
        // wall list here.
        if (removedWalls.size() > 0) {
            walls.removeAll(removedWalls);
        }


        // 去掉不属于任何房间的墙
        removedWalls = new ArrayList<WallModel>();
        // removedWalls is reused for walls that no room lists; after this it holds only those.
        for (i = 0; i < walls.size(); i++) {
            if (findRoomContainingWall(walls.get(i).name) == null) {
                removedWalls.add(walls.get(i));
            }
        }

        walls.removeAll(removedWalls);
    }

    /**
     * Must run before mergeWalls. Each room's wall entries are pointed at the model's wall of the
     * same name and recorded in wallsById. Then every model wall without an endpoint entry gets
     * one, with both corners looked up by name in corners.
     */
    private void syncWallReferences() {// 同步房间里面的墙的引用和墙的起始点
        for (Room room : model.getRooms()) {
            ArrayList<WallModel> wallList = room.realityWalls;

            for (int i = 0; i < wallList.size(); i++) {
                WallModel wallTemp = wallList.get(i);

                WallModel wallFound = model.findWallByName(wallTemp.name);
                // Room entries are replaced by the model's object of the same name, so later edits
                // to a wall show through both lists.
                wallList.set(i, wallFound);

                // A name already in the map keeps its first mapping.
                if (wallsById.containsKey(wallTemp.name) == false) {
                    wallsById.put(wallTemp.name, wallFound);
                }
            }
        }

        for (WallModel wall : model.getWalls()) {
            // A corner name not found in corners stores null for that end. checkWallPairWithWalls
            // then answers 0, and removeShortWalls skips the wall.
            CornerPoint startCorner = findCornerByWall(wall.startCornerName, this.corners);
            CornerPoint stopCorner = findCornerByWall(wall.stopCornerName, this.corners);

            // Walls that already have an entry, such as pieces made earlier, keep it.
            if (wallEndpoints.containsKey(wall.name) == false) {
                ArrayList<CornerPoint> corners = new ArrayList<CornerPoint>(); // 创建端点
                corners.add(startCorner);
                corners.add(stopCorner);
                wallEndpoints.put(wall.name, corners);
            }
        }
    }

    /**
     * For each corner, finds every wall with an end at that position and gives those ends the
     * corner name used by the first such wall, so walls meeting there share one name. Only names
     * change; positions stay.
     */
    private void unifyWallNames() {
        for (CornerPoint corner : this.corners) {
            ArrayList<String> names = new ArrayList<String>(); // 包含此角的墙
            ArrayList<Integer> endpointIndices = new ArrayList<Integer>(); // 端点的索引
            for (WallModel wall : model.getWalls()) {
                // The start end is tested first, so a wall with both ends on the corner is counted
                // once, by its start.
                if (isValidSegment(getEndpoint(wall.name, 0), corner)) {
                    names.add(wall.name);
                    endpointIndices.add(0);
                } else if (isValidSegment(getEndpoint(wall.name, 1), corner)) {
                    names.add(wall.name);
                    endpointIndices.add(1);
                }
            }

            // A corner touched by at most one wall needs no renaming.
            if (names.size() <= 1)
                continue;

            int index = endpointIndices.get(0);
            WallModel wall = this.wallsById.get(names.get(0));
            // If the first wall is missing from wallsById, break ends the loop over all corners,
            // not just this one.
            if (wall == null) {
                break;
            }

            // The first matched wall's corner name at that end becomes the shared name.
            String newCornerName = (index == 0) ? wall.startCornerName : wall.stopCornerName; // 第一个匹配点的名字
            for (int i = 1; i < names.size(); i++) {
                String name = names.get(i);
                int endpointIndex = endpointIndices.get(i);
                WallModel w = this.wallsById.get(name);

                // Other walls missing from wallsById keep their names.
                if (w != null) {
                    String cornerName = (endpointIndex == 0) ? w.startCornerName : w.stopCornerName;
                    if (newCornerName.equals(cornerName) == false) {
                        if (endpointIndex == 0) {
                            w.startCornerName = newCornerName;
                        } else {
                            w.stopCornerName = newCornerName;
                        }
                    }
                }
            } // end loop through all walls sharing the corner
        }
    }

    /**
     * Runs after removeShortWalls. Queued openings first look for a nearby wall that covers both
     * ends. Then each fixture is dropped when its wall name is not in longWallNames, or positioned
     * by alignOpening. Every fixture must be an Opening, or the cast throws out to copy().
     */
    private void alignOpeningsToWalls() {
        int i;

        for (i = 0; i < this.openings.size(); i++) {
            Opening opening = this.openings.get(i);
            // Candidate walls come from findWallsNearOpening, in model wall order.
            ArrayList<WallModel> walls = findWallsNearOpening(opening);
            for (int j = 0; j < walls.size(); j++) {
                WallModel wall = walls.get(j);

                PointF p1 = opening.points.get(0);
                PointF p2 = opening.points.get(1);
                PointF p3 = getEndpoint(wall.name, 0).toPointF();
                PointF p4 = getEndpoint(wall.name, 1).toPointF();

                PointF projection1 = GeometryUtil.projectPointOntoLine(p1, p3, p4);
                PointF projection2 = GeometryUtil.projectPointOntoLine(p2, p3, p4);

                // The first wall whose segment holds both projected ends takes the opening, and
                // the remaining candidates are not tried.
                boolean ret = GeometryUtil.bothOnSegment(p3, p4, projection1, projection2);

                if (ret == true) {
                    opening.wallName = wall.name;
                    break;
                }
            }
        }

        // Openings to drop are collected first and removed after the loop, so the index walk over
        // the fixtures is not disturbed.
        ArrayList<Opening> openingRemoved = new ArrayList<Opening>();
        for (i = 0; i < model.getFixtures().size(); i++) {
            Opening opening = (Opening) model.getFixtures().get(i);
            // contains is a substring test on the joined names, and an empty longWallNames keeps
            // every opening. Only kept openings are aligned.
            if (!(longWallNames.toString().contains(opening.wallName) || TextUtils.isEmpty(longWallNames))) {
                openingRemoved.add(opening);
            }else{
                alignOpening(opening);
            }
        }

        if (openingRemoved.size() > 0) {
            model.getFixtures().removeAll(openingRemoved);
        }
    }

    /**
     * Drops walls whose two stored endpoints are 2 units apart or less in raw coordinates, and
     * records the names of all longer walls in longWallNames. Walls with a missing endpoint entry
     * are neither dropped nor recorded. An exception is logged and ends the pass, leaving the wall
     * list as it stands.
     */
    private void removeShortWalls()// 去掉过短的墙
    {
        try {
            ArrayList<WallModel> wallRemoved = new ArrayList<WallModel>();
            // Reset on each run, so only walls measured in this pass count as long.
            longWallNames = new StringBuilder();
            for (int i = 0; i < model.getWalls().size(); i++) {
                WallModel wallTemp = model.getWalls().get(i);

                // Skipping here also keeps such walls out of longWallNames, so their openings are
                // dropped later unless no wall was recorded at all.
                if (wallEndpoints.get(wallTemp.name) == null) continue;
                if (wallEndpoints.get(wallTemp.name).get(0) == null || wallEndpoints.get(wallTemp.name).get(1) == null)
                    continue;

                float dis = GeometryUtil.distance(wallEndpoints.get(wallTemp.name).get(0).toPointF(), wallEndpoints.get(wallTemp.name).get(1).toPointF());//这里需要处理短墙

                LogUtil2.logDebug("dealAllWall", "" + dis);

                // A wall 1.5 units long is dropped; one 3 units long is kept and its name
                // recorded.
                if (dis <= 2.0F) {
                    wallRemoved.add(wallTemp);
                } else {
                    longWallNames.append(wallTemp.name);
                }
            }

            if (wallRemoved.size() > 0) {
                model.getWalls().removeAll(wallRemoved);
                wallRemoved.clear();
            }
        } catch (Exception e) {
            LogUtil2.logInfo("dealAllWall", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Runs the whole clean-up on the model given at construction and returns that same object, not
     * a new plan. The steps run in a fixed order: prepare corners and room walls, snap polygon
     * vertices, sync references, merge walls, unify corner names, collect corner items, drop short
     * walls and align openings. Any exception or error ends the run and returns the model with the
     * changes made so far.
     */
    public FloorPlan copy() {

        LogUtil2.logDebug("conincide", "" + System.currentTimeMillis());

        // With no model there is nothing to do, and null is returned.
        if (model == null) {

        } else if (model.getRooms().size() < 1) {
            // A plan without rooms skips merging; its corner items are simply set from
            // getCorners().
            model.cornerItems = model.getCorners();
        } else {

            try {
                // For an app version code of 14 or lower, each room's wall list is rebuilt from
                // its polygon and normalized first; higher versions use the stored realityWalls.
                if (AppInfo.getVersionCode(MeasureApi.mContext) <= 14) {

                    for (int k = 0; k < model.getRooms().size(); k++) {
                        Room room = model.getRooms().get(k);

                        //-----------------------------------------构造房间多边形的墙体------------------------------------------------------------
                        room.realityWalls = model.findWallsForPolygon(room.points);

                        model.normalizeRoomWalls(room);
                    }
                }

                // corners must be set before the snap and sync steps, since both search it by
                // name.
                this.corners = (ArrayList) model.computeCornerPoints(); // 用于合并墙时

                snapCornersToWalls(); // 吸附多边形角到墙上
                // Fills wallsById and wallEndpoints, which every later step reads.
                syncWallReferences();

                //------------------------------重合墙体处理且存在T字型相交点 --------------------------------------------------------------------
                mergeWalls(); // 合并重叠墙

                unifyWallNames(); // 合并角点
                // Runs before removeShortWalls, so cornerItems still holds the ends of walls
                // dropped there.
                collectEndpoints();

                // Must come before alignOpeningsToWalls, which needs the longWallNames built here.
                removeShortWalls();//去除错乱墙

                alignOpeningsToWalls();

                // The working collections are released, so a second copy() on this instance would
                // work on null collections. Create one WallMerger per call.
                this.wallsById = null;
                this.wallEndpoints = null;
                this.removedWalls = null;
                this.openings = null;
                this.overlapWalls = null;
                this.conflictWalls = null;

            } catch (Exception e) {
                // Throwable is caught as well, so even errors return the partly processed model
                // instead of propagating.
                return model;
            } catch (Throwable e) {
                return model;
            }
        }
        return model;
    }

}
