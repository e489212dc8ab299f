package com.teltedor.measure.floorplan;

import android.content.Context;
import android.text.TextUtils;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平面户型数据
 */
public class FloorPlan implements Serializable
{

    private ArrayList<WallModel> walls;

    private ArrayList<Room> rooms;

    public ArrayList<String> labels;

    public ArrayList<CornerPoint> cornerItems;

    private ArrayList<CornerPoint> corners;

    private Settings2 settings;   //设置

    private ArrayList<Opening> openings;

    private ArrayList<StructureModel> boxes;

    private ArrayList<TextLabel> markers;

    public ArrayList<BoxModel> boxModels;

    private static Context context=MeasureApi.mContext;




    /**
     * 查找墙所在房间
     *
     * @param wall 墙
     *
     */
    public Room findRoomByWall(WallModel wall)
    {
        if (wall != null)
        {
            PointF a = new PointF(wall.startCorner.posX, wall.startCorner.posY);
            PointF b = new PointF(wall.endCorner.posX, wall.endCorner.posY);
            for (int i = 0; i < rooms.size(); i++)
            {
                ArrayList<PointF> points = rooms.get(i).points;
                // A room matches when its point list contains both wall end coordinates, compared
                // with PointF.equals. The first such room in list order wins.
                if (points.contains(a) && points.contains(b))
                {
                    return rooms.get(i);
                }
            }
        }
        return null;
    }
    /**
     * 查找墙
     *
     * @param wallname 墙名

     */
    public WallModel findWallByName(String wallname)
    {
        for (int i = 0; i < walls.size(); i++)
        {
            // A null or empty name always returns null. Wall names are expected to be non-null.
            if (!TextUtils.isEmpty(wallname) && walls.get(i).name.equals(wallname))
            {
                return walls.get(i);
            }
        }
        return null;
    }



    /**
     * 获取房间点顺序,------包含弧墙内部曲线的点
     *
     * @param room 房间
     */
    public ArrayList<PointF> getRoomOutline(Room room)
    {
        ArrayList<PointF> arrayList;
        // Wall i is paired with room.points[i], so points must hold at least as many entries as
        // realityWalls. The extra point for an arc wall goes after that wall's start point.
        if (room.realityWalls == null || room.realityWalls.size() == 0)
        {
            arrayList = room.points;
        } else
        {
            arrayList = new ArrayList<>();
            boolean arcFlag = false;
            for (int i = 0; i < room.realityWalls.size(); i++)
            {
                WallModel wall = room.realityWalls.get(i);
                if (wall == null)
                {
                    // A single null wall makes the whole outline fall back to the plain corner
                    // list.
                    return room.points;
                }
                if (wall.isArcwall == 1 && wall.arcControlPoint != null)
                {
                    arrayList.add(room.points.get(i));
                    // The added point is halfway between the chord midpoint and the control point,
                    // i.e. (start + 2·control + end) / 4. Example: start (0,0), end (100,0),
                    // control (50,40) gives chord midpoint (50,0) and added point (50,20).
                    float x = (((wall.startCorner.posX + wall.endCorner.posX) / 2f) + wall.arcControlPoint.x) / 2f;
                    float y = (wall.startCorner.posY + wall.endCorner.posY) / 2f;
                    y = (wall.arcControlPoint.y + y) / 2f;
                    arrayList.add(new PointF(x, y));
                    arcFlag = true;
                } else
                {
                    arrayList.add(room.points.get(i));
                }
            }
            if (arcFlag)
            {
                LogUtil2.logDebug("arcWall_points", arrayList.toString());
                return arrayList;
            }
            // With no usable arc wall, the room's own points list is returned, not the built copy,
            // so callers that change it change the room.
            return room.points;
        }
        return arrayList;
    }




