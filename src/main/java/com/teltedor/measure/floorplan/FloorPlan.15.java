package com.teltedor.measure.floorplan;

import android.content.Context;
import android.graphics.RectF;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.util.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FloorPlan implements Serializable {

    public ArrayList<String> labels;
    public ArrayList<BoxModel> segments;

    /**
     * This is read once at class load. Static fields are not serialized with the plan.
     */
    private static Context context = MeasureApi.mContext;
    private ArrayList<CornerPoint> corners;
    private ArrayList<WallModel> walls;
    private ArrayList<StructureModel> boxes;
    private ArrayList<Room> rooms;
    private ArrayList<TextLabel> markers;

    // Moves whichever end of the label is closer to point p1 onto it
    public void moveNearerEnd(PointF p1, TextLabel text) {
        // Ties move textPoint.
        if (GeometryUtil.distance(text.calloutPoint, p1) < GeometryUtil.distance(text.textPoint, p1)) {
            text.calloutPoint = p1;
        } else {
            text.textPoint = p1;
        }
    }

    public void addShape(StructureModel box) {
        boxes.add(box);
    }

    /**
     * A corner within 0.2 on both axes of an existing one is dropped, and the existing corner
     * keeps its position.
     */
    public void addPoint(CornerPoint p) {
        boolean isExist = false;
        Iterator<CornerPoint> it = corners.iterator();
        while (it.hasNext()) {
            CornerPoint temp = it.next();
            if (isSamePoint(temp, p)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            corners.add(p);
        }
    }

    public void addGuide(TextLabel label) {
        markers.add(label);
    }

    // Snap the room vertices onto the edge of the given wall.
    // indexMin/indexMax are the indices of the two vertices that are moved.
    public void snapVerticesToEdge(
            Vector2D vector,
            Vector2D line,
            float distance1,
            ArrayList<PointF> pointFs,
            WallModel wall,
            Room room,
            int indexMin,
            int indexMax) {
        PointF tempPoint;
        if (vector.dot(line) > 0) {
            Vector2D tempVector = vector.scale(distance1);
            tempPoint = new PointF(pointFs.get(indexMin).x + tempVector.x, pointFs.get(indexMin).y + tempVector.y);
            PointF tempPoint2 = tempPoint;
            // The single offset is kept only when it lands within 0.5 of the wall line.
            if (GeometryUtil.distanceToLine(tempPoint2, wall.startCorner.toPointF(), wall.endCorner.toPointF()) < 0.5) {
                room.points.get(indexMin).set(tempPoint2.x, tempPoint2.y);
                tempPoint = new PointF(pointFs.get(indexMax).x + tempVector.x, pointFs.get(indexMax).y + tempVector.y);
                PointF tempPoint3 = tempPoint;
                room.points.get(indexMax).set(tempPoint3.x, tempPoint3.y);
                return;
            }
            // This doubles the offset. With distance1 = 10 and vector (0, 1), the first try moves
            // both vertices by (0, 10) and this fallback moves them by (0, 20).
            tempVector = tempVector.add(tempVector);
            tempPoint = new PointF(pointFs.get(indexMin).x + tempVector.x, pointFs.get(indexMin).y + tempVector.y);
            PointF tempPoint4 = tempPoint;
            room.points.get(indexMin).set(tempPoint4.x, tempPoint4.y);
            tempPoint = new PointF(pointFs.get(indexMax).x + tempVector.x, pointFs.get(indexMax).y + tempVector.y);
            PointF tempPoint5 = tempPoint;
            room.points.get(indexMax).set(tempPoint5.x, tempPoint5.y);
            return;
        }
        // Half of thickness plus length, converted to screen length, less the current distance.
        // Nothing moves when that is zero or negative.
        float distance = (room.thickness + wall.length) / 2;
        distance = CommonUtils.toScreenLength(distance) - distance1;
        vector = vector.scale(distance);
        if (distance > 0) {
            tempPoint = new PointF(pointFs.get(indexMin).x + vector.x, pointFs.get(indexMin).y + vector.y);
            PointF tempPoint6 = tempPoint;
            room.points.get(indexMin).set(tempPoint6.x, tempPoint6.y);
            tempPoint = new PointF(pointFs.get(indexMax).x + vector.x, pointFs.get(indexMax).y + vector.y);
            PointF tempPoint7 = tempPoint;
            room.points.get(indexMax).set(tempPoint7.x, tempPoint7.y);
        }
    }

    // Removes the wall from the wall list of each of the given rooms
    public void detachLineFromAreas(ArrayList<Room> areas, WallModel line) {
        for (Room otherL : areas) {
            // remove(Object) drops only the first equal entry in each room.
            otherL.realityWalls.remove(line);
        }
    }

    public boolean rectsIntersect(RectF rectA, RectF rectB) {
        PointF tempp1 = new PointF((rectA.left + rectA.right) / 2, (rectA.top + rectA.bottom) / 2);
        PointF tempp2 = new PointF((rectB.left + rectB.right) / 2, (rectB.top + rectB.bottom) / 2);
        float Width1 = Math.abs(rectA.left - rectA.right);
        float Height1 = Math.abs(rectA.top - rectA.bottom);
        float Width2 = Math.abs(rectB.left - rectB.right);
        float Height2 = Math.abs(rectB.top - rectB.bottom);
        float diffx = Math.abs(tempp1.x - tempp2.x);
        float diffy = Math.abs(tempp1.y - tempp2.y);
        // The 1-unit margin means rectangles that only touch, or overlap by less than 1 on an
        // axis, are reported as not intersecting. For example, two 10-wide rectangles with centres
        // 9.5 apart give 9.5 >= 10 − 1, so the result is false.
        if (diffx >= ((Width1 + Width2) / 2 - 1) || diffy >= ((Height1 + Height2) / 2 - 1)) {
            return false;
        }
        return true;
    }

    // Moves the wall endpoint found at oldPoint to newPoint and updates the wall's distance
    public boolean dragEndpoint(PointF oldPoint, PointF newPoint) {
        boolean isDraged = false;
        WallModel lineTemp = null;
        CornerPoint pointTemp = null;
        // Walls are searched from last to first, so the last wall in the list with an end near
        // oldPoint wins. lineTemp is reset at the end of each pass so that null after the loop
        // means no match.
        for (int i = walls.size() - 1; i >= 0; i--) {
            lineTemp = walls.get(i);
            if (GeometryUtil.isNear(lineTemp.startCorner.toPointF(), oldPoint)) {
                pointTemp = lineTemp.startCorner;
                break;
            }
            if (GeometryUtil.isNear(lineTemp.endCorner.toPointF(), oldPoint)) {
                pointTemp = lineTemp.endCorner;
                break;
            }
            lineTemp = null;
        }
        if (lineTemp != null) {
            pointTemp.posX = newPoint.x;
            pointTemp.posY = newPoint.y;
            float moveDistance = ScreenUtil.halveDimension(GeometryUtil.distance(oldPoint, newPoint), MeasureApi.mContext) / 0.05f;
            CornerPoint pointStand = findCornerByName(pointTemp.name);
            pointStand.posX = newPoint.x;
            pointStand.posY = newPoint.y;
            // The screen distance is halved and then divided by 0.05, which scales it by 20. The
            // same formula is used in splitLineWithPoint.
            lineTemp.distance = ScreenUtil.halveDimension(GeometryUtil.distance(lineTemp.startCorner.toPointF(), lineTemp.endCorner.toPointF()), MeasureApi.mContext) / 0.05f;
            // oldPoint is updated in place so the caller's next drag starts from the new position.
            oldPoint.x = newPoint.x;
            oldPoint.y = newPoint.y;
            isDraged = true;
        }
        return isDraged;
    }

    // True if the two points lie closer than the given range, converted to screen units
    public boolean isWithinRadius(PointF cPoint, PointF dPoint, int range) {
        float dx = cPoint.x - dPoint.x;
        float dy = cPoint.y - dPoint.y;
        float dd = ScreenUtil.doubleDimension((float) range, MeasureApi.mContext);
        // Squared distances are compared, which avoids a square root. The comparison is strict.
        return dx * dx + dy * dy < dd * dd;
    }

    public boolean trySnapPoint(PointF startPoint, PointF nowPoint, KeyBoardModel keyBoardModel) {
        PointF tempPoint1 = null;
        PointF tempPoint2 = null;
        boolean returnValue = false;

        WallModel line = findWallWithinDistance(nowPoint, 0.01f, walls, false);
        if (line != null) {
            tempPoint1 = new PointF(line.startCorner.posX, line.startCorner.posY);
            tempPoint2 = new PointF(line.endCorner.posX, line.endCorner.posY);

            if (line.type != 1 && (GeometryUtil.isNear(startPoint, tempPoint1) || GeometryUtil.isNear(startPoint, tempPoint2)) &&
                    !GeometryUtil.isNear(nowPoint, tempPoint1) && !GeometryUtil.isNear(nowPoint, tempPoint2)) {
                // True is returned whenever the drag starts at a wall end and ends on that wall
                // away from both ends. The wall is split only when nowPoint lies between the ends.
                if (GeometryUtil.isBetween(tempPoint1, tempPoint2, nowPoint)) {
                    splitWall(startPoint, nowPoint, line);
                }
                returnValue = true;
            }
        }
        return returnValue;
    }

    public boolean containsPoint(PointF point, Room room) {
        ArrayList<PointF> points = getRoomOutline(room);
        return room.points != null && GeometryUtil.isInsidePolygon(points, point);
    }

    public boolean splitLineWithPoint(CornerPoint startPoint, PointF splitPoint) {
        // Type 3 corners never split a wall.
        if (startPoint.type == 3) return false;

        WallModel line = null;
        CornerPoint tempPoint = null;
        for (int i = walls.size() - 1; i >= 0; i--) {
            line = walls.get(i);
            if (isSamePoint(line.startCorner, startPoint)) {
                tempPoint = line.endCorner;
                break;
            }
            if (isSamePoint(line.endCorner, startPoint)) {
                tempPoint = line.startCorner;
                break;
            }
            line = null;
        }
        if (line != null) {
            if (GeometryUtil.segmentsIntersect(new PointF(startPoint.posX, startPoint.posY), splitPoint, new PointF(line.startCorner.posX, line.startCorner.posY),
                    new PointF(line.endCorner.posX, line.endCorner.posY))) {
                // The matched wall is replaced by one running from its far end to splitPoint. The
                // new wall gets a fresh name but copies length and height.
                WallModel temp = new WallModel();
                temp.startCorner = tempPoint;
                temp.endCorner = getOrCreateCorner(splitPoint);
                temp.endCorner.type = 1;
                temp.name = CommonUtils.generateUuid();
                temp.length = line.length;
                temp.height = line.height;
                temp.startCornerName = temp.startCorner.name;
                temp.stopCornerName = temp.endCorner.name;
                temp.isDismantle = true;
                temp.vector = new Vector2D();
                temp.vector.x = temp.endCorner.posX - temp.startCorner.posX;
                temp.vector.y = temp.endCorner.posY - temp.startCorner.posY;
                temp.distance = ScreenUtil.halveDimension(GeometryUtil.distance(new PointF(temp.startCorner.posX, temp.startCorner.posY),
                        new PointF(temp.endCorner.posX, temp.endCorner.posY)), MeasureApi.mContext) / 0.05f;
                // addPoint skips the new corner if one already lies within 0.2 of it.
                addPoint(temp.endCorner);
                removeWall2(line);
                addWall(temp);
                return true;
            }
        }
        return false;
    }

    // Returns true if a and b are within 0.2 of each other on both axes.
    public boolean isSamePoint(CornerPoint a, CornerPoint b) {
        // The tolerance is inclusive: coordinates differing by exactly 0.2 still count as the same
        // point.
        boolean flag1 = Math.abs(a.posX - b.posX) > 0.2 ? false : true;
        boolean flag2 = Math.abs(a.posY - b.posY) > 0.2 ? false : true;
        return flag1 && flag2;
    }

    public boolean removePointFrom(CornerPoint corner, ArrayList<CornerPoint> corners) {
        boolean result = false;
        int index = -1;
        // Only the first corner within tolerance is removed. False is returned when none matches.
        for (int i = 0; i < corners.size(); i++) {
            if (isSamePoint(corners.get(i), corner)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            corners.remove(index);
            result = true;
        }
        return result;
    }

    public boolean intersectsOpening(Opening gate) {
        boolean result = false;
        PointF line1p1 = new PointF(gate.startCorner.posX, gate.startCorner.posY);
        PointF line1p2 = new PointF(gate.endCorner.posX, gate.endCorner.posY);
        for (int i = 0; i < boxes.size(); i++) {
            StructureModel box = boxes.get(i);
            // A 2003 box must touch the opening's line, sit lower than the opening's top (height
            // plus offGroundHeight), and name the opening's wall in one of its three reference
            // walls. A 2002 box needs only the first reference wall and a touching corner, with no
            // height check. Every box must have at least four points.
            if (box.boxesType == 2003) {
                if (GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(0)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(1)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(2)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(3))) {
                    if (box.offGroundHeight < (gate.height + gate.offGroundHeight)) {
                        if (gate.wallName.equals(box.referWall1.name) ||
                                gate.wallName.equals(box.referWall2.name) ||
                                gate.wallName.equals(box.referWall3.name)) {
                            result = true;
                            break;
                        }
                    }
                }
            } else if (box.boxesType == 2002) {
                if (!box.referWall1.name.equals(gate.wallName)) {
                    continue;
                }
                if (GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(0)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(1)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(2)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(3))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isNearDoorway(Opening gate, PointF tempPoint, float distance) {
        if (gate == null) {
            return false;
        }
        // The midpoint of points 4 and 5 is used, so the opening needs at least six points. The
        // radius is 120, inclusive.
        float mx = (gate.points.get(4).x + gate.points.get(5).x) / 2;
        float my = (gate.points.get(4).y + gate.points.get(5).y) / 2;
        return GeometryUtil.distance(new PointF(mx, my), new PointF(tempPoint.x, tempPoint.y)) <= 120;
    }

    public boolean overlapsOpening(Opening gate, WallModel line) {
        boolean result = false;
        PointF line1p1;
        PointF line1p2;
        ArrayList<PointF> points = gate.points;
        // The edge 0–1 is used when point 0 lies on the wall. Otherwise the opposite edge 5–4 is
        // used.
        if (GeometryUtil.isOnLine(new PointF(line.startCorner.posX, line.startCorner.posY), new PointF(line.endCorner.posX, line.endCorner.posY), points.get(0))) {
            line1p1 = points.get(0);
            line1p2 = points.get(1);
        } else {
            line1p1 = points.get(5);
            line1p2 = points.get(4);
        }
        for (int i = 0; i < boxes.size(); i++) {
            StructureModel box = boxes.get(i);
            // Unlike intersectsOpening, a 2003 box here needs no reference wall matching the
            // opening.
            if (box.boxesType == 2003) {
                if (GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(0)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(1)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(2)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(3))) {
                    if (box.offGroundHeight < (gate.height + gate.offGroundHeight)) {
                        result = true;
                        break;
                    }
                }
            } else if (box.boxesType == 2002) {
                if (!box.referWall1.name.equals(gate.wallName)) {
                    continue;
                }
                if (GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(0)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(1)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(2)) ||
                        GeometryUtil.isOnLine(line1p1, line1p2, box.points.get(3))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean updateWallOffset(Opening gate, boolean isStart) {
        boolean result = false;
        WallModel wall = findWallByName(gate.wallName);
        if (wall == null)
            return result;

        WallModel temp;
        PointF corner1, corner2, corner3;
        if (isStart) {
            temp = findConnectedWall(wall.startCorner, wall);
        } else {
            temp = findConnectedWall(wall.endCorner, wall);
        }
        corner1 = gate.points.get(2);
        corner2 = temp.startCorner.toPointF();
        corner3 = temp.endCorner.toPointF();
        PointF cross = GeometryUtil.projectOnLine(corner1, corner2, corner3);
        // A (0, 0) projection, or one landing exactly on either end of the connected wall, leaves
        // the step unchanged. For example, step 30 with length 100 becomes 130.
        if (!cross.equals(0, 0) && !cross.equals(corner2) && !cross.equals(corner3)) {
            if (gate.step < temp.length) {
                gate.step += temp.length;
                result = true;
            }
        }
        return result;
    }

    public boolean polygonsOverlap(Room polygonsA, Room polygonsB) {
        if (polygonsA == null || polygonsB == null || polygonsA.points == null || polygonsB.points == null)
            return false;

        ArrayList<PointF> p1 = polygonsA.points;
        ArrayList<PointF> p2 = polygonsB.points;
        int nSides1 = p1.size();
        int nSides2 = p2.size();
        for (int i = 0; i < nSides1; i++) {
            PointF p3 = p1.get((i + nSides1) % nSides1);
            // The modulo closes the polygon by pairing the last vertex with the first. Empty point
            // lists return false.
            PointF p4 = p1.get((i + nSides1 + 1) % nSides1);
            for (int k = 0; k < nSides2; k++) {
                PointF p5 = p2.get((k + nSides2) % nSides2);
                PointF p6 = p2.get((k + nSides2 + 1) % nSides2);
                PointF res = GeometryUtil.lineIntersection(p3, p4, p5, p6);
                // A (0, 0) result is treated as no intersection, and (−1, −1) counts as overlap at
                // once. Otherwise the point must lie on both edges. A polygon lying wholly inside
                // the other, with no edges meeting, is not reported.
                if (!res.equals(0, 0) && !res.equals(-1, -1)) {
                    if (GeometryUtil.isBetween(p3, p4, res) && GeometryUtil.isBetween(p5, p6, res)) {
                        return true;
                    }
                } else if (res.equals(-1, -1)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Snaps the room's edges to the first wall of each of the three wall lists;
    // after the second and third snap the result is whether the room is unobstructed
    public boolean snapAreaEdges(Room area, ArrayList aLine) {
        boolean result;
        WallModel line1, line2, line3;
        Vector2D v1, v2, v3, direction;
        float d1, d2, d3;
        if (area == null || aLine == null || area.points == null) return false;
        ArrayList<PointF> points1 = area.points;
        ArrayList<WallModel> lines1 = (ArrayList<WallModel>) aLine.get(0);
        ArrayList<WallModel> lines2 = (ArrayList<WallModel>) aLine.get(1);
        ArrayList<WallModel> lines3 = (ArrayList<WallModel>) aLine.get(2);
        if (lines1 != null && lines1.size() > 0) {
            line1 = lines1.get(0);
            v1 = line1.vector;
            // This is the midpoint of edge 2–3 minus the midpoint of edge 0–1, so after
            // normalizing it points from edge 0–1 toward edge 2–3. The area must have at least
            // four points, and aLine must hold three lists, each of which may be null or empty.
            direction = new Vector2D(
                    (points1.get(2).x + points1.get(3).x - points1.get(0).x - points1.get(1).x) / 2,
                    (points1.get(2).y + points1.get(3).y - points1.get(0).y - points1.get(1).y) / 2);
            direction = direction.normalize();
            d1 = GeometryUtil.distanceToLine(points1.get(0),
                    line1.startCorner.toPointF(), line1.endCorner.toPointF());
            // points1 is the same list as area.points, so each snap below reads vertices already
            // moved by the snaps before it. Vertex 0 is measured for d3 after the first snap has
            // moved it.
            snapVerticesToEdge(direction, v1, d1, points1, line1, area, 0, 1);
            result = true;
        } else {
            result = false;
        }
        if (lines2 != null && lines2.size() > 0) {
            line2 = lines2.get(0);
            v2 = line2.vector;

            direction = new Vector2D(
                    (points1.get(0).x + points1.get(3).x - points1.get(1).x - points1.get(2).x) / 2,
                    (points1.get(0).y + points1.get(3).y - points1.get(1).y - points1.get(2).y) / 2);
            direction = direction.normalize();
            d2 = GeometryUtil.distanceToLine(points1.get(1),
                    line2.startCorner.toPointF(), line2.endCorner.toPointF());

            snapVerticesToEdge(direction, v2, d2, points1, line2, area, 1, 2);
            // If this check fails, the third snap is skipped, but vertices 1 and 2 stay where they
            // were moved.
            result = isUnobstructed(area);
            if (!result) {
                return false;
            }
        }
        if (lines3 != null && lines3.size() > 0) {
            line3 = lines3.get(0);
            v3 = line3.vector;
            direction = new Vector2D(
                    (points1.get(2).x + points1.get(1).x - points1.get(0).x - points1.get(3).x) / 2,
                    (points1.get(2).y + points1.get(1).y - points1.get(0).y - points1.get(3).y) / 2);
            direction = direction.normalize();
            d3 = GeometryUtil.distanceToLine(points1.get(0),
                    line3.startCorner.toPointF(), line3.endCorner.toPointF());
            snapVerticesToEdge(direction, v3, d3, points1, line3, area, 3, 0);
            result = isUnobstructed(area);
        }
        // The result is true with only the first list present, and false when all three lists are
        // null or empty.
        return result;
    }

    // True if two points just beside the segment's midpoint both lie inside one of the regions
    public boolean isInsideAnyRegion(BoxModel area, ArrayList startAreas) {
        boolean startFlag = false;
        boolean stopFlag = false;
        boolean returnValue = false;
        GeometryUtil.distance(area.start, area.end);
        PointF stopPoint = null;
        ArrayList<PointF> tempPoints;
        HashMap startArea;
        for (int i = 0; i < startAreas.size(); i++) {
            startArea = (HashMap) startAreas.get(i);
            tempPoints = (ArrayList<PointF>) startArea.get("points");
            // The probes sit 1.5 to either side of the midpoint along the diagonal, and both must
            // fall inside the same region. Each entry is a map holding its outline under "points".
            // An empty list returns false.
            stopPoint = new PointF((area.start.x + area.end.x) / 2, (area.start.y + area.end.y) / 2);
            PointF testPoint = new PointF(stopPoint.x + 1.5f, stopPoint.y + 1.5f);
            PointF tempp2 = new PointF(stopPoint.x - 1.5f, stopPoint.y - 1.5f);
            startFlag = GeometryUtil.isInsidePolygon(tempPoints, testPoint);
            stopFlag = GeometryUtil.isInsidePolygon(tempPoints, tempp2);
            if (startFlag && stopFlag) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    // Alignment guide when the point is within 6 units (in screen units) of an existing corner on either axis
    public float[] findAlignmentGuides(PointF cPoint) {
        // Two or fewer corners give null. The first corner within range wins, and an x match is
        // checked before a y match.
        if (corners == null || corners.size() <= 2) return null;
        float[] arr = null;
        CornerPoint temp;
        for (int i = 0; i < corners.size(); i++) {
            temp = corners.get(i);
            float dx = cPoint.x - temp.posX;
            float dy = cPoint.y - temp.posY;
            float snapDistance = ScreenUtil.doubleDimension(6, context);
            if (Math.abs(dx) < snapDistance) {
                // The guide is a line x1, y1, x2, y2 spanning −4000 to 4000 through the corner.
                arr = new float[]{temp.posX, -4000f, temp.posX, 4000f};
                break;
            } else if (Math.abs(dy) < snapDistance) {
                arr = new float[]{-4000f, temp.posY, 4000f, temp.posY};
                break;
            }
        }
        return arr;
    }

    // Arc length from the chord length m and the arc height h
    public float arcLength(float m, float h) {
        // This is the radius of the circle through the chord ends with sagitta h, and the result
        // is 2r·asin(m/2r). For example, m = 2 and h = 1 give r = 0.5 + 4/8 = 1 and an arc of
        // 2·asin(1) = π, a half circle. h must be nonzero; with h = 0 the float math yields NaN.
        float r = h / 2 + (m * m) / (8 * h);
        return 2 * r * (float) Math.asin(m / (2 * r));
    }

    public RectF getAreaBounds(Room area, boolean flag) {
        if (area == null || area.points == null || area.points.size() <= 0) {
            return null;
        }
        RectF result = null;
        // Bounds are cached in textBounds and reused until flag is true, even if the points have
        // moved since.
        if (area.textBounds != null && !flag) {
            result = area.textBounds;
        } else {
            int len = area.points.size();
            float startX = area.points.get(0).x;
            float startY = area.points.get(0).y;
            float stopX = area.points.get(0).x;
            float stopY = area.points.get(0).y;
            PointF tempPoint;
            for (int i = 1; i < len; i++) {
                tempPoint = area.points.get(i);
                if (tempPoint.x < startX)
                    startX = tempPoint.x;
                if (tempPoint.x > stopX)
                    stopX = tempPoint.x;
                if (tempPoint.y < startY)
                    startY = tempPoint.y;
                if (tempPoint.y > stopY)
                    stopY = tempPoint.y;
            }
            area.textBounds = new RectF(startX, startY, stopX, stopY);
            result = area.textBounds;
        }
        return result;
    }

    public PointF snapToAxis(PointF p1, PointF p2) {
        Vector2D v = new Vector2D(p2.x - p1.x, p2.y - p1.y);
        PointF result = null;
        // Snapping happens only within 15 degrees of the dominant axis, otherwise null is
        // returned. Only the dominant component is kept, so the other coordinate stays at p1's.
        // Equal components fall through to the vertical branch at 45 degrees and return null.
        if (Math.abs(v.x) > Math.abs(v.y)) {
            float angle = (float) (v.angleTo(new Vector2D(5 * v.x, 0)) / Math.PI * 180.0);
            if (angle < 15) {
                if (v.x / v.y > 0) {
                    v.rotateForward(angle);
                } else {
                    v.rotateBackward(angle);
                }
                result = new PointF(p1.x + v.x, p1.y);
            }
        } else {
            float angle = (float) (v.angleTo(new Vector2D(0, 5 * v.y)) / Math.PI * 180.0);
            if (angle < 15) {
                if (v.y / v.x < 0) {
                    v.rotateForward(angle);
                } else {
                    v.rotateBackward(angle);
                }
                result = new PointF(p1.x, p1.y + v.y);
            }
        }
        return result;
    }
}
