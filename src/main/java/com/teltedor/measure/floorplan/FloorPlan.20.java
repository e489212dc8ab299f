package com.teltedor.measure.floorplan;

import android.content.Context;
import android.text.TextUtils;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Line;
import com.teltedor.measure.util.geometry.PlanBuilder;
import com.teltedor.measure.util.geometry.PointSet;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Plan model holding corners, walls, openings, rooms, markers and boxes. The getters hand out
 * these live lists, so callers edit the plan in place. context is static, so it is read once from
 * MeasureApi.mContext at class load and is not part of a Gson copy.
 */
public class FloorPlan implements Serializable {
    private ArrayList<CornerPoint> corners;
    private ArrayList<WallModel> walls;
    private ArrayList<Opening> openings;
    private ArrayList<Room> rooms;
    private ArrayList<TextLabel> markers;
    private ArrayList<StructureModel> boxes;
    private Settings2 settings;
    private static Context context = MeasureApi.mContext;
    public ArrayList<String> nameList;
    public ArrayList<CornerPoint> cornerList;
    public ArrayList<Line> lines;

    /**
     * True only when some room polygon has a point equal to this one; walls and the corner list
     * are not checked. A null point gives false.
     */
    public boolean isCornerUsed(PointF point) {
        if (point == null) {
            return false;
        }
        ArrayList<Room> rooms = this.rooms;
        for (int i1 = rooms.size() - 1; i1 >= 0; i1--) {
            ArrayList<PointF> points = rooms.get(i1).points;
            for (int i2 = points.size() - 1; i2 >= 0; i2--) {
                if (point.equals(points.get(i2))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the name against either corner name of a wall, not the wall's own name. Scanning
     * backwards returns the last matching wall in list order.
     */
    public WallModel findWallByName2(String name) {
        if (TextUtils.isEmpty(name) || walls == null || walls.size() <= 0) {
            return null;
        }
        for (int i1 = walls.size() - 1; i1 >= 0; i1--) {
            WallModel wall = walls.get(i1);
            if (wall != null && (name.equals(wall.startCornerName) || name.equals(wall.stopCornerName))) {
                return wall;
            }
        }
        return null;
    }

    /**
     * Type 1 gives null and an arc wall comes back whole. Otherwise the wall is cut at every
     * opening edge into consecutive pieces. With no openings the original wall is returned as the
     * only element.
     */
    public ArrayList<WallModel> splitWall(WallModel wallModel) {
        if (wallModel.type == 1) {
            return null;
        }
        ArrayList<WallModel> arrayList = new ArrayList<>();
        if (wallModel.isArcwall == 1) {
            arrayList.add(wallModel);
            return arrayList;
        }

        ArrayList<Opening> groups = groupsByName(wallModel.name);
        getLinesByKey(wallModel.name);
        ArrayList<CornerPoint> points = new ArrayList<>();
        if (groups != null && groups.size() > 0) {
            points.add(wallModel.startCorner.copy());
            points.add(wallModel.endCorner.copy());
            for (int i1 = 0; i1 < groups.size(); i1++) {
                Opening opening = groups.get(i1);
                // For these types the opening has two faces, points 0/1 and points 4/5. Whichever
                // face has point 0 on the wall line is used, otherwise the 4/5 face.
                switch (opening.openingType) {
                    case 1003:
                    case 1001:
                    case 1005:
                        if (GeometryUtil.isPointOnSegment(new PointF(wallModel.startCorner.posX, wallModel.startCorner.posY),
                                new PointF(wallModel.endCorner.posX, wallModel.endCorner.posY), opening.points.get(0))) {
                            points.add(new CornerPoint(opening.points.get(0).x, opening.points.get(0).y));
                            points.add(new CornerPoint(opening.points.get(1).x, opening.points.get(1).y));
                            break;
                        } else {
                            points.add(new CornerPoint(opening.points.get(4).x, opening.points.get(4).y));
                            points.add(new CornerPoint(opening.points.get(5).x, opening.points.get(5).y));
                            break;
                        }
                    default:
                        points.add(opening.startCorner.copy());
                        points.add(opening.endCorner.copy());
                        break;
                }
            }
        }
        if (points.size() == 0) {
            arrayList.add(wallModel);
        } else {
            // The sort reference is points[0], the wall's start corner. This orders cut points
            // from start to end, so each neighbouring pair is one piece.
            sortCorners(points);
            for (int i1 = 0; i1 < points.size() - 1; i1++) {
                // Pieces get only corners and distance. Name, height and other wall fields are not
                // copied from the source wall.
                WallModel newWall = new WallModel();
                newWall.startCorner = new CornerPoint(points.get(i1).posX, points.get(i1).posY);
                newWall.endCorner = new CornerPoint(points.get(i1 + 1).posX, points.get(i1 + 1).posY);
                newWall.distance = ScreenUtil.halveDimension(GeometryUtil.distance(new PointF(points.get(i1).posX, points.get(i1).posY),
                        new PointF(points.get(i1 + 1).posX, points.get(i1 + 1).posY)), MeasureApi.mContext) / 0.05f;
                arrayList.add(newWall);
            }
        }
        return arrayList;
    }

    /**
     * An opening of these types is on the wall when both points of one face, 0/1 or 4/5, lie on
     * the segment. Points 4 and 5 are read only when the first face fails.
     */
    public ArrayList<Opening> findFixturesOnWall(WallModel wall) {
        ArrayList<Opening> list = new ArrayList<>();
        for (Opening opening : this.openings) {
            if (opening.openingType == 1003 || opening.openingType == 1001 || opening.openingType == 1002 || opening.openingType == 1005) {
                if (GeometryUtil.isPointOnSegment(new PointF(wall.startCorner.posX, wall.startCorner.posY), new PointF(wall.endCorner.posX, wall.endCorner.posY), opening.points.get(0)) && GeometryUtil.isPointOnSegment(new PointF(wall.startCorner.posX, wall.startCorner.posY), new PointF(wall.endCorner.posX, wall.endCorner.posY), opening.points.get(1))) {
                    list.add(opening);
                } else if (GeometryUtil.isPointOnSegment(new PointF(wall.startCorner.posX, wall.startCorner.posY), new PointF(wall.endCorner.posX, wall.endCorner.posY), opening.points.get(4)) && GeometryUtil.isPointOnSegment(new PointF(wall.startCorner.posX, wall.startCorner.posY), new PointF(wall.endCorner.posX, wall.endCorner.posY), opening.points.get(5))) {
                    list.add(opening);
                }
            }
        }
        return list;
    }

    public float computeRoomArea(Room room) {
        float area = 0.0f;
        if (room != null) {
            ArrayList<PointF> points = room.points;
            if (points != null && points.size() > 0) {
                int sum = 0;
                int j;
                // Shoelace sum over the polygon edges, closed by the last-to-first term. A 100 by
                // 100 square gives |sum| = 20000, so dividing by 20000 halves the sum and scales
                // it, giving area 1.00.
                for (j = 0; j < points.size() - 1; j++) {
                    PointF pointF1 = points.get(j);
                    PointF pointF2 = points.get(j + 1);
                    sum = (int) (((pointF1.x - pointF2.x) * (pointF1.y + pointF2.y)) + ((float) sum));
                }
                sum = (int) (((points.get(j).x - points.get(0).x) * (points.get(j).y + points.get(0).y)) + ((float) sum));
                // DecimalFormat "#.##" rounds to at most two decimals before arc segments are
                // added. The total is rounded again after that.
                area = Float.parseFloat(new DecimalFormat("#.##").format(Math.abs(((float) sum) / 20000.0f)));
                ArrayList<WallModel> wallList = room.realityWalls;
                if (wallList != null && wallList.size() > 0) {
                    float arcArea = 0.0f;
                    for (WallModel wallModel : wallList) {
                        if (wallModel.isArcwall == 1) {
                            // distance and stretchLength are divided by 1000 here, matching the
                            // scale of the polygon area.
                            arcArea += arcSegmentArea(wallModel.distance / 1000.0f, wallModel.stretchLength / 1000.0f);
                        }
                    }
                    if (arcArea > 0.0f) {
                        area = Float.parseFloat(new DecimalFormat("#.##").format(area + arcArea));
                    }
                }
            }
        }
        return area;
    }

    public void discardDimensions(ArrayList<StructureModel> dimensions) {
        for (StructureModel dimension : dimensions) {
            this.boxes.remove(dimension);
        }
    }

    public HashMap<String, Object> createTextModel(PointF point) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("flag", "1");
        TextLabel textLabel = new TextLabel();
        textLabel.calloutPoint = new PointF(point.x - 80.0f, point.y - 100.0f);
        textLabel.textPoint = new PointF(point.x - 80.0f, point.y - 250.0f);
        hashMap.put("textModel", textLabel);
        return hashMap;
    }

    /**
     * Net perimeter: arc walls count their arc length, straight walls subtract the width of
     * fixtures on them whose offGroundHeight is exactly 0. Walls 4000 and 3000 with one 900-wide
     * floor-level fixture give (7000 - 900) / 1000 = 6.1.
     */
    public float computeRoomNetLength(Room room) {
        float netLength = 0.0f;
        if (room != null) {
            ArrayList<WallModel> wallList = room.realityWalls;
            if (wallList != null && wallList.size() > 0) {
                for (WallModel wallModel : wallList) {
                    if (wallModel.isArcwall == 1) {
                        netLength += arcLength(wallModel.distance, wallModel.stretchLength);
                    } else {
                        netLength += wallModel.distance;
                        ArrayList<Opening> fixtures = findFixturesOnWall(wallModel);
                        if (fixtures != null && fixtures.size() > 0) {
                            for (int i1 = 0; i1 < fixtures.size(); i1++) {
                                if (fixtures.get(i1).offGroundHeight == 0.0f) {
                                    netLength -= fixtures.get(i1).width;
                                }
                            }
                        }
                    }
                }
            }
        }
        return netLength / 1000.0f;
    }

    /**
     * Same as the net length but with no openings subtracted.
     */
    public float computeRoomGrossLength(Room room) {
        float grossLength = 0.0f;
        if (room != null) {
            ArrayList<WallModel> wallList = room.realityWalls;
            if (wallList != null && wallList.size() > 0) {
                for (WallModel wallModel : wallList) {
                    grossLength = wallModel.isArcwall == 1 ? grossLength + arcLength(wallModel.distance, wallModel.stretchLength) : grossLength + wallModel.distance;
                }
            }
        }
        return grossLength / 1000.0f;
    }

    /**
     * Wall face area: height times length, minus opening areas on straight walls only. Height 2800
     * by 4000 with one 2000 by 900 opening gives (11,200,000 - 1,800,000) / 1,000,000 = 9.4.
     */
    public float computeRoomCost(Room room) {
        float cost = 0.0f;
        if (room != null) {
            ArrayList<WallModel> wallList = room.realityWalls;
            if (wallList != null && wallList.size() > 0) {
                for (WallModel wallModel : wallList) {
                    if (wallModel.isArcwall == 1) {
                        cost += wallModel.height * arcLength(wallModel.distance, wallModel.stretchLength);
                    } else {
                        cost += (wallModel.height * wallModel.distance) - computeWallArea(wallModel);
                    }
                }
            }
        }
        return cost / 1000000.0f;
    }

    /**
     * Openings grouped under the wall's name plus fixtures geometrically on it. equals() keeps an
     * opening from being counted twice, and fixtures are appended into the list groupsByName
     * returned. Type 1004 adds no area.
     */
    public float computeWallArea(WallModel wallModel) {
        float wallArea = 0.0f;
        ArrayList<Opening> openings = groupsByName(wallModel.name);
        ArrayList<Opening> fixtures = findFixturesOnWall(wallModel);
        for (Opening opening : fixtures) {
            if (!openings.contains(opening)) {
                openings.add(opening);
            }
        }
        for (int i1 = 0; i1 < openings.size(); i1++) {
            Opening opening = openings.get(i1);
            if (opening.openingType != 1004) {
                wallArea += opening.height * opening.width;
            }
        }
        return wallArea;
    }

    /**
     * Rebuilds rooms from the polygons formed by all corners and walls. Stale rooms are removed
     * before new ones are tested with containsModel.
     */
    public void rebuildRooms() {
        int i1;
        PlanBuilder builder = new PlanBuilder();
        for (i1 = 0; i1 < this.corners.size(); i1++) {
            CornerPoint cornerModel = this.corners.get(i1);
            builder.addPoint(new PointF(cornerModel.posX, cornerModel.posY));
        }
        for (i1 = 0; i1 < this.walls.size(); i1++) {
            WallModel wallModel = this.walls.get(i1);
            builder.addSegment(new PointF(wallModel.startCorner.posX, wallModel.startCorner.posY), new PointF(wallModel.endCorner.posX, wallModel.endCorner.posY));
        }
        builder.build();
        ArrayList<Room> roomList = new ArrayList<>();
        for (i1 = 0; i1 < this.rooms.size(); i1++) {
            boolean z1;
            Room room = this.rooms.get(i1);
            int j = 0;
            // z1 stays false when the room contains any detected polygon. It becomes true only
            // after every polygon has been checked without a match, marking the room as dropped.
            while (true) {
                if (j >= builder.polygons.size()) {
                    z1 = true;
                    break;
                }
                if (room.containsPolygon(builder.polygons.get(j))) {
                    z1 = false;
                    break;
                }
                j++;
            }
            if (z1) {
                roomList.add(room);
            }
        }
        // rooms that no longer match a detected polygon are dropped
        for (i1 = 0; i1 < roomList.size(); i1++) {
            this.rooms.remove(roomList.get(i1));
        }
        for (i1 = 0; i1 < builder.polygons.size(); i1++) {
            PointSet pointSet = builder.polygons.get(i1);
            PointF center = pointSet.getCenter();
            Room newRoom = new Room();
            newRoom.name = CommonUtils.generateUuid();
            newRoom.funcName = "房间";
            newRoom.labelX = center.x;
            newRoom.labelY = center.y;
            for (int j = 0; j < pointSet.points.size(); j++) {
                newRoom.points.add(pointSet.points.get(j));
            }
            newRoom.realityWalls = findWallsForPolygon(newRoom.points);
            // Only rooms added in this pass get the inherited name and the wall normalising and
            // merging. Rooms that were kept are left as they are.
            if (!containsModel(newRoom)) {
                this.rooms.add(newRoom);
                // keep the name and function of a dropped room this one was part of
                for (int k = 0; k < roomList.size(); k++) {
                    Room oldRoom = roomList.get(k);
                    if (oldRoom.isPartOf(newRoom)) {
                        newRoom.name = oldRoom.name;
                        newRoom.funcName = oldRoom.funcName;
                        break;
                    }
                }
                normalizeRoomWalls(newRoom);
                mergeWallSegment(newRoom);
            }
        }
    }

    /**
     * realityWalls is indexed by point index, so it must line up with room.points. Any exception,
     * such as an index out of range, is swallowed and leaves the updates made so far.
     */
    public void normalizeRoomWalls(Room room) {
        try {
            if (room.realityWalls == null) {
                room.realityWalls = findWallsForPolygon(room.points);
            }
            if (room == null || room.realityWalls == null || room.points == null) {
                return;
            }
            ArrayList<WallModel> walls = room.realityWalls;
            ArrayList<PointF> points = room.points;
            int pointCount = points.size();
            for (int i1 = 0; i1 < pointCount; i1++) {
                // prev/current/next are points i-1, i, i+1, and indexA/B/C are points i, i+1, i+2.
                // The two orientations test the turns at point i and at point i+1. With 4 points
                // and i = 3 they are 2,3,0 and 3,0,1.
                int prev = ((pointCount - 1) + i1) % pointCount;
                int current = (i1 + pointCount) % pointCount;
                int next = (i1 + pointCount + 1) % pointCount;
                int turnType1 = orientation(points.get(prev), points.get(current), points.get(next));
                int indexA = ((((i1 + 1) + pointCount) - 1) + pointCount) % pointCount;
                int indexB = (i1 + 1 + pointCount) % pointCount;
                int indexC = (((i1 + 1) + pointCount) + 1) % pointCount;
                int turnType2 = orientation(points.get(indexA), points.get(indexB), points.get(indexC));
                // two consecutive corners of turn type 2: a short middle wall passes its distance to the three walls
                if (turnType1 == 2 && turnType2 == 2) {
                    WallModel wallModel1 = walls.get(prev);
                    WallModel wallModel2 = walls.get(current);
                    WallModel wallModel3 = walls.get(next);
                    // Only a middle wall of 500 or less qualifies. The value goes into length, the
                    // field createRoomFromWall fills with wall thickness, not into distance.
                    if (wallModel2.distance <= 500.0f) {
                        float distance = wallModel2.distance;
                        wallModel3.length = distance;
                        wallModel2.length = distance;
                        wallModel1.length = distance;
                    }
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * A dimension's corners are dropped from the corner list only when no wall still uses them.
     * discardDimensions, in contrast, removes just the boxes.
     */
    public void removeDimensions(ArrayList<StructureModel> boxList) {
        for (StructureModel structureModel : boxList) {
            CornerPoint cornerModel1 = structureModel.startCorner;
            CornerPoint cornerModel2 = structureModel.endCorner;
            if (!isCornerOnWalls(this.walls, cornerModel1)) {
                removePointFrom(cornerModel1, this.corners);
            }
            if (!isCornerOnWalls(this.walls, cornerModel2)) {
                removePointFrom(cornerModel2, this.corners);
            }
            this.boxes.remove(structureModel);
        }
    }

    /**
     * Points 4 and 5 of a "门洞" opening form a pair; given one, the other is returned. Null when no
     * such opening has the point.
     */
    public PointF findDoorPartner(PointF point) {
        for (Opening opening : this.openings) {
            if (opening.openingName.equals("门洞")) {
                ArrayList<PointF> points = opening.points;
                if (points.get(4).equals(point)) {
                    return points.get(5);
                }
                if (points.get(5).equals(point)) {
                    return points.get(4);
                }
            }
        }
        return null;
    }

    /**
     * Last corner with that name wins. Every corner must have a non-null name.
     */
    public CornerPoint findCornerByName(String name) {
        for (int i1 = this.corners.size() - 1; i1 >= 0; i1--) {
            if (this.corners.get(i1).name.equals(name)) {
                return this.corners.get(i1);
            }
        }
        return null;
    }

    /**
     * First marker whose callout is within radius + 10 of the point, or whose touch bounds contain
     * it.
     */
    public TextLabel findTextModel(PointF point) {
        for (TextLabel item : this.markers) {
            if (GeometryUtil.distance(point, item.calloutPoint) <= item.radius + 10 || item.touchBounds().contains(point.x, point.y)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Looks only at walls held in rooms' realityWalls, not at the plan's wall list.
     */
    public boolean hasWallWithName(String name) {
        for (Room room : this.rooms) {
            if (room.realityWalls != null) {
                Iterator<WallModel> it = room.realityWalls.iterator();
                while (it.hasNext()) {
                    if (it.next().name.equals(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public ArrayList<WallModel> getWalls() {
        return this.walls;
    }

    public ArrayList<CornerPoint> getCorners() {
        return this.corners;
    }

    public ArrayList<Room> getRooms() {
        return this.rooms;
    }

    /**
     * Returns a new list without corners lying on the line through their neighbours, wrapping at
     * both ends. room.points is left unchanged.
     */
    public ArrayList<PointF> removeCollinearCorners(Room room) {
        ArrayList<PointF> points = room.points;
        ArrayList<PointF> list = new ArrayList<>();
        for (int i1 = 0; i1 < points.size(); i1++) {
            PointF current = points.get(i1);
            boolean z1 = GeometryUtil.isCollinear(i1 == 0 ? points.get(points.size() - 1) : points.get(i1 - 1), i1 == points.size() - 1 ? points.get(0) : points.get(i1 + 1), current);
            if (!z1) {
                list.add(current);
            }
        }
        return list;
    }

    /**
     * Removes only corners, never the wall itself from walls. While the wall is still listed, its
     * own ends count once, so ds or de below 2 means no other wall shares that corner.
     */
    public void removeWall(WallModel wall) {
        CornerPoint start = wall.startCorner;
        CornerPoint end = wall.endCorner;
        int ds = 0;
        int de = 0;
        for (WallModel model : this.walls) {
            if (isSamePoint(model.startCorner, start) || isSamePoint(model.endCorner, start)) {
                ds++;
            }
            if (isSamePoint(model.startCorner, end) || isSamePoint(model.endCorner, end)) {
                de++;
            }
            if (ds >= 2 && de >= 2) {
                break;
            }
        }
        LogUtil2.logDebug("remove", "oldcornersize:" + this.corners.size());
        if (ds < 2) {
            LogUtil2.logDebug("remove", "remove start corner---" + removePointFrom(wall.startCorner, this.corners));
        }
        if (de < 2) {
            LogUtil2.logDebug("remove", "remove end corner---" + removePointFrom(wall.endCorner, this.corners));
        }
        LogUtil2.logDebug("remove", "newcornersize:" + this.corners.size());
        LogUtil2.logDebug("remove", "newwallsize:" + this.walls.size());
    }

    /**
     * list must not be empty. Sorting is by distance from whatever element is first before the
     * sort.
     */
    public void sortCorners(ArrayList<CornerPoint> list) {
        CornerPoint point1 = list.get(0);
        Collections.sort(list, new CornerDistanceComparator(this, point1));
    }

    /**
     * Deep copy by Gson round trip. The static context is excluded by Gson, and the copy shares no
     * lists with this plan.
     */
    public FloorPlan copy() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return gson.fromJson(json, FloorPlan.class);
    }

    public boolean isInvalidWall(WallModel wallModel) {
        // A corner at exactly (0, 0) counts as invalid, as does a distance of zero or less. The
        // null checks run before toPointF.
        return wallModel.startCorner == null || wallModel.startCorner.toPointF().equals(new PointF(0.0f, 0.0f)) || wallModel.endCorner == null || wallModel.endCorner.toPointF().equals(new PointF(0.0f, 0.0f)) || wallModel.distance <= 0.0f;
    }

    /**
     * nameList, cornerList, lines and settings are not cleared.
     */
    public void clearAll() {
        if (this.corners != null) {
            this.corners.clear();
        }
        if (this.walls != null) {
            this.walls.clear();
        }
        if (this.openings != null) {
            this.openings.clear();
        }
        if (this.rooms != null) {
            this.rooms.clear();
        }
        if (this.boxes != null) {
            this.boxes.clear();
        }
        if (this.markers != null) {
            this.markers.clear();
        }
    }

    public boolean createRoomFromWall(WallModel target) {
        ArrayList<WallModel> walls = getWalls();
        if (walls == null || walls.size() == 0) {
            return false;
        }
        try {
            ArrayList<Room> rooms = getRooms();
            Room foundRoom = null;
            // the last room holding the target wall is used
            for (Room room : rooms) {
                if (room.realityWalls != null) {
                    Iterator<WallModel> it = room.realityWalls.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (target.name.equals(it.next().name)) {
                                foundRoom = room;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            if (foundRoom == null) {
                return false;
            }
            int size = walls.size();
            ArrayList<WallModel> processed = new ArrayList<>();
            // Ends within 1 in x make the wall vertical and the y axis is compared, otherwise x.
            // top and bottom start as the target's lower and higher ends on that axis.
            boolean vertical = Math.abs(target.startCorner.posX - target.endCorner.posX) <= 1.0f;
            CornerPoint top = vertical ? (target.startCorner.posY < target.endCorner.posY ? target.startCorner : target.endCorner)
                    : (target.startCorner.posX < target.endCorner.posX ? target.startCorner : target.endCorner);
            CornerPoint bottom = vertical ? (target.startCorner.posY > target.endCorner.posY ? target.startCorner : target.endCorner)
                    : (target.startCorner.posX > target.endCorner.posX ? target.startCorner : target.endCorner);
            // A neighbour is any other straight wall that crosses the target and shares an end
            // with it within the closeness test. top and bottom grow to the farthest neighbour
            // ends, so the merged wall spans them all.
            for (int i = 0; i < size; i++) {
                WallModel neighbour = walls.get((i + size) % size);
                if (neighbour.isArcwall == 1 || neighbour.name.equals(target.name) || processed.contains(neighbour)) {
                    continue;
                }
                PointF p1 = target.startCorner.toPointF();
                PointF p2 = target.endCorner.toPointF();
                PointF p3 = neighbour.startCorner.toPointF();
                PointF p4 = neighbour.endCorner.toPointF();
                if (GeometryUtil.segmentsIntersect(p1, p2, p3, p4)
                        && (GeometryUtil.arePointsClose(p1, p3) || GeometryUtil.arePointsClose(p1, p4)
                        || GeometryUtil.arePointsClose(p2, p3) || GeometryUtil.arePointsClose(p2, p4))) {
                    processed.add(neighbour);
                    if (vertical) {
                        if (neighbour.startCorner.posY < top.posY) {
                            top = neighbour.startCorner;
                        }
                        if (neighbour.endCorner.posY < top.posY) {
                            top = neighbour.endCorner;
                        }
                        if (neighbour.startCorner.posY > bottom.posY) {
                            bottom = neighbour.startCorner;
                        }
                        if (neighbour.endCorner.posY > bottom.posY) {
                            bottom = neighbour.endCorner;
                        }
                    } else {
                        if (neighbour.startCorner.posX < top.posX) {
                            top = neighbour.startCorner;
                        }
                        if (neighbour.endCorner.posX < top.posX) {
                            top = neighbour.endCorner;
                        }
                        if (neighbour.startCorner.posX > bottom.posX) {
                            bottom = neighbour.startCorner;
                        }
                        if (neighbour.endCorner.posX > bottom.posX) {
                            bottom = neighbour.endCorner;
                        }
                    }
                }
            }
            processed.add(target);
            // Corners of every merged wall are removed first, then top and bottom are added back.
            // Reversing this order would drop the ends of the new wall.
            for (WallModel wm : processed) {
                removeWall2(wm);
                removePointFrom(wm.startCorner, getCorners());
                removePointFrom(wm.endCorner, getCorners());
            }
            WallModel merged = new WallModel();
            merged.name = CommonUtils.generateUuid();
            merged.length = MeasureConfig.wallThickness;
            merged.height = MeasureConfig.ceilingHeight;
            // The straight distance between the two extreme corners is multiplied by 10 to get
            // distance.
            merged.distance = GeometryUtil.distance(top.toPointF(), bottom.toPointF()) * 10.0f;
            merged.isArcwall = 0;
            merged.startCorner = top;
            merged.startCornerName = top.name;
            merged.endCorner = bottom;
            merged.stopCornerName = bottom.name;
            addWall(merged);
            addPoint(top);
            addPoint(bottom);
            foundRoom.points.clear();
            replaceWallReference(processed, merged);
            rebuildRooms();
            // An exception returns false without undoing walls or corners already removed.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts walls with either end at the point, so a wall whose two ends both match counts once.
     */
    public int countWallsAt(CornerPoint point) {
        int count = 0;
        for (int i = 0; i < this.walls.size(); i++) {
            WallModel wall = this.walls.get(i);
            if (isSamePoint(wall.startCorner, point) || isSamePoint(wall.endCorner, point)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only boxes of type 2003. referWall1 and referWall2 must be non-null, referWall3 may be null,
     * and each box is added at most once.
     */
    public ArrayList<StructureModel> findDimensions(String wallName) {
        ArrayList<StructureModel> dims = new ArrayList<>();
        for (int i = 0; i < this.boxes.size(); i++) {
            StructureModel box = this.boxes.get(i);
            if (box.boxesType == 2003) {
                if (wallName.equals(box.referWall1.name)) {
                    dims.add(box);
                } else if (wallName.equals(box.referWall2.name)) {
                    dims.add(box);
                } else if (box.referWall3 != null && wallName.equals(box.referWall3.name)) {
                    dims.add(box);
                }
            }
        }
        return dims;
    }

    public ArrayList<Opening> getFixtures() {
        return this.openings;
    }

    /**
     * Angle in degrees from start to end, in (-180, 180]. A start of (0, 0) and an end of (0, 10)
     * give 90.
     */
    public float getLineAngle(Opening opening) {
        float dx = opening.endCorner.posX - opening.startCorner.posX;
        return (float) ((Math.atan2(opening.endCorner.posY - opening.startCorner.posY, dx) * 180.0d) / Math.PI);
    }
}