    /**
     * 检查墙上弧墙拆分节点
     *
     * @param point 鼠标当前的点
     */
    public HashMap<String, Objects> probeArcWall(PointF point) {
        HashMap hashMap = new HashMap<>();
        hashMap.put("type", "0");
        if (corners.size() < 3) {
            //户型点少于3个时不处理
            return hashMap;
        }
        ArrayList<ArrayList> pointLists = new ArrayList<>();
        PointF refPoint = new PointF(0, 0);  //参考点：无房间时为第一个点，有房间时为只连一面墙的房间点
        // With no rooms, the first corner is the reference, and a probe exactly on it is ignored.
        if (rooms.size() < 1) {
            refPoint = new PointF(corners.get(0).posX, corners.get(0).posY);
            if (point.equals(refPoint)) {
                //与空户型的第一个点重合，不进行处理
                return hashMap;
            }
        } else {
            for (int i = 0; i < corners.size(); i++) {
                CornerPoint corner = corners.get(i);
                // There is no break, so the last type-3 corner that has exactly one wall becomes
                // the reference.
                if (corners.get(i).type == 3 && countWallsAt(corner) == 1) {
                    refPoint = new PointF(corners.get(i).posX, corners.get(i).posY);
                }
            }
        }
        // (0,0) serves as the "no reference point" marker, so a real corner at the origin is also
        // treated as not found. Only this early return also sets an empty "pointLists".
        if (refPoint.equals(0, 0)) {
            //未寻找到参考点
            hashMap.put("pointLists", pointLists);
            return hashMap;
        }
        HashMap hashMap1 = findRoutePoints(refPoint, point);
        if (!"1".equals(hashMap1.get("type").toString())) {
            //点位置不合适，不可拆弧墙
            return hashMap;
        }
        hashMap.put("type", "1");
        ArrayList<PointF> points1 = (ArrayList<PointF>) hashMap1.get("refPoints");
        ArrayList<PointF> points2 = (ArrayList<PointF>) hashMap1.get("refPoints1");
        if (points1 != null && points1.size() > 0) {
            pointLists.add((ArrayList) hashMap1.get("refPoints"));
        }
        if (points2 != null && points2.size() > 0) {
            pointLists.add((ArrayList) hashMap1.get("refPoints1"));
        }
        hashMap.put("pointLists", pointLists);

        return hashMap;
    }


