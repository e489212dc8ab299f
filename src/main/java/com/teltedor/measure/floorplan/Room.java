/*
 * Holds one room outline as an ordered point list, plus its walls, label position, measurements
 * and an optional opening. Adjacency queries run on the walls field: wallsTouching finds walls
 * with an end at a point, findPrevWall and findNextWall pick a neighbour from it, and findTriples
 * combines them to find three consecutive walls turning the same way. Point helpers compare rooms
 * and point sets by membership, and toJSON, the JSON constructor and copy move rooms in and out of
 * storage. No constructor sets walls, so it must be assigned before any wall query runs.
 */
package com.teltedor.measure.floorplan;

import android.graphics.RectF;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.PointSet;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间类
 */
public class Room implements Serializable {
    /**
     * 功能名称
     */
    public String funcName;
    /**
     * 房间名称
     */
    public String name;
    /**
     * 房间点集合
     */
    public ArrayList<PointF> points;
    /**
     * 房间一包含的墙体字典集合
     */
    public ArrayList<WallModel> walls;
    public Opening opening;
    /**
     * 标注点
     */
    public PointF center;
    /**
     * 房间面积
     */
    public float area;
    /**
     * 房间周长
     */
    public float perimeter;
    /**
     * 真实的墙体， 针对独立成环的房间
     */
    public ArrayList<WallModel> realityWalls;
    public float floorHeight;
    public float ceilingHeight;
    public float thickness;
    public RectF bounds;
    /**
     * 锚点
     */
    public PointF anchor;
    public ArrayList<PointF> extraPoints;
    public RectF textBounds;
    /** 标注位置 */
    public float labelX, labelY;

    /**
     * Only labels, names, points and realityWalls get values; walls, bounds, center and the
     * measurement fields stay null or 0.
     */
    public Room() {
        labelX = 0.0f;
        labelY = 0.0f;
        name = "";
        funcName = "";
        points = new ArrayList<PointF>();
        realityWalls = new ArrayList<WallModel>();
    }

