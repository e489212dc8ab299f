package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class FloorPlan implements Serializable {

    private static Context context = MeasureApi.mContext;
    private ArrayList<WallModel> walls;
    private ArrayList<Room> rooms;
    private ArrayList<CornerPoint> corners;
    private ArrayList<Opening> openings;
    private Settings2 settings;
    private ArrayList<StructureModel> boxes;
    public ArrayList<BoxModel> segments;
    public ArrayList<String> labels;
    private ArrayList<TextLabel> markers;

    /**
     * Returns a map whose "flag" is "1" only when a room is built against a door; the plain square
     * fallback also sets "model" but leaves "flag" at "0", and the early exit sets no "model".
     */
    public HashMap<String, Object> buildModelAt(PointF point, Room room) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("flag", "0");

        // A wall that lies in no room and carries no door opening stops here with flag "0"
        if (room == null && (getCorners() != null && getCorners().size() > 1)) {
            int size1 = walls.size();
            for (int i = size1 - 1; i > 0; --i) {
                WallModel wall = walls.get(i);
                if ((wall == null || !isInvalidWall(wall)) && findRoomsContainingWall(wall).size() == 0) {
                    int flag = 0;
                    PointF wsPt = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                    PointF weFt = new PointF(wall.endCorner.posX, wall.endCorner.posY);

                    for (Opening model : openings) {
                        if ((model.openingType == 1003 || model.openingType == 1005)
                                && ((wsPt.equals(model.points.get(4)) && weFt.equals(model.points.get(5)))
                                || (wsPt.equals(model.points.get(5)) && weFt.equals(model.points.get(4))))) {
                            flag = 1;
                        }
                    }

                    if (flag == 0) {
                        return map;
                    }
                }
            }
        }

        Opening opening;
        // Both sides are 125dp, so at density 2.0 the square is 250px wide; winH is also the
        // distance within which a door counts as near.
        float winW = ScreenUtil.dp2px(125.0f, MeasureApi.mContext);
        float winH = ScreenUtil.dp2px(125.0f, MeasureApi.mContext);

        point.x -= 0;
        // The caller's point object itself is moved 150 up, and every later check and the fallback
        // square use the moved position.
        point.y -= 150;

        Room room1 = new Room();

        Opening door = null;
        // The room's own opening is tried first; fixtures are scanned only when it is missing or
        // too far away, and the first near one of type 1003 or 1005 wins.
        if (room != null) {
            opening = room.opening;
            if (isNearDoorway(opening, point, winH)) {
                door = opening;
            }
        }

        ArrayList<Opening> fixtures = getFixtures();
        if ((null == door) && fixtures != null && fixtures.size() > 0) {
            for (Opening f : fixtures) {
                if ((f.openingType == 1003 || f.openingType == 1005) && isNearDoorway(f, point, winH)) {
                    door = f;
                    break;
                }
            }
        }

        if (door != null) {
            // Sample point: start at the midpoint of points 0 and 1 and go 1.1 times the distance
            // to the midpoint of points 4 and 5. With (0,0) and (0,10) as the two midpoints it
            // lands at (0,11), just past the 4–5 side.
            float cX = (door.points.get(4).x + door.points.get(5).x) / 2.0f - (door.points.get(0).x + door.points.get(1).x) / 2.0f;
            float cY = (door.points.get(4).y + door.points.get(5).y) / 2.0f - (door.points.get(0).y + door.points.get(1).y) / 2.0f;
            Vector2D vector2D = new Vector2D(cX, cY).scale(1.1f);
            cX = vector2D.x + (door.points.get(0).x + door.points.get(1).x) / 2.0f;
            cY = vector2D.y + (door.points.get(0).y + door.points.get(1).y) / 2.0f;
            PointF centerPoint = new PointF(cX, cY);
            boolean containsCenterPoint = false;
            for (Room room2 : getRooms()) {
                if (GeometryUtil.polygonContains(room2.points, centerPoint)) {
                    containsCenterPoint = true;
                    break;
                }
            }
            // If the sample point already lies inside a room, nothing is built off this door and
            // the square below is used.
            if (!containsCenterPoint) {
                // Side length unit for the new room, e.g. a width of 900 gives 90. The new room is
                // 2*rl deep.
                float rl = door.width / 10.0f;
                // The tap is projected onto the door line; onLine says whether the projection
                // falls between points 4 and 5.
                PointF p0 = GeometryUtil.projectPoint(point, door.points.get(4), door.points.get(5));
                boolean onLine = GeometryUtil.isPointOnSegment(door.points.get(4), door.points.get(5), p0);

                float p0p4 = GeometryUtil.distance(p0, door.points.get(4));
                float p0p5 = GeometryUtil.distance(p0, door.points.get(5));
                // p1 and p2 bound the new room along the door line
                PointF p1;
                PointF p2;
                PointF p4;
                PointF p5;

                if (!onLine) {
                    LogUtil2.logDebug("inLine", "false--------");
                    if (p0p4 < p0p5) {
                        p2 = door.points.get(5);
                    } else {
                        p2 = door.points.get(4);
                    }

                    if (p0p4 < p0p5) {
                        // p5 = 2*point4 - point5, which is point 5 mirrored through point 4. With
                        // point 4 at (10,0) and point 5 at (0,0), p5 is (20,0), so the span runs
                        // one door length past the end nearer the tap.
                        vector2D = new Vector2D((door.points.get(4).x - door.points.get(5).x), (door.points.get(4).y - door.points.get(5).y)).scale(2.0f);
                        p5 = new PointF(vector2D.x + door.points.get(5).x, vector2D.y + door.points.get(5).y);
                        p4 = door.points.get(4);
                        p1 = p5;
                    } else {
                        vector2D = new Vector2D((door.points.get(5).x - door.points.get(4).x), (door.points.get(5).y - door.points.get(4).y)).scale(2.0f);
                        p5 = new PointF(vector2D.x + door.points.get(4).x, vector2D.y + door.points.get(4).y);
                        p4 = door.points.get(5);
                        p1 = p2;
                        p2 = p5;
                    }
                } else {
                    LogUtil2.logDebug("inLine", "true--------");
                    // On the segment, the span is 2*rl long and centred on the projection, with p5
                    // on the point-4 side and p2 on the other.
                    Vector2D vector2D1 = new Vector2D((door.points.get(4).x - p0.x), (door.points.get(4).y - p0.y)).normalize().scaleBy(rl);
                    p5 = new PointF(vector2D1.x + p0.x, vector2D1.y + p0.y);
                    vector2D = vector2D1.rotate(180.0f);
                    p2 = new PointF(vector2D.x + p0.x, vector2D.y + p0.y);

                    // p4 is always the door end nearer the projected tap; it becomes the room's
                    // center.
                    if (p0p4 < p0p5) {
                        p4 = door.points.get(4);
                        p1 = p5;
                    } else {
                        p4 = door.points.get(5);
                        p1 = p5;
                        p5 = p2;
                    }
                }

                // Offset each end perpendicular to the door line, to the side the door faces
                vector2D.x = p1.x - p2.x;
                vector2D.y = p1.y - p2.y;

                Vector2D normal = vector2D.rotate(90.0f).normalize();
                Vector2D direction = new Vector2D((door.points.get(4).x - door.points.get(0).x), (door.points.get(4).y - door.points.get(0).y)).normalize();

                // The normal is flipped when it points away from the 0→4 direction, so the room
                // grows on the side of points 4 and 5.
                if ((normal.dot(direction) < 0.0f)) {
                    normal = vector2D.rotate(-90.0f).normalize();
                }

                Vector2D offset = normal.scaleBy(rl * 2.0f);
                PointF p3 = new PointF((offset.x + p2.x), (offset.y + p2.y));

                vector2D.x = p2.x - p1.x;
                vector2D.y = p2.y - p1.y;

                // The edge is reversed here, but the same sign test sends this normal to the same
                // side, so p3 and p6 are offset in parallel.
                normal = vector2D.rotate(90.0f).normalize();

                direction = new Vector2D((door.points.get(4).x - door.points.get(0).x), (door.points.get(4).y - door.points.get(0).y)).normalize();

                if ((normal.dot(direction) < 0.0f)) {
                    normal = vector2D.rotate(-90.0f).normalize();
                }

                offset = normal.scaleBy(rl * 2.0f);
                PointF p6 = new PointF((offset.x + p1.x), (offset.y + p1.y));

                ArrayList<PointF> newPoints = new ArrayList<>();
                // Order p3, p6, p1, p2 walks the rectangle's outline: the far edge first, then the
                // edge on the door line.
                newPoints.add(p3);
                newPoints.add(p6);
                newPoints.add(p1);
                newPoints.add(p2);

                room1.points = newPoints;
                room1.opening = door;
                room1.center = p4;
                room1.anchor = p5;
                map.put("flag", "1");
                map.put("model", room1);
                return map;
            }

        }

        // Fallback square centred on the moved point. For a point at (500,500) and a 250px side it
        // spans (375,375) to (625,625), listed clockwise with y pointing down.
        float left = point.x - winW / 2;
        float top = point.y - winH / 2;
        PointF leftTop = new PointF(left, top);

        float right = point.x + winW / 2;
        float bottom = point.y - winH / 2;
        PointF rightTop = new PointF(right, bottom);

        float right1 = point.x + winW / 2;
        float bottom1 = point.y + winH / 2;
        PointF rightBottom = new PointF(right1, bottom1);

        float left1 = point.x - winW / 2;
        float bottom2 = point.y + winH / 2;
        PointF leftBottom = new PointF(left1, bottom2);

        ArrayList<PointF> newPoints = new ArrayList<>();
        newPoints.add(leftTop);
        newPoints.add(rightTop);
        newPoints.add(rightBottom);
        newPoints.add(leftBottom);

        room1.points = newPoints;
        map.put("model", room1);
        return map;
    }

    /**
     * Each entry in results is a map with a "lines" list. Two or more entries are merged left to
     * right, and any merged line inside any region is dropped. One entry returns its own list, and
     * an empty input returns an empty list.
     */
    public HashMap getOutsideWalls(ArrayList results) {
        ArrayList<BoxModel> outsideWalls = new ArrayList<>();

        int size = results.size();

        if (size > 1) {
            HashMap result = mergeLines((HashMap) results.get(0), (HashMap) results.get(1));
            outsideWalls = (ArrayList<BoxModel>) result.get("lines");
            for (int i = 2; i < size; i++) {
                result = mergeLines(result, (HashMap) results.get(i));
                outsideWalls = (ArrayList<BoxModel>) result.get("lines");
            }

            ArrayList<BoxModel> insides = new ArrayList<>();
            for (int i = 0; i < outsideWalls.size(); i++) {
                boolean bIn = isInsideAnyRegion(outsideWalls.get(i), results);
                if (bIn) {
                    insides.add(outsideWalls.get(i));
                }
            }
            outsideWalls.removeAll(insides);


        } else if (size == 1) {
            outsideWalls = (ArrayList<BoxModel>) ((HashMap) results.get(0)).get("lines");
        }
        HashMap map = new HashMap();

        map.put("outsideWalls", outsideWalls);
        return map;
    }

    /**
     * Types 2001 and 2004 share placeBox; any other type returns null.
     */
    public Map findByType(PointF point, int type) {
        HashMap result = null;
        switch (type) {
            case 2001:
                result = placeBox(point, type);
                break;
            case 2002:
                result = placeBoxInRoom(point, type);
                break;
            case 2003:
                result = buildBoxModel(point, type);
                break;
            case 2004:
                result = placeBox(point, type);
                break;
        }
        return result;
    }

    public void deleteLine(Opening model) {
        removeOpening(model, true);
    }

    /**
     * At least four points are required and only the first four are used. They become four walls
     * that close the loop pt1→pt2→pt3→pt4→pt1.
     */
    public void addRoomModel(Room room, boolean bDaption) {
        if (null == room || room.points == null) {
            return;
        }

        CornerPoint pt1 = getOrCreatePoint(room.points.get(0));
        CornerPoint pt2 = getOrCreatePoint(room.points.get(1));
        CornerPoint pt3 = getOrCreatePoint(room.points.get(2));
        CornerPoint pt4 = getOrCreatePoint(room.points.get(3));

        // With at most one corner in the plan, the room takes the configured ceiling height and
        // wall thickness; otherwise it keeps its own values.
        if (getCorners().size() <= 1) {
            getCorners().clear();
            room.floorHeight = MeasureConfig.ceilingHeight;
            room.thickness = MeasureConfig.wallThickness;
        }

        if (bDaption) {
            // area is set to ten times the length of edge 0–1 and perimeter to ten times edge 1–2.
            // Walls 1 and 3 take area and walls 2 and 4 take perimeter, so opposite sides share a
            // value.
            room.area = CommonUtils.multiplyByTen(GeometryUtil.distance(room.points.get(0), room.points.get(1)));
            room.perimeter = CommonUtils.multiplyByTen(GeometryUtil.distance(room.points.get(2), room.points.get(1)));
        }

        WallModel wall1 = new WallModel();
        wall1.distance = room.area;
        wall1.length = room.thickness;
        wall1.height = room.floorHeight;
        wall1.name = CommonUtils.generateUuid();
        wall1.startCorner = pt1;
        wall1.endCorner = pt2;
        wall1.startCornerName = pt1.name;
        wall1.stopCornerName = pt2.name;

        WallModel wall2 = new WallModel();
        wall2.distance = room.perimeter;
        wall2.length = room.thickness;
        wall2.height = room.floorHeight;
        wall2.name =  CommonUtils.generateUuid();
        wall2.startCorner = pt2;
        wall2.endCorner = pt3;
        wall2.startCornerName = pt2.name;
        wall2.stopCornerName = pt3.name;

        WallModel wall3 = new WallModel();
        wall3.distance = room.area;
        wall3.length = room.thickness;
        wall3.height = room.floorHeight;
        wall3.name =  CommonUtils.generateUuid();
        wall3.startCorner = pt3;
        wall3.endCorner = pt4;
        wall3.startCornerName = pt3.name;
        wall3.stopCornerName = pt4.name;

        WallModel wall4 = new WallModel();
        wall4.distance = room.perimeter;
        wall4.length = room.thickness;
        wall4.height = room.floorHeight;
        wall4.name =  CommonUtils.generateUuid();
        wall4.startCorner = pt4;
        wall4.endCorner = pt1;
        wall4.startCornerName = pt4.name;
        wall4.stopCornerName = pt1.name;

        // Corners are added before the walls that reference them.
        addPoint(pt1);
        addPoint(pt2);
        addPoint(pt3);
        addPoint(pt4);
        addWall(wall1);
        addWall(wall2);
        addWall(wall3);
        addWall(wall4);

        if (room.opening != null) {
            // Door end points 4 and 5 are marked as corner type 1.
            PointF start = room.opening.points.get(4);
            PointF end = room.opening.points.get(5);
            CornerPoint startPoint = getOrCreatePoint(start);
            startPoint.type = 1;

            CornerPoint stopPoint = getOrCreatePoint(end);
            stopPoint.type = 1;
        }
    }

    public void addWall(WallModel wall) {
        walls.add(wall);
    }

    public boolean containsModel(Room room) {
        boolean bFind = false;
        for (int i = 0; i < this.rooms.size(); ++i) {
            Room model = this.rooms.get(i);

            // A match needs the same number of points and all points contained; the search stops
            // at the first match.
            if (room.points.size() == model.points.size()) {
                boolean bContainedPoints = model.containsAllPoints(room);
                if (bContainedPoints) {
                    bFind = true;
                    break;
                }
            }
        }
        return bFind;
    }

    // Angle in degrees of the room outline edge that the opening lies on
    public float getLineAngle(Opening model) {
        float angle = 0.0f;

        PointF start = model.points.get(0);
        PointF end = model.points.get(1);

        WallModel wall = findWallByName(model.wallName);

        ArrayList<PointF> pls = getRoomOutline(((Room) findRoomsContainingWall(wall).get(0)).copy());

        for (int i = 0; i < pls.size(); i++) {
            PointF s;
            PointF e;

            // The last edge wraps from the last outline point back to the first.
            if (i == pls.size() - 1) {
                s = new PointF(pls.get(i).x, pls.get(i).y);
                e = new PointF(pls.get(0).x, pls.get(0).y);
            } else {
                s = new PointF(pls.get(i).x, pls.get(i).y);
                e = new PointF(pls.get(i + 1).x, pls.get(i + 1).y);
            }
            if (GeometryUtil.isPointOnSegment(s, e, start) && GeometryUtil.isPointOnSegment(s, e, end)) {
                // Radians to degrees with 3.14, then turned 180 degrees: an angle of 1.57 gives 90
                // + 180 = 270.
                angle = (angleBetween(e, s) / 3.14f * 180 + 180) % 360;
                break;
            }
        }

        return angle;
    }

    public CornerPoint findAreaAt(PointF pt) {
        CornerPoint findArea = null;
        Iterator<CornerPoint> it = this.corners.iterator();
        while (it.hasNext()) {
            CornerPoint areaModel = it.next();
            // Returns the first corner that isSamePoint matches, or null when none does.
            if (isSamePoint(areaModel, new CornerPoint(pt.x, pt.y))) {
                findArea = areaModel;
                break;
            }
        }

        return findArea;
    }

    public ArrayList<WallModel> getWallsOfArea(CornerPoint point) {
        ArrayList<WallModel> list = new ArrayList<>();

        for(WallModel wall: walls) {
            if (wall.startCorner.name.equals(point.name) || wall.endCorner.name.equals(point.name)) {
                // A wall is listed once even if both ends match the corner's name.
                if (!list.contains(wall)) {
                    list.add(wall);
                }
            }
        }
        return list;
    }

    public ArrayList<StructureModel> getLinesByKey(String wallName) {
        ArrayList<StructureModel> list = new ArrayList<>();


        int size = boxes.size();
        for (int i = 0; i < size; i++) {
            if (wallName.equals(boxes.get(i).referWall1.name)) {
                list.add(boxes.get(i));
            }
        }

        return list;
    }

    /**
     * "type" stays "0" unless a closing segment is found. Then it becomes "1" and "pointLists"
     * holds one list of start and end point.
     */
    public HashMap<String, Objects> detectRoom() {
        HashMap map = new HashMap();
        map.put("type", "0");

        if (walls == null || walls.size() == 0) {
            return map;
        }
        WallModel lastWall = walls.get(walls.size() - 1);
        if (corners.size() < 3) {
            return map;
        }
        ArrayList<ArrayList<PointF>> pointLists = new ArrayList<>();

        PointF startPoint = new PointF(0.0f, 0.0f);
        // The start must be a type 3 corner with exactly one wall, and there must already be a
        // room; (0,0) means "not found", so a real corner at the origin counts as missing.
        if (rooms.size() >= 1) {
            for (int i = 0; i < corners.size(); i++) {
                CornerPoint areaModel = corners.get(i);
                if (areaModel.type == 3 && countWallsAt(areaModel) == 1) {
                    startPoint = new PointF(areaModel.posX, areaModel.posY);
                    break;
                }
            }
        }

        PointF endPoint = new PointF(0.0f, 0.0f);

        if (!startPoint.equals(0.0f, 0.0f)) {
            endPoint = GeometryUtil.lineIntersection(startPoint, new PointF(lastWall.startCorner.posX, lastWall.startCorner.posY), new PointF(lastWall.endCorner.posX, lastWall.endCorner.posY));

            if (!endPoint.equals(0.0f, 0.0f)) {


                // The last wall is left out, and walls touching the start point are skipped.
                for (int i = 0; i < walls.size() - 1; i++) {
                    WallModel wall = walls.get(i);
                    PointF ws = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                    PointF we = new PointF(wall.endCorner.posX, wall.endCorner.posY);

                    if (startPoint.equals(ws) || startPoint.equals(we)) {
                        continue;
                    }
                    PointF p = GeometryUtil.segmentIntersection(startPoint, endPoint, ws, we);


                    // Only a (0,0) result lets the scan go on; (-1,-1) or any other point ends
                    // detection with type "0".
                    if (p.equals(-1.0f, -1.0f) || !p.equals(0.0f, 0.0f)) {
                        return map;
                    }
                }
            }
        }
        CornerPoint lastPoint = corners.get(corners.size() - 1);
        // The last corner must lie within 36 of the end point.
        if ((GeometryUtil.distance(new PointF(lastPoint.posX, lastPoint.posY), endPoint) > 36)
                || startPoint.equals(0.0f, 0.0f) || endPoint.equals(0.0f, 0.0f)) {
            return map;
        }

        map.put("type", "1");

        ArrayList<PointF> pointList = new ArrayList<>();
        pointList.add(startPoint);
        pointList.add(endPoint);
        pointLists.add(pointList);

        map.put("pointLists", pointLists);
        return map;
    }
}