    /**
     * 创建弧墙：点靠近普通墙时在该墙上创建，否则在点附近单独创建
     *
     * @param point    点
     * @param dragFlag 未使用
     */
    public HashMap createArcWall(PointF point, int dragFlag) {
        HashMap hashMap = new HashMap();
        float arcwallWidth = ScreenUtil.doubleDimension(50, MeasureApi.mContext); //弧墙长度
        float arcWallInnerSpan = ScreenUtil.doubleDimension(20, MeasureApi.mContext); //弧墙内弯距离
        // This shifts the caller's PointF in place by (-100, -80). The caller sees the moved point
        // after the call.
        point.x = point.x - 100;  // 横向偏移量
        point.y = point.y - 80;  //纵向偏移量
        WallModel wallModel = findWallWithinDistance(point, 30, walls, false);
        WallModel arcWallModel = new WallModel();
        // A nearby arc wall is treated like no wall, so arc walls are never built on other arc
        // walls.
        if (wallModel == null || wallModel.isArcwall == 1) {
            //非墙上建弧墙
            LogUtil2.logDebug("DrawMode", wallModel != null ? "colseWall name" + wallModel.name : "");
            PointF point1 = new PointF(point.x - arcwallWidth / 2, point.y);
            PointF point2 = new PointF(point.x + arcwallWidth / 2, point.y);
            PointF point3 = new PointF(point.x, point.y - arcWallInnerSpan);
            arcWallModel.startCorner = new CornerPoint(point1.x, point1.y);
            arcWallModel.endCorner = new CornerPoint(point2.x, point2.y);
            arcWallModel.arcControlPoint = point3;
            arcWallModel.isArcwall = 1;
            hashMap.put("arcWall", arcWallModel);  //弧墙上各个点
            hashMap.put("flag", "0");  //选点类型 0 普通，1 墙上建弧墙
        } else {
            //在墙上创建弧墙
            CornerPoint cornerPoint1 = wallModel.startCorner;
            CornerPoint cornerPoint2 = wallModel.endCorner;
            PointF wallPoint1 = new PointF(cornerPoint1.posX, cornerPoint1.posY);
            PointF wallPoint2 = new PointF(cornerPoint2.posX, cornerPoint2.posY);
            PointF verticalPoint = GeometryUtil.getPerpendicularFoot(point, wallPoint1, wallPoint2);
            LogUtil2.logDebug("arcWall", "vertical = " + verticalPoint.toString());
            // A perpendicular foot of exactly (0,0) is taken as "no foot", and the arc wall is
            // then placed freely around the point.
            if (verticalPoint.equals(0, 0)) {
                PointF point1 = new PointF(point.x - arcwallWidth / 2, point.y);
                PointF point2 = new PointF(point.x + arcwallWidth / 2, point.y);
                PointF point3 = new PointF(point.x, point.y - arcWallInnerSpan);
                arcWallModel = new WallModel();
                arcWallModel.startCorner = new CornerPoint(point1.x, point1.y);
                arcWallModel.endCorner = new CornerPoint(point2.x, point2.y);
                arcWallModel.arcControlPoint = point3;
                arcWallModel.isArcwall = 1;
                hashMap.put("arcWall", arcWallModel);  //弧墙上各个点
                hashMap.put("flag", "0");  //选点类型 0 普通，1 墙上建弧墙
            } else {
                float distance = GeometryUtil.distance(wallPoint1, wallPoint2);
                // The arc length is capped at 80% of the wall. Example: a wall 50 long gives an
                // arc wall 40 long.
                if (arcwallWidth > distance * 0.8) {
                    arcwallWidth = (float) (distance * 0.8);  //不超出墙长的0.8
                }
                PointF point1 = new PointF(0, 0);
                PointF point2 = new PointF(0, 0);
                boolean adaptive = true;
                if (GeometryUtil.distance(wallPoint1, verticalPoint) < arcwallWidth / 2) {
                    //垂足距墙端点太近，从端点起取弧墙
                    Vector2D vector = new Vector2D((wallPoint2.x - wallPoint1.x), (wallPoint2.y - wallPoint1.y)).normalize().scale(arcwallWidth);
                    point1 = wallPoint1;
                    point2 = new PointF(wallPoint1.x + vector.x, wallPoint1.y + vector.y);


                    adaptive = false;
                }
                // When the foot is near both ends (short wall), this branch runs last and wins, so
                // the arc is anchored at the end corner.
                if (GeometryUtil.distance(wallPoint2, verticalPoint) < arcwallWidth / 2) {
                    //垂足距墙端点太近，从端点起取弧墙
                    Vector2D vector = new Vector2D((wallPoint1.x - wallPoint2.x), (wallPoint1.y - wallPoint2.y)).normalize().scale(arcwallWidth);
                    point1 = new PointF(wallPoint2.x + vector.x, wallPoint2.y + vector.y);

                    point2 = wallPoint2;
                    adaptive = false;
                }
                if (adaptive) {
                    //弧墙两端点取在垂足两侧各半个弧墙长度处
                    Vector2D vector = new Vector2D((wallPoint1.x - verticalPoint.x), (wallPoint1.y - verticalPoint.y)).normalize().scale(arcwallWidth / 2);
                    point1 = new PointF(verticalPoint.x + vector.x, verticalPoint.y + vector.y);
                    Vector2D vector2 = new Vector2D((wallPoint2.x - verticalPoint.x), (wallPoint2.y - verticalPoint.y)).normalize().scale(arcwallWidth / 2);
                    point2 = new PointF(verticalPoint.x + vector2.x, verticalPoint.y + vector2.y);
                }
                ArrayList<Room> arrayList = findRoomsContainingWall(wallModel);  //墙关联的房间

                //渐近线取在离墙端点较近的一端，落在房间内时翻向另一侧
                PointF point3 = new PointF((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
                float distance1 = GeometryUtil.distance(wallPoint1, point3);
                float distance2 = GeometryUtil.distance(wallPoint2, point3);
                Vector2D vector1 = new Vector2D(point2.x - point1.x, point2.y - point1.y);
                Vector2D vector2 = new Vector2D(point1.x - point2.x, point1.y - point2.y);
                // The asymptote is drawn toward whichever wall end is nearer the arc's midpoint.
                // It is offset 10 units perpendicular to the arc chord.
                if (distance1 > distance2) {
                    Vector2D vector = vector2.rotate(90).normalize().scale(10);
                    arcWallModel.asymptotePoint1 = new PointF(point2.x + vector.x, point2.y + vector.y);
                    arcWallModel.asymptotePoint2 = new PointF(wallPoint2.x + vector.x, wallPoint2.y + vector.y);
                    HashMap hashMap1 = findRoomContaining(arcWallModel.asymptotePoint1, arrayList);
                    // "type" is "0" only when the point is outside every room that contains the
                    // wall. Any other value means inside, so the offset flips to the other side.
                    if (!"0".equals(hashMap1.get("type"))) {
                        //落在墙所在房间内，翻向另一侧
                        vector = vector.opposite(vector);
                        arcWallModel.asymptotePoint1 = new PointF(point2.x + vector.x, point2.y + vector.y);
                        arcWallModel.asymptotePoint2 = new PointF(wallPoint2.x + vector.x, wallPoint2.y + vector.y);
                    }
                    // The two points coincide when the arc is anchored at this wall end, which
                    // would give a zero-length asymptote, so the opposite end is used instead.
                    if (arcWallModel.asymptotePoint1.equals(arcWallModel.asymptotePoint2)) {
                        //两点重合时改用弧墙另一端
                        vector = vector1.rotateBack(90).normalize().scale(10);
                        arcWallModel.asymptotePoint1 = new PointF(point1.x + vector.x, point1.y + vector.y);
                        arcWallModel.asymptotePoint2 = new PointF(wallPoint1.x + vector.x, wallPoint1.y + vector.y);
                        hashMap1 = findRoomContaining(arcWallModel.asymptotePoint1, arrayList);
                        if (!"0".equals(hashMap1.get("type"))) {
                            //落在墙所在房间内，翻向另一侧
                            vector = vector.opposite(vector);
                            arcWallModel.asymptotePoint1 = new PointF(point1.x + vector.x, point1.y + vector.y);
                            arcWallModel.asymptotePoint2 = new PointF(wallPoint1.x + vector.x, wallPoint1.y + vector.y);
                        }
                    }
                } else {
                    Vector2D vector = vector1.rotateBack(90).normalize().scale(10);
                    arcWallModel.asymptotePoint1 = new PointF(point1.x + vector.x, point1.y + vector.y);
                    arcWallModel.asymptotePoint2 = new PointF(wallPoint1.x + vector.x, wallPoint1.y + vector.y);
                    HashMap hashMap1 = findRoomContaining(arcWallModel.asymptotePoint1, arrayList);
                    if (!"0".equals(hashMap1.get("type"))) {
                        //落在墙所在房间内，翻向另一侧
                        vector = vector.opposite(vector);
                        arcWallModel.asymptotePoint1 = new PointF(point1.x + vector.x, point1.y + vector.y);
                        arcWallModel.asymptotePoint2 = new PointF(wallPoint1.x + vector.x, wallPoint1.y + vector.y);
                    }
                    if (arcWallModel.asymptotePoint1.equals(arcWallModel.asymptotePoint2)) {
                        //两点重合时改用弧墙另一端
                        vector = vector2.rotate(90).normalize().scale(10);
                        arcWallModel.asymptotePoint1 = new PointF(point2.x + vector.x, point2.y + vector.y);
                        arcWallModel.asymptotePoint2 = new PointF(wallPoint2.x + vector.x, wallPoint2.y + vector.y);
                        hashMap1 = findRoomContaining(arcWallModel.asymptotePoint1, arrayList);
                        if (!"0".equals(hashMap1.get("type"))) {
                            //落在墙所在房间内，翻向另一侧
                            vector = vector.opposite(vector);
                            arcWallModel.asymptotePoint1 = new PointF(point2.x + vector.x, point2.y + vector.y);
                            arcWallModel.asymptotePoint2 = new PointF(wallPoint2.x + vector.x, wallPoint2.y + vector.y);
                        }
                    }
                }

                //弧墙控制点在两端点连线中点的垂线上，取不在墙所在房间内的一侧

                Vector2D vector22 = vector1.rotate(90).normalize();  //垂线方向
                PointF wallCenterPoint = new PointF((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);  //wall中心点
                // A probe 5 units along the chord normal decides which side is outside the rooms.
                // The control point is then put arcWallInnerSpan away on that side.
                PointF wallCenterPoint2 = new PointF(wallCenterPoint.x + vector22.scale(5).x, wallCenterPoint.y + vector22.scale(5).y);  //用于判断方向的点
                Vector2D vector23 = vector22.scale(arcWallInnerSpan);
                PointF wallCenterPoint3 = new PointF(wallCenterPoint.x + vector23.x, wallCenterPoint.y + vector23.y);  //弧墙的控制点
                if (!"0".equals(findRoomContaining(wallCenterPoint2, arrayList).get("type"))) {
                    //落在墙所在房间内，翻向另一侧
                    vector23 = vector23.opposite(vector23);
                    wallCenterPoint3 = new PointF(wallCenterPoint.x + vector23.x, wallCenterPoint.y + vector23.y);  //弧墙的控制点
                }
                arcWallModel.startCorner = new CornerPoint(point1.x, point1.y);
                arcWallModel.endCorner = new CornerPoint(point2.x, point2.y);
                arcWallModel.isArcwall = 1;
                arcWallModel.arcControlPoint = wallCenterPoint3;
                hashMap.put("arcWall", arcWallModel);  //弧墙上各个点
                hashMap.put("flag", "1");  //选点类型 0 普通，1 墙上建弧墙
                // The "wall" key is present only when flag is "1". Callers must not read it for
                // free-standing arc walls.
                hashMap.put("wall", wallModel);  // 墙上建弧墙时的墙数据
                LogUtil2.logDebug("arcWall", hashMap.toString());
            }
        }
        return hashMap;

    }

    /**
     * 找到点所在房间
     *
     * @param point 点
     * @param rooms 待查找的房间
     */

    public HashMap findRoomContaining(PointF point, ArrayList<Room> rooms) {
        HashMap hashMap = new HashMap();
        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            // The test uses the outline with arc bulge points, so a point inside an arc's bulge
            // counts as inside the room.
            ArrayList<PointF> points = getRoomOutline(room);  //包含弧墙内弯
            if (GeometryUtil.isPointInPolygon(points, point)) {
                hashMap.put("room", room);
                hashMap.put("type", "1");
                hashMap.put("roomName", room.name);
                return hashMap;
            }
        }
        // On a miss there is no "room" key, only type "0" and an empty name. On a hit the first
        // room in list order is returned.
        hashMap.put("type", "0");
        hashMap.put("roomName", "");
        return hashMap;
    }


    /**
     * 查找有点与该点重合的开口（类型1003、1005），并给出与该点对应的另一点
     *
     * @param corner 点
     */

    public HashMap<String, Object> findOpeningAt(CornerPoint corner) {
        for (Opening opening : openings) {
            // Only openings of type 1003 and 1005 are searched. Their points list is expected to
            // hold at least 6 entries.
            if (opening.openingType == 1003 || opening.openingType == 1005) {
                ArrayList<PointF> points = opening.points;
                for (int i = 0; i < points.size(); i++) {
                    PointF pointF = points.get(i);
                    CornerPoint corner2 = new CornerPoint(pointF.x, pointF.y);
                    if (isSamePoint(corner, corner2)) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("open", opening);
                        // The partner pairs are 2↔3 and 4↔5. A match at any other index returns
                        // the opening without a "centerPoint" key.
                        if (i == 2) {
                            hashMap.put("centerPoint", points.get(3));
                        } else if (i == 3) {
                            hashMap.put("centerPoint", points.get(2));
                        } else if (i == 4) {
                            hashMap.put("centerPoint", points.get(5));
                        } else if (i == 5) {
                            hashMap.put("centerPoint", points.get(4));
                        }
                        return hashMap;
                    }
                }
            }

        }
        // Returns null, not an empty map, when no opening has a point there.
        return null;
    }

    /**
     * 获取工程数据的JSONObject格式
     *
     * @return
     */
    public JSONObject toJson2() {
        JSONObject floorPlanJson = null;
        // Wall merging runs on a copy, so exporting never changes this plan.
        FloorPlan floorPlan = copy();
        WallMerger wallMerger = new WallMerger(floorPlan);
        FloorPlan floorPlan2 = wallMerger.optimizeWalls();
        if(floorPlan2==null){
            // A null merge result yields an empty object. A JSONException yields null. Callers
            // must handle both.
            floorPlanJson=new JSONObject();
        }else{
            floorPlanJson = new JSONObject();
            try {

                floorPlanJson.put("settings", floorPlan2.settings.toJSON(1));

                JSONArray cornersJson = new JSONArray();
                // Corners are exported from cornerItems, not from the corners list. Null entries
                // are skipped.
                for (CornerPoint mCorner : floorPlan2.cornerItems) {
                    if (mCorner != null) {
                        cornersJson.put(mCorner.toJson(1));
                    }

                }
                floorPlanJson.put("corners", cornersJson);

                JSONArray wallsJson = new JSONArray();
                for (WallModel mWall : floorPlan2.walls) {
                    wallsJson.put(mWall.copy().toJson(1));
                }
                floorPlanJson.put("walls", wallsJson);

                JSONArray openingsJson = new JSONArray();
                for (Opening opening :
                        floorPlan2.openings) {
                    openingsJson.put(opening.toJSON(1));
                }
                floorPlanJson.put("openings", openingsJson);


                JSONArray roomsJson = new JSONArray();
                for (Room room : floorPlan2.rooms) {
                    roomsJson.put(room.toJSON(room.realityWalls, 1));
                }
                floorPlanJson.put("rooms", roomsJson);

                JSONArray boxsJson = new JSONArray();
                for (StructureModel mBox : floorPlan2.boxes) {
                    boxsJson.put(mBox.copy().toJson(1));
                }
                floorPlanJson.put("boxes", boxsJson);

            } catch (JSONException e) {
                e.printStackTrace();
                floorPlanJson = null;
            }
        }

        return floorPlanJson;
    }

    /**
     * 删除结构体
     *
     * @param box 结构物
     */
    public void removeBox(StructureModel box) {
        int index = -1;
        for (int i = 0; i < boxes.size(); i++) {
            StructureModel exist = boxes.get(i);
            // Boxes match by name, and only the first match is removed. Existing boxes must have
            // non-null names.
            if (exist.name.equals(box.name)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            boxes.remove(index);
        }

    }

    /**
     * 添加开口，已存在时不重复添加
     */
    public void addOpening(Opening opening) {
        // Duplicate detection relies on Opening.equals.
        if (!openings.contains(opening)) {
            openings.add(opening);
        }
    }

    /**
     * 移除开口
     *
     * @param opening 开口
     * @param check   未使用
     */

    public void removeOpening(Opening opening, boolean check) {
        CornerPoint startCorner = opening.startCorner;
        CornerPoint endCorner = opening.endCorner;
        // An end corner is dropped only when no wall still uses it.
        if (!isCornerOnWalls(walls, startCorner)) {
            corners.remove(startCorner);
        }

        if (!isCornerOnWalls(walls, endCorner)) {
            corners.remove(endCorner);
        }
        if (opening.openingType == 1003 || opening.openingType == 1005) {
            WallModel ownwall = findWallByName(opening.ownWallName);
            // The owning wall is removed before its corners are checked, so the corners it alone
            // used become free and are removed below.
            removeWall2(ownwall);
            // Indices 0, 1, 4 and 5 of points are read here, so these opening types need at least
            // 6 points.
            if (!isCornerOnWalls(walls, new CornerPoint(opening.points.get(5).x, opening.points.get(5).y))) {
                removePointFrom(new CornerPoint(opening.points.get(5).x, opening.points.get(5).y), corners);
            }
            if (!isCornerOnWalls(walls, new CornerPoint(opening.points.get(4).x, opening.points.get(4).y))) {
                removePointFrom(new CornerPoint(opening.points.get(4).x, opening.points.get(4).y), corners);
            }
            if (!isCornerOnWalls(walls, new CornerPoint(opening.points.get(0).x, opening.points.get(0).y))) {
                removePointFrom(new CornerPoint(opening.points.get(0).x, opening.points.get(0).y), corners);
            }
            if (!isCornerOnWalls(walls, new CornerPoint(opening.points.get(1).x, opening.points.get(1).y))) {
                removePointFrom(new CornerPoint(opening.points.get(1).x, opening.points.get(1).y), corners);
            }

        }
        for (Opening o : openings) {
            if (o.name.equals(opening.name)) {
                boolean flag = openings.remove(o);
                LogUtil2.logDebug("removeopen", flag + "");
                // The break right after removing is required. Continuing the for-each over a list
                // just changed would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * 移除标签
     */
    public void removeLabel(TextLabel label) {
        markers.remove(label);
    }

    /**
     * 删除多个开口
     *
     * @param openings1 开口列表
     */
    public void removeOpenings(ArrayList<Opening> openings1) {
        for (Opening opening : openings1) {
            CornerPoint startCorner = opening.startCorner;
            CornerPoint endCorner = opening.endCorner;
            if (!isCornerOnWalls(walls, startCorner)) {
                removePointFrom(startCorner, corners);
            }

            if (!isCornerOnWalls(walls, endCorner)) {
                removePointFrom(endCorner, corners);
            }

            // Unlike removeOpening, this never removes the owning wall or the extra points of type
            // 1003/1005 openings.
            this.openings.remove(opening);
        }
    }

    /**
     * 判断点是否落在房间的某面墙上
     *
     * @param point
     * @param room
     */
    public boolean isPointInRoom(PointF point, Room room) {
        // Despite the name, this returns true only for a point lying on a straight segment between
        // a real wall's corners. Points strictly inside the room return false, and arc walls are
        // tested as their chords.
        ArrayList<WallModel> realityWalls = room.realityWalls;
        for (WallModel realityWall : realityWalls) {
            PointF point1 = new PointF(realityWall.startCorner.posX, realityWall.startCorner.posY);
            PointF point2 = new PointF(realityWall.endCorner.posX, realityWall.endCorner.posY);
            if (GeometryUtil.isPointOnSegment(point1, point2, point)) {
                return true;
            }
        }
        return false;
    }


}