    public Room(String jsonString, ArrayList<WallModel> walls) {
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
            // labelX and labelY become NaN when missing, since optDouble returns NaN for an absent
            // key.
            this.labelX = (float) json.optDouble("labelX");
            this.labelY = (float) json.optDouble("labelY");
            this.name = json.optString("name");
            this.funcName = json.optString("funcName");
            // getJSONArray throws when "points" is missing. In that case labelX, labelY, name and
            // funcName are already set, and points is left empty.
            JSONArray jsonarray = json.getJSONArray("points");
            this.points = new ArrayList<PointF>();
            if (jsonarray != null)
                for (int i = 0; i < jsonarray.length(); i++) {
                    points.add(CommonUtils.parsePointF(jsonarray.get(i)
                            .toString()));
                }
            // throws when "realityWalls" is missing; the walls themselves are not read
            json.getJSONArray("realityWalls");
            this.realityWalls = null;
        } catch (JSONException e) {
            e.printStackTrace();
            // points is still null only when parsing failed before the list was created, such as
            // on a malformed string or a missing points key.
            if (this.points == null)
                this.points = new ArrayList<PointF>();
        }
    }

    /**
     * Linear scan using PointF.equals; returns the first matching index, or -1 when nothing
     * matches or points is empty.
     */
    public int indexOfPoint(PointF point) {
        int index = -1;
        for (int i = 0; i < points.size(); i++) {
            PointF rawPoint = points.get(i);
            if (point.equals(rawPoint)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Takes the first wall in walls order, other than one with wall's own name, that has an end at
     * wall's start corner, or returns null. When more than two walls meet at that corner, the
     * result depends on list order.
     */
    public WallModel findPrevWall(WallModel wall) {
        ArrayList<WallModel> adjacentWallList = this
                .wallsTouching(wall.startCorner.toPointF());
        WallModel prev = null;
        if (adjacentWallList != null)
            for (WallModel wallModel : adjacentWallList) {
                if (wallModel.name.equals(wall.name))
                    continue;
                prev = wallModel;
                break;
            }
        return prev;
    }

    /**
     * 依据名称查找墙体
     *
     * @param name
     * @return
     */
    public WallModel findWallByName(String name) {
        // Returns the first wall with an equal name, or null.
        WallModel result = null;
        for (Iterator<WallModel> iterator = walls.iterator(); iterator
                .hasNext(); ) {
            WallModel wallModel = iterator.next();
            if (wallModel.name.equals(name)) {
                result = wallModel;
                break;
            }
        }
        return result;
    }

    /**
     * 查找相邻的三面墙
     *
     * @return
     */
    public ArrayList<ArrayList<String>> findTriples() {
        // x1 is the cross product of (50, 0) and (0, -50), which is -2500, so it only fixes a
        // sign: x2 * x1 < 0 holds exactly when x2 > 0.
        float tolerance = 50;
        ArrayList<ArrayList<String>> triples = new ArrayList<ArrayList<String>>();
        Vector2D o = new Vector2D(tolerance, 0);
        Vector2D p = new Vector2D(0, -tolerance);
        float x1 = o.x * p.y - o.y * p.x;
        for (WallModel wallModel : walls) {
            WallModel prev = findPrevWall(wallModel);
            WallModel next = findNextWall(wallModel);
            if (prev == null || next == null)
                continue;
            // angle holds a distance: from prev's end corner to its projection on the line through
            // next's two corners.
            float angle = GeometryUtil
                    .distance(GeometryUtil
                                    .projectPointOntoLine(prev.endCorner.toPointF(),
                                            next.startCorner.toPointF(),
                                            next.endCorner.toPointF()),
                            prev.endCorner.toPointF());
            Vector2D xx = new Vector2D(prev.endCorner.posX
                    - prev.startCorner.posX, prev.endCorner.posY
                    - prev.startCorner.posY);
            Vector2D yy = new Vector2D(wallModel.endCorner.posX
                    - wallModel.startCorner.posX, wallModel.endCorner.posY
                    - wallModel.startCorner.posY);
            Vector2D ww = new Vector2D(next.endCorner.posX
                    - next.startCorner.posX, next.endCorner.posY
                    - next.startCorner.posY);
            // x2 and x3 are 2D cross products of consecutive wall directions, and both must be
            // positive, so prev to wall and wall to next turn the same way. Example: prev
            // (0,0)-(100,0) and wall (100,0)-(100,100) give 100*100 - 0*0 = 10000.
            float x2 = xx.x * yy.y - xx.y * yy.x;
            float x3 = yy.x * ww.y - yy.y * ww.x;
            // The distance bound grows with the two outer walls: lengths 300 and 200 allow 30 + 20
            // + 2 = 52. Each qualifying wall adds one [prev, wall, next] name triple, so a wall
            // can appear in several triples.
            if (x2 * x1 < 0 && x3 * x1 < 0
                    && angle <= prev.length / 10.f + next.length / 10.f + 2.0f) {
                ArrayList<String> triple = new ArrayList<String>();
                triple.add(prev.name);
                triple.add(wallModel.name);
                triple.add(next.name);
                triples.add(triple);
            }
        }
        return triples;
    }

    /**
     * Mirror of findPrevWall, looking at walls that touch wall's end corner.
     */
    public WallModel findNextWall(WallModel wall) {
        ArrayList<WallModel> adjacentWallList = this
                .wallsTouching(wall.endCorner.toPointF());
        WallModel next = null;
        if (adjacentWallList != null)
            for (WallModel wallModel : adjacentWallList) {
                if (wallModel.name.equals(wall.name))
                    continue;
                next = wallModel;
                break;
            }
        return next;
    }

    /**
     * Checks both ends with GeometryUtil.isSamePoint; never returns null, and an empty list means
     * no wall ends at p.
     */
    public ArrayList<WallModel> wallsTouching(PointF p) {
        ArrayList<WallModel> touching = new ArrayList<WallModel>();

        for (WallModel wall : walls) {
            if (GeometryUtil
                    .isSamePoint(wall.startCorner.toPointF(), p)
                    || GeometryUtil
                    .isSamePoint(wall.endCorner.toPointF(), p))
                touching.add(wall);
        }

        return touching;
    }

    /**
     * True when this room has no more points than room and each of its points appears in room; an
     * empty room is part of any room. Only membership is checked, so point order does not matter.
     */
    public boolean isPartOf(Room room) {
        boolean result = false;
        if (points.size() > room.points.size())
            return result;
        for (int i = 0; i < points.size(); i++) {
            if (room.indexOfPoint(points.get(i)) == -1)
                return result;
        }

        return true;
    }

    /**
     * Serializes the walls argument, not the field, under realityWalls, each with the given nType;
     * a null argument writes an empty string. Returns null if a put fails.
     */
    public JSONObject toJSON(ArrayList<WallModel> walls, int nType) {
        JSONObject json = new JSONObject();
        try {
            json.put("labelX", this.labelX);
            json.put("labelY", this.labelY);
            json.put("name", this.name);
            json.put("funcName", this.funcName);
            JSONArray jsonarray = new JSONArray();
            if (points != null) {
                for (PointF pointModel : points)
                    jsonarray.put(CommonUtils.pointToJson(pointModel));
                json.put("points", jsonarray);
            } else
                json.put("points", "");

            JSONArray wallJsonArray = new JSONArray();
            if (walls != null) {
                for (Iterator<WallModel> iterator = walls.iterator(); iterator
                        .hasNext(); ) {
                    WallModel wall = iterator.next();
                    JSONObject wallJson = wall.toJson(nType);
                    wallJsonArray.put(wallJson);
                }
                json.put("realityWalls", wallJsonArray);
            } else
                json.put("realityWalls", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * The opposite direction of isPartOf, without the size check: true when every point of room
     * appears here, and true for a room with no points.
     */
    public boolean containsAllPoints(Room room) {
        for (int i = 0; i < room.points.size(); i++) {
            PointF point = room.points.get(i);
            if (indexOfPoint(point) == -1)
                return false;
        }

        return true;
    }

    /**
     * Equal counts plus membership of each point; duplicates are not matched one to one, so [A, A]
     * against vertices {A, B} returns true.
     */
    public boolean samePoints(PointSet pointSet) {
        boolean result = false;
        if (points.size() == pointSet.vertices.size()) {
            for (int i = 0; i < points.size(); i++) {
                PointF point = points.get(i);
                if (pointSet.indexOfVertex(point) == -1)
                    return false;
            }
            return true;
        }
        return result;
    }

    /**
     * 复制房间对象
     *
     * @return
     */
    public Room copy() {
        // Starts from new Room(), so a null points or realityWalls in the source becomes an empty
        // list in the copy, while a null walls stays null.
        Room room = new Room();
        room.labelX = labelX;
        room.labelY = labelY;
        room.name = name;
        room.funcName = funcName;
        if (bounds != null)
            room.bounds = CommonUtils.copyRect(bounds);

        if (points != null) {
            room.points = new ArrayList<PointF>();
            for (int i = 0; i < points.size(); i++) {
                room.points.add(CommonUtils.copyPoint(points.get(i)));
            }
        }
        if (realityWalls != null) {
            room.realityWalls = new ArrayList<WallModel>();
            // Null entries are skipped, so the copied list can be shorter than the source.
            for (int i = 0; i < realityWalls.size(); i++) {
                WallModel wall = realityWalls.get(i);
                if (wall != null)
                    room.realityWalls.add(wall.copy());
            }
        }
        if (walls != null) {
            room.walls = new ArrayList<WallModel>();
            for (int i = 0; i < walls.size(); i++) {
                WallModel wall = walls.get(i);
                if (wall != null)
                    room.walls.add(wall.copy());
            }
        }
        room.area = area;
        room.perimeter = perimeter;
        room.floorHeight = floorHeight;
        room.ceilingHeight = ceilingHeight;
        room.thickness = thickness;
        room.center = CommonUtils.copyPoint(center);
        room.anchor = CommonUtils.copyPoint(anchor);
        if (extraPoints != null) {
            room.extraPoints = new ArrayList<PointF>();
            for (int i = 0; i < extraPoints.size(); i++) {
                room.extraPoints.add(CommonUtils
                        .copyPoint(extraPoints.get(i)));
            }
        }
        if (textBounds != null)
            room.textBounds = CommonUtils.copyRect(textBounds);
        // The opening is deep-copied through Opening.copy.
        if (opening != null)
            room.opening = opening.copy();
        return room;
    }

    /**
     * Equality by name only, as in Opening.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (!(obj instanceof Room))
            return false;
        Room room = (Room) obj;
        return room.name.equals(this.name);
    }
}
