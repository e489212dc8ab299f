package com.teltedor.measure.floorplan;

import android.content.Context;
import android.text.TextUtils;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.widget.FloorPlanDrawer;
import android.graphics.RectF;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.util.geometry.PlanBuilder;
import com.teltedor.measure.util.geometry.PointSet;
import com.google.gson.Gson;
import android.view.WindowManager;
import com.teltedor.measure.bean.HouseArea;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

// Floor plan model built from JSON: corners, walls, rooms, openings, boxes and text labels.
public class FloorPlan implements Serializable {
    private ArrayList<CornerPoint> corners;
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<CornerPoint> cornerItems = new ArrayList<>();
    private ArrayList<WallModel> walls;
    private ArrayList<Room> rooms;
    private Settings2 settings;
    private ArrayList<Opening> openings;
    /**
     * Captured once when the class loads, so a later change to MeasureApi.mContext is not seen
     * here.
     */
    private static Context context = MeasureApi.mContext;
    private ArrayList<StructureModel> boxes;
    private ArrayList<TextLabel> markers;
    public ArrayList<BoxModel> segments;

    public FloorPlan() {
        corners = new ArrayList<>();
        walls = new ArrayList<>();
        rooms = new ArrayList<>();
        settings = new Settings2();
        openings = new ArrayList<>();
        boxes = new ArrayList<>();
        markers = new ArrayList<>();
        segments = new ArrayList<>();
    }

    public FloorPlan(String json) {
        JSONArray cornersJson;
        JSONArray wallsJson;
        JSONArray openingsJson;
        JSONArray roomsJson;
        JSONArray boxesJson;
        JSONArray markersJson;
        int i;
        JSONObject jsonObject;
        LogUtil2.logDebug("json", json);
        corners = new ArrayList<>();
        walls = new ArrayList<>();
        rooms = new ArrayList<>();
        settings = new Settings2();
        openings = new ArrayList<>();
        boxes = new ArrayList<>();
        markers = new ArrayList<>();
        segments = new ArrayList<>();
        try {
            jsonObject = new JSONObject(json);
            String settingsJson = jsonObject.opt("settings").toString();
            settings = new Settings2(settingsJson);
            // Corners must be parsed before walls, and walls before openings, rooms and boxes,
            // because those constructors resolve their references against the lists built so far.
            cornersJson = jsonObject.getJSONArray("corners");
            if (cornersJson != null) {
                for (int i2 = 0; i2 < cornersJson.length(); i2++) {
                    corners.add(new CornerPoint(cornersJson.get(i2).toString()));
                }
            }

            wallsJson = jsonObject.getJSONArray("walls");
            if (wallsJson != null) {
                for (int i2 = 0; i2 < wallsJson.length(); i2++) {
                    walls.add(new WallModel(wallsJson.get(i2).toString(), corners));
                }
            }

            openingsJson = jsonObject.getJSONArray("openings");
            if (openingsJson != null) {
                for (int i2 = 0; i2 < openingsJson.length(); i2++) {
                    openings.add(new Opening(openingsJson.get(i2).toString(), corners, walls));
                }
            }

            roomsJson = jsonObject.getJSONArray("rooms");
            if (roomsJson != null) {
                for (int i2 = 0; i2 < roomsJson.length(); i2++) {
                    Room room = new Room(roomsJson.get(i2).toString(), walls);
                    rooms.add(room);
                    room.realityWalls = findWallsForPolygon(room.points);
                    // A count mismatch means some room points are not wall corners; after
                    // collinear corners are removed, the walls are looked up again for the reduced
                    // point list.
                    if (room.realityWalls.size() != room.points.size()) {
                        //不在一条直线上的点 ；
                        room.points = removeCollinearCorners(room);
                        room.realityWalls = findWallsForPolygon(room.points);
                    }
                }
            }

            boxesJson = jsonObject.getJSONArray("boxes");
            if (boxesJson != null) {
                for (i = 0; i < boxesJson.length(); i++) {
                    boxes.add(new StructureModel(boxesJson.get(i).toString(), corners, walls));
                }
            }

            markersJson = jsonObject.getJSONArray("texts");
            if (markersJson != null) {
                for (i = 0; i < markersJson.length(); i++) {
                    markers.add(new TextLabel(markersJson.get(i).toString()));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private int classifyOverlap(PointF point1, PointF point2, PointF p3, PointF p4, float f) {
        /*
        两条墙是否重合
        返回值 1：完全重合
        返回值 2：部分重合
        返回值 0：不重合
         */
        if (!GeometryUtil.isParallel(point1, point2, p3, p4)) return 0;

        float dis = GeometryUtil.distanceToLine(p3, point1, point2);
        LogUtil2.logDebug("disctance", "dis is " + dis);
        // Parallel walls 0.05 to f apart are handed to classifyRelation; gaps between 0.01 and
        // 0.05 always give 0.
        if (dis > 0.05 && dis < f) {


            int value = isCornerActive(point1, point2, p3, p4);
            if (value == 2)
                return 2;
            else if (value == 1)
                return 1;

        } else if (dis <= 0.01) {
            // A (-1,-1) result from segmentIntersection on collinear segments counts as a full
            // overlap.
            if (GeometryUtil.segmentIntersectionPoint(point1, point2, p3, p4).equals(-1.0F, -1.0F)){
                //情况1：完全重合或者两条线多次相交
                return 1;
            }
        }
        return 0;
    }


    private WallModel findNearestWall(ArrayList<WallModel> otherWalls, Vector2D computeVector) {
        // A single candidate is returned without checking its normal.
        if (otherWalls.size() == 1) {
            return otherWalls.get(0);
        } else {
            // Returns the first wall whose inward normal has a positive dot product with
            // computeVector, otherwise the first wall; an empty list throws
            // IndexOutOfBoundsException.
            for (WallModel wall : otherWalls) {
                Vector2D wallNormal = wallNormal(wall, findRoomByName(wall.label));

                float tempValue = wallNormal.dot(computeVector);

                if (tempValue > 0) {
                    return wall;
                }
            }
            return otherWalls.get(0);
        }
    }

    private Vector2D wallNormal(WallModel normalWall, Room room) {
        Vector2D computeVector1, resultVector1;
        if (normalWall == null) {
            return new Vector2D();
        } else {

            PointF vectorLeftPoint = normalWall.startCorner.toPointF();
            PointF vectorRightPoint = normalWall.endCorner.toPointF();
            // For a wall from (0,0) to (10,0) the midpoint is (5,0) and the half-wall vector is
            // (5,0); only its direction is used after normalize.
            float midX = (vectorLeftPoint.x + vectorRightPoint.x) / 2;
            float midY = (vectorLeftPoint.y + vectorRightPoint.y) / 2;
            float translateVectorX = vectorRightPoint.x - midX;
            float translateVectorY = vectorRightPoint.y - midY;

            computeVector1 = new Vector2D(translateVectorX, translateVectorY);
            // The probe is 5 units from the wall midpoint, perpendicular to the wall; the reversal
            // below makes the result always point into the room.
            computeVector1 = computeVector1.normalize().scale(5).rotate(90);
            PointF checkPoint = new PointF(midX + computeVector1.x, midY + computeVector1.y);
            boolean resultbool;
            resultbool = GeometryUtil.isPointInPolygon(room.points, checkPoint);

            if (!resultbool) {
                resultVector1 = computeVector1.negate(computeVector1);
            } else {
                resultVector1 = computeVector1;
            }
            return resultVector1;
        }
    }

    private void splitWall(PointF point, PointF endpoint, WallModel item) {

        WallModel wallItem = new WallModel();
        // If point is the old start corner, the new wall keeps the old end corner; otherwise it
        // keeps the old start corner. Either way it ends at endpoint.
        if (isSamePoint(item.startCorner, new CornerPoint(point.x, point.y))) {
            wallItem.startCorner = item.endCorner;
            wallItem.endCorner = getOrCreateCorner(endpoint);
            wallItem.endCorner.type = 1;

            wallItem.name = CommonUtils.generateUuid();
            wallItem.length = item.length;
            wallItem.height = item.height;

            wallItem.startCornerName = wallItem.startCorner.name;
            wallItem.stopCornerName = wallItem.endCorner.name;
            wallItem.isDismantle = true;

        } else {
            wallItem.startCorner = item.startCorner;
            wallItem.endCorner = getOrCreateCorner(endpoint);
            wallItem.endCorner.type = 1;

            wallItem.name = CommonUtils.generateUuid();
            wallItem.length = item.length;
            wallItem.height = item.height;

            wallItem.startCornerName = wallItem.startCorner.name;
            wallItem.stopCornerName = wallItem.endCorner.name;
            wallItem.isDismantle = true;

        }

        wallItem.vector = new Vector2D();

        wallItem.vector.x = wallItem.endCorner.posX - wallItem.startCorner.posX;
        wallItem.vector.y = wallItem.endCorner.posY - wallItem.startCorner.posY;

        wallItem.distance = ScreenUtil.halveDimension(GeometryUtil.distance(new PointF(wallItem.startCorner.posX, wallItem.startCorner.posY), new PointF(wallItem.endCorner.posX, wallItem.endCorner.posY)), MeasureApi.mContext);
        // distance is halveDimension of the corner gap divided by 0.05.
        wallItem.distance = wallItem.distance / 0.05F;
        // The new corner is added before the old wall is removed and its replacement added.
        addPoint(wallItem.endCorner);
        removeWall(item);

        addWall(wallItem);

    }

    private void setBoxCorners(StructureModel box, PointF p, float f, float f2) {
        ArrayList<PointF> points2 = new ArrayList<>();

        // Rectangle of width f and height f2 centred on p, in the order (-x,-y), (+x,-y), (+x,+y),
        // (-x,+y); p=(10,10), f=4, f2=2 gives (8,9), (12,9), (12,11), (8,11).
        PointF point1 = new PointF(p.x - (f / 2.0F), p.y);
        PointF point2 = new PointF(p.x + (f / 2.0F), p.y);
        PointF point3 = new PointF(point1.x, point1.y - (f2 / 2.0F));

        PointF point4 = new PointF(point2.x, point2.y - (f2 / 2.0F));
        PointF point5 = new PointF(point2.x, point2.y + (f2 / 2.0F));
        PointF point6 = new PointF(point1.x, point1.y + (f2 / 2.0F));

        points2.add(point3);
        points2.add(point4);
        points2.add(point5);
        points2.add(point6);

        box.points = points2;
    }

    private void setOpeningCorners(Opening opening, PointF p, float f, float f2) {
        opening.anchorPoint = p;
        ArrayList<PointF> points2 = new ArrayList<>();
        // Six points: 0 and 1 on the baseline through p, 2 and 3 at half height, 4 and 5 at full
        // height; p=(10,10), f=4, f2=2 gives (8,10), (12,10), (12,9), (8,9), (12,8), (8,8).
        PointF p3 = new PointF(p.x - (f / 2.0F), p.y);
        points2.add(p3);
        PointF p4 = new PointF(p.x + (f / 2.0F), p.y);
        points2.add(p4);
        points2.add(new PointF(p4.x, p4.y - (f2 / 2.0F)));
        points2.add(new PointF(p3.x, p3.y - (f2 / 2.0F)));
        points2.add(new PointF(p4.x, p4.y - f2));
        points2.add(new PointF(p3.x, p3.y - f2));
        opening.points = points2;
    }

    private void changeOpeningWall(String openFlag, ArrayList<WallModel> openingWall) {
        //把原墙体上的开洞改挂到其中点所在的新墙体上
        if (!TextUtils.isEmpty(openFlag) && openingWall != null && openingWall.size() > 0 && getFixtures() != null) {
            ArrayList<Opening> tempOpenings = getFixtures();
            ArrayList<Opening> myOpenings = new ArrayList<>();
            try {

                for (int i = 0; i < tempOpenings.size(); i++) {
                    if (openFlag.equals(tempOpenings.get(i).wallName)) {
                        myOpenings.add(tempOpenings.get(i));
                    }
                }

                for (Opening opening : myOpenings) {

                    for (WallModel wall : openingWall) {
                        // The midpoint of points 0 and 1 is the anchor point set in
                        // setOpeningCorners.
                        float midX = (opening.points.get(0).x + opening.points.get(1).x) / 2;
                        float midY = (opening.points.get(0).y + opening.points.get(1).y) / 2;
                        PointF checkPoint = new PointF(midX, midY);

                        boolean tempBool = GeometryUtil.isOnSegment(wall.startCorner.toPointF(), wall.endCorner.toPointF(), checkPoint);
                        // An opening whose anchor lies on none of the new walls keeps its old
                        // wallName.
                        if (tempBool) {
                            opening.wallName = wall.name;
                            break;
                        }
                    }

                }


            } catch (Exception e) {
                LogUtil2.logInfo("DrawModel", "changeOpenModelReferWall---" + e.getMessage().toString());
            }
        }
    }

    private void updateWallNormals(ArrayList<WallModel> walls, Room room) {
        for (WallModel wall : room.realityWalls) {
            // vector is overwritten with the inward normal here, while splitWall stores the
            // start-to-end direction in the same field.
            wall.vector = wallNormal(wall, room);
        }
    }

    private void splitBoxes(ArrayList<BoxModel> boxes, ArrayList<WallModel> walls, FloorPlan floorPlan, ArrayList<BoxModel> item) {
        ArrayList<BoxModel> boxes2 = new ArrayList<>();
        for (BoxModel box : boxes) {
            if (walls.size() > 0) {
                ArrayList<WallModel> nearWalls = FloorPlanDrawer.filterWallsNearSegment(box, walls);
                if (nearWalls.size() == 0) {
                    //说明此区域两边没有墙
                    item.add(box);
                } else {
                    ArrayList<BoxModel> boxModels = FloorPlanDrawer.splitSegmentByWall(nearWalls.get(0), box, floorPlan);
                    if (boxModels != null && boxModels.size() != 0) {
                        for (int j = 0; j < boxModels.size(); j++) {
                            BoxModel box3 = boxModels.get(j);
                            // The last piece of a split is always kept; other pieces are kept only
                            // when the box had one near wall, and with two or more they are split
                            // again.
                            if (j == boxModels.size() - 1) {
                                item.add(box3);
                            } else if (nearWalls.size() == 1) {
                                item.add(box3);
                            } else if (nearWalls.size() >= 2) {
                                boxes2.add(box3);
                            }
                        }
                    } else {
                        //如果线段切不开或者切不断，则只保留原始线段
                        item.add(box);
                    }
                }
            } else {
                item.add(box);
            }
        }
        if (boxes2.size() > 0) {
            // The recursion repeats until no piece is sent back for another split; pieces that
            // cannot be split are kept as they are.
            splitBoxes(boxes2, walls, floorPlan, item);
        }
    }

    private void computeWallJoints(List<CornerPoint> list) {

        // All four joint points are reset to (0,0) first, so a wall whose corners match no entry
        // in the list keeps the origin as its joint points.
        for (int i = 0; i < walls.size(); i++) {
            WallModel wall = walls.get(i);
            wall.outerStartPoint = new PointF(0F, 0F);
            wall.outerEndPoint = new PointF(0F, 0F);
            wall.innerStartPoint = new PointF(0F, 0F);
            wall.innerEndPoint = new PointF(0F, 0F);
        }


        //遍历全部角点
        for (int j = 0; j < list.size(); j++) {
            String name = list.get(j).name;
            ArrayList<Record> records = new ArrayList<>();
            //遍历墙，找到以这个角点为角的墙
            for (int i = 0; i < walls.size(); i++) {
                WallModel wall = walls.get(i);
                // Half the offset width is derived from length * 0.05 after doubleDimension, so
                // the two offset lines lie on either side of the wall's centre line.
                float extentThickness = wall.length * 0.05f;
                extentThickness = ScreenUtil.doubleDimension(extentThickness, context);
                extentThickness = extentThickness / 2;
                if (name.equals(wall.startCornerName)) {
                    //*************************************************************************
                    //**************************情况1：角点在墙的起始点****************************
                    //*************************************************************************
                    //找到墙两端点的坐标
                    PointF corner = findPointByName(wall.stopCornerName, list);
                    PointF spoint = findPointByName(wall.startCornerName, list);
                    //计算出起始点到终点的方向向量。
                    Vector2D vector = new Vector2D(corner.x - spoint.x, corner.y - spoint.y);
                    //计算出本向量与x轴正方向的夹角
                    double angle = Math.atan2(vector.y, vector.x);
                    vector = vector.normalize();
                    //根据本向量得到墙体的外测延伸线
                    BoxModel extentBoxOut = GeometryUtil.offsetLine(extentThickness, spoint, corner, 0);
                    //根据本向量得到墙体的内测延伸线
                    BoxModel extentBoxIn = GeometryUtil.offsetLine(extentThickness, spoint, corner, 1);
                    //记录这堵墙的角度、方向向量、外测延长线、内测延长线
                    Record record = new Record();
                    record.firstExtent = extentBoxOut;
                    record.secondExtent = extentBoxIn;
                    record.wall = wall;
                    record.value = (float) angle;
                    record.position = vector;

                    records.add(record);
                } else if (name.equals(wall.stopCornerName)) {  //角点是这个墙的终点
                    //同上
                    PointF spoint = findPointByName(wall.startCornerName, list);
                    PointF corner = findPointByName(wall.stopCornerName, list);
                    // Here the vector points from the corner back to the start, so at every corner
                    // each wall's angle is measured pointing away from the shared corner.
                    Vector2D vector = new Vector2D(spoint.x - corner.x, spoint.y - corner.y);
                    double angle = Math.atan2(vector.y, vector.x);
                    vector = vector.normalize();
                    BoxModel extentBoxOut = GeometryUtil.offsetLine(extentThickness, corner, spoint, 0);
                    BoxModel extentBoxIn = GeometryUtil.offsetLine(extentThickness, corner, spoint, 1);

                    Record record = new Record();
                    record.firstExtent = extentBoxOut;
                    record.secondExtent = extentBoxIn;
                    record.wall = wall;
                    record.value = (float) angle;
                    record.position = vector;
                    records.add(record);
                }
            }

            // The angular order from this sort decides which neighbouring walls get their offset
            // lines intersected in the loop below.
            Collections.sort(records, new DescendingComparator());
            int n = records.size();
            if (n == 1) {
                //如果这个角点只有一条线相连
                Record record = records.get(0);
                WallModel wall = record.wall;
                BoxModel boxout = record.firstExtent;
                BoxModel boxin = record.secondExtent;
                if (name.equals(wall.startCornerName)) {
                    //如果角点是墙体的起始点
                    PointF corner = findPointByName(wall.startCornerName, list);
                    //更新角点
                    wall.outerStartPoint = GeometryUtil.projectPoint(corner, boxout);
                    wall.outerEndPoint = GeometryUtil.projectPoint(corner, boxin);
                } else if (name.equals(wall.stopCornerName)) {
                    //如果角点是墙体的结束点
                    PointF corner = findPointByName(wall.stopCornerName, list);
                    wall.innerStartPoint = GeometryUtil.projectPoint(corner, boxin);
                    wall.innerEndPoint = GeometryUtil.projectPoint(corner, boxout);
                }
            }
            for (int i = 0; i < n; i++) {
                //通过线段的交点完成墙结点的连接
                //记录开始和结束墙体的外测延长线和内侧延长线
                if (i == (i + 1) % n) continue;
                Record record = records.get(i);
                // Records are paired cyclically, so with n walls at a corner the last record is
                // paired with the first and every neighbouring pair is joined once.
                Record record2 = records.get((i + 1) % n);
                WallModel prewall = record.wall;
                WallModel nextwall = record2.wall;
                BoxModel preBox = record.firstExtent;
                BoxModel nextBox = record2.secondExtent;

                //关于外测墙体两延长线的交点计算
                PointF crossPoint = GeometryUtil.intersection(preBox, nextBox);
                //关于内测墙体两延长线的交点计算
                PointF crossPoint1 = GeometryUtil.intersection(preBox, nextBox);
                // (0,0) and (-1,-1) are both taken as "no intersection", so a real crossing at the
                // origin also falls into the open-corner fallback.
                if (crossPoint.equals(new PointF(0F, 0F)) || crossPoint.equals(new PointF(-1F, -1F))) {
                    //如果两边的墙没有交点，即为角没有封闭死的情况
                    if (GeometryUtil.isSamePoint(preBox.start, nextBox.start)) {
                        crossPoint1 = preBox.start;
                        crossPoint = preBox.start;
                    } else if (GeometryUtil.isSamePoint(preBox.end, nextBox.end)) {
                        crossPoint1 = preBox.end;
                        crossPoint = preBox.end;
                    } else {
                        // When the offset lines neither cross nor share an endpoint, the nearest
                        // endpoints are used, so the corner stays open instead of taking a
                        // far-away point.
                        if (GeometryUtil.distance(preBox.start, nextBox.start) < GeometryUtil.distance(preBox.end, nextBox.start)) {
                            crossPoint = preBox.start;
                        } else {
                            crossPoint = preBox.end;
                        }
                        if (GeometryUtil.distance(preBox.start, nextBox.end) < GeometryUtil.distance(preBox.start, nextBox.start)) {
                            crossPoint1 = nextBox.end;
                        } else {
                            crossPoint1 = nextBox.start;
                        }
                    }
                }

                if (name.equals(prewall.startCornerName)) {
                    //两延长线交点为角点，且更新该墙体的外测起始点
                    prewall.outerStartPoint = crossPoint;
                } else if (name.equals(prewall.stopCornerName)) {
                    //两延长线交点为角点，且更新该墙体的内测终点
                    prewall.innerEndPoint = crossPoint;
                }
                if (name.equals(nextwall.startCornerName)) {
                    //两延长线交点为角点，且更新该墙体的外测终点
                    nextwall.outerEndPoint = crossPoint1;
                } else if (name.equals(nextwall.stopCornerName)) {
                    //两延长线交点为角点，且更新该墙体的内测起始点
                    nextwall.innerStartPoint = crossPoint1;
                }
            }
        }

    }


    private boolean isOutsideRoom(PointF point, WallModel wall) {
        // The room is looked up at the wall's start corner; when no room contains it the point is
        // never reported as outside.
        Room testRoom = findRoomAt(new PointF(wall.startCorner.posX, wall.startCorner.posY));
        if (testRoom != null && !GeometryUtil.isPointInPolygon(testRoom.points, point)) {
            return true;
        }
        return false;
    }

    private boolean intersectsOpening(Opening opening, PointF point, PointF endPoint) {

        ArrayList<PointF> pointList = opening.points;
        ArrayList<PointF> correctPoints = new ArrayList<>();
        correctPoints.add(GeometryUtil.computeIntersection(point, endPoint, pointList.get(3), pointList.get(2)));
        // Indices follow setOpeningCorners: 2 and 3 are the half-height points, 4 and 5 the
        // full-height points.
        correctPoints.add(GeometryUtil.computeIntersection(point, endPoint, pointList.get(4), pointList.get(2)));
        correctPoints.add(GeometryUtil.computeIntersection(point, endPoint, pointList.get(4), pointList.get(5)));
        correctPoints.add(GeometryUtil.computeIntersection(point, endPoint, pointList.get(3), pointList.get(5)));
        boolean resultbool = false;
        for (PointF correctPoint : correctPoints) {
            // A result of (-1,-1), or any point other than (0,0) and the four corners, counts as a
            // crossing; touching the outline only at one of those corners does not.
            if (correctPoint.equals(new PointF(-1, -1))
                    || !(correctPoint.equals(0, 0) || correctPoint.equals(pointList.get(3))
                    || correctPoint.equals(pointList.get(2)) || correctPoint.equals(pointList.get(4))
                    || correctPoint.equals(pointList.get(5)))) {
                resultbool = true;
                break;
            }
        }
        return resultbool;
    }

    private boolean hasOverlappingWall(String roomFlag, WallModel wall) {
        ArrayList<WallModel> tempWays = (ArrayList<WallModel>) wallsWithCorner(roomFlag);
        if (tempWays == null || tempWays.size() <= 0) {
            return false;
        }
        for (WallModel wall1 : tempWays) {
            // Only walls with isArcwall == 1 count, and the wall itself is skipped by name.
            if (!wall1.name.equals(wall.name) && wall1.isArcwall == 1 && GeometryUtil.isParallel(wall.startCorner.toPointF(), wall.endCorner.toPointF(), wall1.startCorner.toPointF(), wall1.endCorner.toPointF())) {
                return true;
            }
        }

        return false;
    }

    private boolean isCornerOnWalls(ArrayList<WallModel> walls, CornerPoint checkPoint) {
        for (WallModel wall : walls) {
            // Only endpoints are matched; a point lying partway along a wall is not found.
            if (isSamePoint(checkPoint, wall.startCorner) || isSamePoint(checkPoint, wall.endCorner)) {
                return true;
            }
        }
        return false;
    }



    /**
     * 放置直窗
     *
     * @param wall    被放置的墙
     * @param opening 直窗
     * @return 放置结果
     * flag 0:不合法
     * flag 1:合法，不可以创建关联
     * flag 2:合法，可以创建关联
     */
    private HashMap placeStraightWindow(WallModel wall, Opening opening) {

        // The result map carries "flag" as a string: "0" means rejected, "1" means placed without
        // an association, and "2" means placed with an association. On "1" or "2" it also carries
        // "openModel", which is the same opening object, modified in place.
        HashMap hashMap = new HashMap();
        // Width and step are scaled by 0.05 before the screen conversion. A width of 2000 becomes
        // 100 before doubleDimension is applied.
        float sWidth = ScreenUtil.doubleDimension(opening.width * 0.05f, MeasureApi.mContext);//直窗台宽度
        float sStep = ScreenUtil.doubleDimension(opening.step * 0.05f, MeasureApi.mContext);//直窗离墙端点的距离
        float sHeight = opening.height;//直窗高度
        float sOffGround = opening.offGroundHeight;//直窗贴地高度
        // The full perpendicular thickness of the drawn window. Each side of the wall line is
        // offset by half of it.
        float extendDraw = ScreenUtil.doubleDimension(8.0f, MeasureApi.mContext);

        PointF[] points = new PointF[6];
        PointF wallSP = new PointF(wall.startCorner.posX, wall.startCorner.posY);
        PointF wallEP = new PointF(wall.endCorner.posX, wall.endCorner.posY);

        // Rejections return before the opening is touched, so a "0" result leaves it unchanged.
        if (sWidth < 10.0f) {
            hashMap.put("flag", "0");
            return hashMap;
        } else if (sHeight + sOffGround > wall.height) {
            hashMap.put("flag", "0");
            return hashMap;
        } else if (sWidth + sStep > GeometryUtil.distance(wallSP, wallEP)) {
            hashMap.put("flag", "0");
            return hashMap;
        }

        //判断门窗在墙上的方向
        if (GeometryUtil.distance(opening.asymptotePoint2, wallSP) < GeometryUtil.distance(opening.asymptotePoint2, wallEP)) {

            // The step is measured from whichever wall end asymptotePoint2 lies nearer to. Here
            // that is the start corner, so the window runs toward the end corner.
            Vector2D temp = new Vector2D(wallEP.x - wallSP.x, wallEP.y - wallSP.y);
            Vector2D temp0 = temp.unit(temp).scale(sStep);
            PointF p1 = new PointF(wallSP.x + temp0.x, wallSP.y + temp0.y);
            temp0 = temp.unit(temp).scale(sWidth + sStep);
            PointF p2 = new PointF(wallSP.x + temp0.x, wallSP.y + temp0.y);
            // Both ends of the window must still fall on the wall segment after the step and width
            // are applied.
            if (!GeometryUtil.isOnSegment(wallSP, wallEP, p1)) {
                hashMap.put("flag", "0");
                return hashMap;
            }
            if (!GeometryUtil.isOnSegment(wallSP, wallEP, p2)) {
                hashMap.put("flag", "0");
                return hashMap;
            }
            //放置
            Vector2D v = new Vector2D(p2.x - p1.x, p2.y - p1.y);
            //p3
            Vector2D p3 = v.rotate(90.0f).normalize();
            // Rotating p1→p2 and p2→p1 by 90 degrees gives opposite normals. So points2 and
            // points4 lie on one side of the wall, and anchor4 and anchor6 lie on the other.
            p3 = p3.scale(extendDraw / 2.0f);
            PointF points2 = new PointF(p1.x + p3.x, p1.y + p3.y);
            //p4
            Vector2D p4 = p3.negate(p3);
            PointF anchor4 = new PointF(p1.x + p4.x, p1.y + p4.y);
            //p5
            Vector2D p5 = new Vector2D(p1.x - p2.x, p1.y - p2.y).rotate(90.0f).normalize();
            p5 = p5.scale(extendDraw / 2.0f);
            PointF points4 = new PointF(p2.x + p5.x, p2.y + p5.y);
            //p6
            Vector2D p6 = p5.negate(p5);
            PointF anchor6 = new PointF(p2.x + p6.x, p2.y + p6.y);

            // Point order: 0 and 1 are the window ends on the wall line. 5 and 2 are the offset
            // copies of 0 and 1 on one side. 3 and 4 are the copies on the other side. The overlap
            // checks below read indices 0, 1, 4 and 5 from existing openings.
            points[0] = p1;
            points[1] = p2;
            points[2] = points4;
            points[3] = anchor4;
            points[4] = anchor6;
            points[5] = points2;

        } else {

            // This is the mirror of the branch above. The step is measured from the end corner, so
            // p1 is nearer the end corner than p2.
            Vector2D temp = new Vector2D(wallSP.x - wallEP.x, wallSP.y - wallEP.y);
            Vector2D temp0 = temp.unit(temp).scale(sStep);
            PointF p1 = new PointF(wallEP.x + temp0.x, wallEP.y + temp0.y);
            temp0 = temp.unit(temp).scale(sWidth + sStep);
            PointF p2 = new PointF(wallEP.x + temp0.x, wallEP.y + temp0.y);
            if (!GeometryUtil.isOnSegment(wallSP, wallEP, p1)) {
                hashMap.put("flag", "0");
                return hashMap;
            }
            if (!GeometryUtil.isOnSegment(wallSP, wallEP, p2)) {
                hashMap.put("flag", "0");
                return hashMap;
            }
            //放置
            Vector2D v = new Vector2D(p2.x - p1.x, p2.y - p1.y);
            //p3
            Vector2D p3 = v.rotate(90.0f).normalize();
            p3 = p3.scale(extendDraw / 2.0f);
            PointF points2 = new PointF(p1.x + p3.x, p1.y + p3.y);
            //p4
            Vector2D p4 = p3.negate(p3);
            PointF anchor4 = new PointF(p1.x + p4.x, p1.y + p4.y);
            //p5
            Vector2D p5 = new Vector2D(p1.x - p2.x, p1.y - p2.y).rotate(90.0f).normalize();
            p5 = p5.scale(extendDraw / 2.0f);
            PointF points4 = new PointF(p2.x + p5.x, p2.y + p5.y);
            //p6
            Vector2D p6 = p5.negate(p5);
            PointF anchor6 = new PointF(p2.x + p6.x, p2.y + p6.y);

            points[0] = p1;
            points[1] = p2;
            points[2] = points4;
            points[3] = anchor4;
            points[4] = anchor6;
            points[5] = points2;
        }

        //计算渐近线
        Vector2D temp = new Vector2D(opening.asymptotePoint1.x - opening.asymptotePoint2.x, opening.asymptotePoint1.y - opening.asymptotePoint2.y);
        // This keeps the asymptote direction from asymptotePoint2 but resets its length to the
        // distance from asymptotePoint2 to the window's first point.
        float tempSP = GeometryUtil.distance(points[0], opening.asymptotePoint2);
        temp = temp.normalize().scale(tempSP);
        opening.asymptotePoint1 = new PointF(
                opening.asymptotePoint2.x + temp.x, opening.asymptotePoint2.y + temp.y);

        // The six points are copied by index, so a shorter array would throw here.
        opening.points.clear();
        for (int i = 0; i < 6; i++) {
            opening.points.add(points[i]);
        }

        // The flag starts at "2". Every later check can only lower it to "1", and none returns
        // early, so all overlap checks still run.
        hashMap.put("flag", "2");
        hashMap.put("openModel", opening);

        // A wall with corners of type 3 at both ends never gets an association.
        if (wall.startCorner.type == 3 && wall.endCorner.type == 3) {
            hashMap.put("flag", "1");
        }

        PointF OpeningStart = points[0];
        PointF OpeningEnd = points[1];
        //遍历部分，判断放置的门窗是否在已经存在的门窗洞中
        ArrayList<Opening> allOpening = findFixturesOnWall(wall);//把该墙下面的门窗罗列出来，依次与列表中的判断
        // Overlap is tested in both directions. If only one segment's endpoints were tested, a new
        // window that completely contains an existing one would be missed.
        if (allOpening != null && allOpening.size() != 0) {
            for (int z = 0; z < allOpening.size(); z++) {

                Opening tempOpening = allOpening.get(z);

                //按门窗类型判断重叠
                if (tempOpening.openingType == 1003 || tempOpening.openingType == 1005) {
                    // For types 1003 and 1005, the existing opening is compared by points 0 and 1
                    // when point 0 lies on this wall. Otherwise it uses points 5 and 4, which is
                    // the offset edge. Such openings must therefore hold at least six points.
                    ArrayList<PointF> pointFs = tempOpening.points;
                    if (GeometryUtil.isOnSegment(wallSP, wallEP, pointFs.get(0))) {
                        PointF tP0 = pointFs.get(0);
                        PointF tP1 = pointFs.get(1);
                        if (GeometryUtil.isOnSegment(OpeningStart, OpeningEnd, tP0)
                                || GeometryUtil.isOnSegment(OpeningStart, OpeningEnd, tP1)) {
                            hashMap.put("flag", "1");
                        } else if (GeometryUtil.isOnSegment(tP0, tP1, OpeningStart) || GeometryUtil.isOnSegment(tP0, tP1, OpeningEnd)) {
                            hashMap.put("flag", "1");
                        }
                    } else {
                        PointF tP1 = pointFs.get(5);
                        PointF tP2 = pointFs.get(4);
                        if (GeometryUtil.isOnSegment(OpeningStart, OpeningEnd, tP1)
                                || GeometryUtil.isOnSegment(OpeningStart, OpeningEnd, tP2)) {
                            hashMap.put("flag", "1");
                        } else if (GeometryUtil.isOnSegment(tP1, tP2, OpeningStart) || GeometryUtil.isOnSegment(tP1, tP2, OpeningEnd)) {
                            hashMap.put("flag", "1");
                        }
                    }
                }
                // Every existing opening is also tested by its wall-line ends, whatever its type.
                // This test only checks whether the new window's ends fall inside it.
                PointF tempPSP = tempOpening.points.get(0);
                PointF tempPEP = tempOpening.points.get(1);
                if (GeometryUtil.isOnSegment(tempPSP, tempPEP, OpeningStart)
                        || GeometryUtil.isOnSegment(tempPSP, tempPEP, OpeningEnd)) {
                    hashMap.put("flag", "1");
                }
            }
        }

        //填充直窗参数
        opening.wallName = wall.name;
        // A fresh id is generated on every successful placement, so placing the same opening again
        // gives it a new name.
        opening.name = CommonUtils.generateUuid();

        opening.startCorner.posX = points[0].x;
        opening.startCorner.posY = points[0].y;
        opening.endCorner.posX = points[1].x;
        opening.endCorner.posY = points[1].y;

        opening.x = (opening.startCorner.posX + opening.endCorner.posX) / 2;
        opening.y = (opening.startCorner.posY + opening.endCorner.posY) / 2;

        // This runs after the corners and centre are updated, because the intersection test reads
        // the opening's new position.
        if (intersectsOpening(opening)) {
            hashMap.put("flag", "1");
        }


        opening.openingName = "\u76f4\u7a97";

        return hashMap;
    }


    /**
     * 放置飘窗
     *
     * @param wall        被放置的墙
     * @param opening     飘窗
     * @param flagSubType 放置类型
     */
    private HashMap placeBayWindow(WallModel wall, Opening opening, boolean flagSubType) {
        // This uses the same flag values as placeStraightWindow. Unlike that method, the first
        // overlap found returns at once.
        HashMap hashMap = new HashMap();
        PointF[] points = new PointF[8];
        float stretchLength = ScreenUtil.doubleDimension(opening.stretchLength * 0.05f, context);
        float stretchHeight = ScreenUtil.doubleDimension(7.5f, context);
        float extendDraw = ScreenUtil.doubleDimension(4.0f, context);

        float bWidth = ScreenUtil.doubleDimension(opening.width * 0.05f, context);//飘窗台宽度
        float bStep = ScreenUtil.doubleDimension(opening.step * 0.05f, context);//飘窗离墙端点的距离
        float bHeight = opening.height;//飘窗高度
        float bOffGround = opening.offGroundHeight;//飘窗贴地高度

        PointF wallSP = new PointF(wall.startCorner.posX, wall.startCorner.posY);
        PointF wallEP = new PointF(wall.endCorner.posX, wall.endCorner.posY);

        PointF p0 = new PointF(0, 0);
        PointF p1 = new PointF(0, 0);

        float distance = GeometryUtil.distance(wallSP, wallEP);
        // Points 2 and 3 are each moved inward from an end by stretchHeight. A width below twice
        // that would make them cross.
        if (bWidth < stretchHeight * 2) {
            //宽度不够或小于0
            hashMap.put("flag", "0");
            return hashMap;
        } else if (bWidth + bStep > distance) {
            //超出墙长度
            hashMap.put("flag", "0");
            return hashMap;
        } else if (bHeight + bOffGround > wall.height) {
            //飘窗的高度+ 贴地的高度 不能大于 墙的高度
            hashMap.put("flag", "0");
            return hashMap;
        }
        //判断飘窗在墙上的方向
        if (GeometryUtil.distance(opening.asymptotePoint2, wallSP) < GeometryUtil.distance(opening.asymptotePoint2, wallEP)) {
            //p0
            Vector2D temp = new Vector2D(wallEP.x - wallSP.x, wallEP.y - wallSP.y);
            temp = temp.normalize().scale(bStep);
            p0 = new PointF(wallSP.x + temp.x, wallSP.y + temp.y);
            //p1
            temp = new Vector2D(wallEP.x - wallSP.x, wallEP.y - wallSP.y);
            temp = temp.normalize().scale(bWidth + bStep);
            p1 = new PointF(wallSP.x + temp.x, wallSP.y + temp.y);

        } else {
            //p0
            Vector2D wallVector = new Vector2D(wallSP.x - wallEP.x, wallSP.y - wallEP.y);
            Vector2D temp = wallVector.normalize().scale(bStep);
            p0 = new PointF(wallEP.x + temp.x, wallEP.y + temp.y);
            //p1
            temp = new Vector2D(wallSP.x - wallEP.x, wallSP.y - wallEP.y);
            temp = temp.normalize().scale(bWidth + bStep);
            p1 = new PointF(wallEP.x + temp.x, wallEP.y + temp.y);
        }

        //放置,用几何性质确定点的坐标
        points[0] = p0;
        points[1] = p1;
        PointF center = new PointF((p0.x + p1.x) / 2, (p0.y + p1.y) / 2);
        //另一组平行线的向量
        Vector2D temp = new Vector2D(p0.x - center.x, p0.y - center.y);
        // This is the wall-line direction turned 90 degrees, giving a normal to the wall.
        Vector2D temp1 = temp.rotate(90.0f).normalize();
        //飘窗的预放置线段的长度
        temp1 = temp1.scale(2.0f);
        Vector2D wallVector = temp1.negate(temp1);
        // A probe two units off the wall's midpoint. If it lies inside a room, the bay is pushed
        // the opposite way, so it always projects away from that room.
        PointF testPoint = new PointF(center.x + temp1.x, center.y + temp1.y);
        HashMap roomResultHashMap = findRoomContaining(testPoint, rooms);
        wallVector.normalize();
        //飘出方向选择
        if ("1".equals(roomResultHashMap.get("type"))) {
            wallVector = wallVector.normalize();
        } else {
            wallVector = temp1.normalize();
        }
        // After this, the bay's outward offset has length stretchLength.
        wallVector = wallVector.scale(stretchLength);
        //p4
        float x = wallVector.x + points[0].x;
        float y = wallVector.y + points[0].y;
        // Points 4 and 5 are the wall ends 0 and 1, pushed outward. They form the far edge of the
        // bay.
        points[4] = new PointF(x, y);
        //p5
        x = wallVector.x + points[1].x;
        y = wallVector.y + points[1].y;
        points[5] = new PointF(x, y);
        //窗的预放置线段
        Vector2D filterYT = new Vector2D(center.x - p0.x, center.y - p0.y);
        Vector2D filterYB = filterYT.negate(filterYT);
        //窗户的放置线段
        Vector2D windowYT = filterYT.normalize().scale(stretchHeight);
        Vector2D windowYB = filterYB.normalize().scale(stretchHeight);
        //p2
        x = windowYT.x + points[0].x;
        y = windowYT.y + points[0].y;
        points[2] = new PointF(x, y);
        //p3
        x = windowYB.x + points[1].x;
        y = windowYB.y + points[1].y;
        points[3] = new PointF(x, y);

        //窗台的放置线段
        Vector2D windowZB = wallVector.normalize().scale(stretchLength - extendDraw);
        //p6
        x = windowZB.x + points[2].x;
        // Points 6 and 7 are points 2 and 3 pushed out by stretchLength minus extendDraw, so they
        // stop short of the far edge.
        y = windowZB.y + points[2].y;
        points[6] = new PointF(x, y);
        //p7
        x = windowZB.x + points[3].x;
        y = windowZB.y + points[3].y;
        points[7] = new PointF(x, y);
        //判断飘窗在房间内
        HashMap intersectsBox0 = findRoomContaining(points[4], rooms);
        HashMap intersectsBox1 = findRoomContaining(points[5], rooms);
        if ("1".equals(intersectsBox0.get("type"))
                || "1".equals(intersectsBox1.get("type"))) {
            hashMap.put("flag", "0");
            return hashMap;
        }
        //寻找包含该墙的房间
        ArrayList<Room> tempModels = findRoomsContainingWall(wall);

        //计算渐近线
        temp = new Vector2D(opening.asymptotePoint1.x - opening.asymptotePoint2.x, opening.asymptotePoint1.y - opening.asymptotePoint2.y);
        float tempSP = GeometryUtil.distance(points[0], opening.asymptotePoint2);
        temp = temp.normalize().scale(tempSP);
        opening.asymptotePoint1 = new PointF(
                opening.asymptotePoint2.x + temp.x, opening.asymptotePoint2.y + temp.y);

        opening.points.clear();
        for (int i = 0; i < 8; i++) {
            opening.points.add(points[i]);
        }

        // The wall must belong to at least one room. The first room found names the opening's
        // room.
        opening.roomName = tempModels.get(0).name;
        opening.wallName = wall.name;
        opening.name = CommonUtils.generateUuid();
        // The anchor is the midpoint of points 0 and 3, which is on the wall line, not the centre
        // of the bay.
        opening.anchorPoint = new PointF((points[0].x + points[3].x) / 2, (points[0].y + points[3].y) / 2);

        opening.startCorner.posX = p0.x;
        opening.startCorner.posY = p0.y;
        opening.endCorner.posX = p1.x;
        opening.endCorner.posY = p1.y;

        opening.x = (opening.startCorner.posX + opening.endCorner.posX) / 2;
        opening.y = (opening.startCorner.posY + opening.endCorner.posY) / 2;

        hashMap.put("flag", "2");
        hashMap.put("wall", wall);
        hashMap.put("openModel", opening);

        // Corners of type 3 at both ends skip the overlap checks entirely and return "1" at once.
        if (wall.startCorner.type == 3
                && wall.endCorner.type == 3) {
            hashMap.put("flag", "1");
            return hashMap;
        }

        PointF OpeningStart = p0;
        PointF OpeningEnd = p1;
        //遍历部分，判断放置的门窗是否在已经存在的门窗洞中
        ArrayList<Opening> allOpening = findFixturesOnWall(wall);//把该墙下面的门窗罗列出来，依次与列表中的判断
        if (allOpening != null && allOpening.size() != 0) {
            for (int z = 0; z < allOpening.size(); z++) {

                Opening tempOpening = allOpening.get(z);

                //按门窗类型判断重叠
                if (tempOpening.openingType == 1003 || tempOpening.openingType == 1001
                        || tempOpening.openingType == 1005) {
                    // Unlike the straight window, type 1001 is also compared here by its wall-line
                    // or offset edge.
                    ArrayList<PointF> pointFs = tempOpening.points;
                    if (GeometryUtil.isOnSegment(wallSP, wallEP, pointFs.get(0))) {
                        PointF tP0 = pointFs.get(0);
                        PointF tP1 = pointFs.get(1);
                        if (GeometryUtil.isOnSegment(OpeningStart, OpeningEnd, tP0)
                                || GeometryUtil.isOnSegment(OpeningStart, OpeningEnd, tP1)) {
                            hashMap.put("flag", "1");
                            return hashMap;
                        } else if (GeometryUtil.isOnSegment(tP0, tP1, OpeningStart) || GeometryUtil.isOnSegment(tP0, tP1, OpeningEnd)) {
                            hashMap.put("flag", "1");
                            return hashMap;

                        }
                    } else {
                        PointF tP1 = pointFs.get(5);
                        PointF tP2 = pointFs.get(4);

                        if (GeometryUtil.isOnSegment(OpeningStart, OpeningEnd, tP1)
                                || GeometryUtil.isOnSegment(OpeningStart, OpeningEnd, tP2)) {
                            hashMap.put("flag", "1");
                            return hashMap;
                        } else if (GeometryUtil.isOnSegment(tP1, tP2, OpeningStart) || GeometryUtil.isOnSegment(tP1, tP2, OpeningEnd)) {
                            hashMap.put("flag", "1");
                            return hashMap;
                        }
                    }
                }

                PointF tempPSP = tempOpening.points.get(0);
                PointF tempPEP = tempOpening.points.get(1);
                if (GeometryUtil.isOnSegment(tempPSP, tempPEP, OpeningStart)
                        || GeometryUtil.isOnSegment(tempPSP, tempPEP, OpeningEnd)) {
                    hashMap.put("flag", "1");
                    return hashMap;
                }
            }
        }

        //合法，可以创建关联
        if (intersectsOpening(opening)) {
            // The opening name is set only when no intersection is found. On this path the flag
            // stays "2" unless an earlier check lowered it.
            hashMap.put("flag", "1");
        } else {
            opening.openingName = "\u98d8\u7a97";
        }

        return hashMap;
    }

    /**
     * 计算box模型
     */
    private Map computeBoxModel(WallModel newWall, StructureModel boxModel) {
        PointF startPoint = null, endPoint = null;
        Map<String, Object> mapvalue = new HashMap<>();
        // Stored sizes are scaled by 0.05 before screen conversion. Example: length 600 becomes 30
        // before doubleDimension.
        float boxLength = ScreenUtil.doubleDimension(1.0f * (boxModel.length) * 0.05F, context);
        float boxDepth = ScreenUtil.doubleDimension(1.0f * (boxModel.width) * 0.05F, context);
        float boxHeight = ScreenUtil.doubleDimension(1.0f * (boxModel.length) * 0.05F, context);

        // Dispatch order matters. A nonzero diameter always goes to the round-box path, even when
        // an anchor is set. Only the unanchored rectangular box reaches the size and wall checks
        // below.
        if (boxModel.diameter != 0) {
            return computeOpenBoxModel(newWall, boxModel);
        } else if (boxModel.anchorPoint != null && !boxModel.anchorPoint.equals(0, 0)) {
            return fitBoxOnWall(newWall, boxModel);
        } else if ((boxDepth < 15) || (boxLength < 15)) {
            mapvalue.put("flag", "0");
            return mapvalue;
        }
        // When the room is found, the wall is swapped for the one returned under "tempWall". Every
        // later position uses that wall.
        Room mRoom = findRoomByName(boxModel.roomName);
        if (mRoom != null) {
            Map wallFinder = findWallOnRoomEdge(mRoom, newWall);
            newWall = (WallModel) wallFinder.get("tempWall");
        }

        PointF[] position = new PointF[4];    // 表示需要的四个矩形点
        startPoint = new PointF(newWall.startCorner.posX, newWall.startCorner.posY);
        endPoint = new PointF(newWall.endCorner.posX, newWall.endCorner.posY);
        // Reject when depth plus wall offset exceeds the wall's length.
        if ((boxDepth + boxHeight) > GeometryUtil.distance(startPoint, endPoint)) {
            mapvalue.put("flag", "0");
            return mapvalue;
        }

        Vector2D tempResult = null;

        // Layout starts from the wall end nearer basePoint. Example: wall (0,0)-(100,0), offset
        // 10, length 30 gives p0 (10,0) and p1 (40,0).
        if (GeometryUtil.distance(boxModel.anchorPoint, startPoint) < GeometryUtil.distance(boxModel.anchorPoint, endPoint)) {
            tempResult = new Vector2D(endPoint.x - startPoint.x, endPoint.y - startPoint.y).normalize().scale(boxHeight);
            position[0] = new PointF(startPoint.x + tempResult.x, startPoint.y + tempResult.y);
            tempResult = new Vector2D(endPoint.x - startPoint.x, endPoint.y - startPoint.y).normalize().scale(boxLength + boxHeight);
            position[1] = new PointF(startPoint.x + tempResult.x, startPoint.y + tempResult.y);
        } else {
            tempResult = new Vector2D(startPoint.x - endPoint.x, startPoint.y - endPoint.y).normalize().scale(boxHeight);
            position[0] = new PointF(endPoint.x + tempResult.x, endPoint.y + tempResult.y);
            tempResult = new Vector2D(startPoint.x - endPoint.x, startPoint.y - endPoint.y).normalize().scale(boxLength + boxHeight);
            position[1] = new PointF(endPoint.x + tempResult.x, endPoint.y + tempResult.y);
        }

        //第一个端点和第二个端点的中点
        float pointX = (position[0].x + position[1].x) / 2.0f;
        float pointY = (position[0].y + position[1].y) / 2.0f;
        PointF midPoint = new PointF(pointX, pointY); // 中点

        Vector2D sideVec = new Vector2D(position[1].x - position[0].x, position[1].y - position[0].y);
        sideVec = sideVec.negate(sideVec).rotate(90).normalize();    // 单向量垂直于边

        // A probe point half a depth off the middle of the wall-side edge picks which side of the
        // wall the depth is laid out on. Vertices stay in ring order p0, p1, p2, p3, which the
        // polygon test at 185 and the edge distances at 190-195 rely on.
        boolean needAdjust = containsPoint(new PointF(midPoint.x + sideVec.x * boxDepth / 2, midPoint.y + sideVec.y * boxDepth / 2), mRoom);

        tempResult = new Vector2D(position[0].x - position[1].x, position[0].y - position[1].y).normalize().rotateReverse((needAdjust) ? -90 : 90).scale(boxDepth);

        position[2] = new PointF(position[1].x + tempResult.x, position[1].y + tempResult.y);
        tempResult = new Vector2D(position[1].x - position[0].x, position[1].y - position[0].y).normalize().rotate((needAdjust) ? -90 : 90).scale(boxDepth);

        position[3] = new PointF(position[0].x + tempResult.x, position[0].y + tempResult.y);


        // handlePoint keeps its direction from basePoint but is moved to the distance
        // basePoint→p0.
        Vector2D tempVector = new Vector2D(boxModel.droopPoint.x - boxModel.anchorPoint.x, boxModel.droopPoint.y -
                boxModel.anchorPoint.y);

        float sqrt = GeometryUtil.distance(position[0], boxModel.anchorPoint);

        tempResult = tempVector.normalize().scale(sqrt);
        boxModel.droopPoint = new PointF(tempResult.x + boxModel.anchorPoint.x, tempResult.y
                + boxModel.anchorPoint.y);


        boxModel.points.clear();

        boxModel.points.add(position[0]);
        boxModel.points.add(position[1]);
        boxModel.points.add(position[2]);
        boxModel.points.add(position[3]);

        // Center is the midpoint between the midpoints of edges p0-p1 and p2-p3.
        PointF upmidPoint = new PointF((boxModel.points.get(1).x + boxModel.points.get(0).x) / 2, (boxModel.points.get(1).y + boxModel.points.get(0).y) / 2);// 上中点

        PointF down = new PointF((boxModel.points.get(2).x + boxModel.points.get(3).x) / 2, (boxModel.points.get(2).y + boxModel.points.get(3).y) / 2);
        boxModel.circleCentre = new PointF((upmidPoint.x + down.x) / 2, (upmidPoint.y + down.y) / 2);


        // Length and depth are swapped only when the first edge is exactly vertical, since the
        // float comparison is exact.
        if (boxModel.points.get(0).x == boxModel.points.get(1).x) {
            float temp = boxModel.length;
            boxModel.length = boxModel.width;
            boxModel.width = temp;
        }

        // A fresh id is generated on every call, so recomputing an existing box changes its id.
        boxModel.name = CommonUtils.generateUuid();// 生成id
        boxModel.referWall1 = newWall;


        // Flag contract: "0" rejected with no boxModel, "1" conflict but boxModel still returned,
        // "2" placed. By this point boxModel has already been mutated, so a "1" result still
        // leaves the new geometry on it.
        mapvalue.put("flag", "2");
        mapvalue.put("boxModel", boxModel);

        // Both wall corners of type 3 mark a conflict but do not stop the overlap checks.
        if ((newWall.startCorner.type == 3) && (newWall.endCorner.type == 3)) {
            mapvalue.put("flag", "1");
        }
        // 判断箱体和门窗是否有重叠
        for (int i = 0; i < openings.size(); i++) {
            Opening openModel = openings.get(i);
            // Type 1004 openings belonging to another room are skipped entirely, including the
            // wall-line test at 176.
            if (openModel.openingType == 1004) {
                if (!boxModel.roomName.equals(openModel.roomName)) {
                    continue;
                }
            }
            if (openModel.openingType == 1003 || openModel.openingType == 1001 || openModel.openingType == 1005) {
                ArrayList<PointF> vertexs = openModel.points;
                // The opening edge is taken from vertices 0-1 when vertex 0 lies on this wall,
                // otherwise from vertices 5-4. That second case needs at least six vertices.
                if (GeometryUtil.isOnSegment(startPoint, endPoint, vertexs.get(0))) {
                    PointF vertexStart = vertexs.get(0);
                    PointF vertexEnd = vertexs.get(1);
                    // Overlap here means an endpoint of one segment lies on the other. Collinear
                    // segments that only come near each other without touching do not count.
                    if (GeometryUtil.isOnSegment(position[0], position[1], vertexStart)
                            || GeometryUtil.isOnSegment(position[0], position[1], vertexEnd)
                            || GeometryUtil.isOnSegment(vertexStart, vertexEnd, position[0])
                            || GeometryUtil.isOnSegment(vertexStart, vertexEnd, position[1])) {
                        mapvalue.put("flag", "1");
                    }
                } else {
                    PointF vertexStart = vertexs.get(5);
                    PointF vertexEnd = vertexs.get(4);
                    if (GeometryUtil.isOnSegment(position[0], position[1], vertexStart)
                            || GeometryUtil.isOnSegment(position[0], position[1], vertexEnd)
                            || GeometryUtil.isOnSegment(vertexStart, vertexEnd, position[0])
                            || GeometryUtil.isOnSegment(vertexStart, vertexEnd, position[1])) {
                        mapvalue.put("flag", "1");
                    }
                }
            }

            PointF start = new PointF(openModel.startCorner.posX, openModel.startCorner.posY);
            PointF end = new PointF(openModel.endCorner.posX, openModel.endCorner.posY);

            // 判断箱体和门窗墙线是否有重叠
            if (GeometryUtil.isOnSegment(position[0], position[1], start) || GeometryUtil.isOnSegment(position[0], position[1], end)
                    || GeometryUtil.isOnSegment(start, end, position[0]) || GeometryUtil.isOnSegment(start, end, position[1])) {
                mapvalue.put("flag", "1");
            }
        }
        // 判断是否和其他组件有重叠
        for (int i = 0; i < boxes.size(); i++) {
            StructureModel boxModel1 = boxes.get(i);    // 组件
            // Types 2001 and 2004 are treated as circles. They conflict if their center is inside
            // the box, or closer than their radius to any of the four edges. These conflicts
            // return at once, so height at 218 is never set for them.
            if (boxModel1.boxesType == 2001 || boxModel1.boxesType == 2004) {
                if (GeometryUtil.isPointInPolygon(boxModel.points, boxModel1.circleCentre)) {
                    mapvalue.put("flag", "1");
                    return mapvalue;
                }

                float temp = GeometryUtil.distancePointToSegment(boxModel1.circleCentre, position[0], position[1]);
                float mradius = boxModel1.diameter / 2;
                // The radius uses the same 0.05 scale as the box sizes. Example: diameter 400
                // gives 10 before doubleDimension.
                float mradius1 = ScreenUtil.doubleDimension(mradius * 0.05F, context);
                float mradius2 = GeometryUtil.distancePointToSegment(boxModel1.circleCentre, position[2], position[1]);
                float mradius3 = GeometryUtil.distancePointToSegment(boxModel1.circleCentre, position[2], position[3]);
                float mradius4 = GeometryUtil.distancePointToSegment(boxModel1.circleCentre, position[0], position[3]);

                if ((temp < mradius1
                        || mradius2 < mradius1
                        || mradius3 < mradius1
                        || mradius4 < mradius1
                )) {
                    mapvalue.put("flag", "1");
                    return mapvalue;
                }

            } else if (boxModel1.boxesType == 2002) {
                // Type 2002 boxes are compared only when they are in the same room or have an
                // empty roomName, and only by their first edge (vertices 0-1).
                if ((boxModel.roomName.equals(boxModel1.roomName) || "".equals(boxModel1.roomName))) {
                    PointF startPoint0 = new PointF(boxModel1.points.get(0).x, boxModel1.points.get(0).y);
                    PointF endPoint0 = new PointF(boxModel1.points.get(1).x, boxModel1.points.get(1).y);
                    if (GeometryUtil.isOnSegment(position[0], position[1], startPoint0) || GeometryUtil.isOnSegment(position[0], position[1], endPoint0)
                            || GeometryUtil.isOnSegment(startPoint0, endPoint0, position[0]) || GeometryUtil.isOnSegment(startPoint0, endPoint0, position[1])) {
                        mapvalue.put("flag", "1");
                    }
                }
            }
        }

        boxModel.height = (newWall.height);

        return mapvalue;
    }

    /**
     * 将引用旧墙体的门窗改为引用新墙体
     */
    private void replaceWallReference(ArrayList<WallModel> oldWalls, WallModel newWall) {
        if (oldWalls.size() > 0 && newWall != null) {
            try {
                StringBuilder oldWallNames = new StringBuilder();
                for (WallModel walltWallModel : oldWalls) {
                    oldWallNames.append(walltWallModel.name).append(",");
                }
                for (int i = 0; i < this.getFixtures().size(); i++) {
                    // 更新门窗
                    if (oldWallNames.toString().contains(this.getFixtures().get(i).wallName)) {
                        this.getFixtures().get(i).wallName = newWall.name;
                    }
                }
            } catch (Exception e) {
                LogUtil2.err("DrawModel", "changeOpenModelReferWall---" + e.getMessage().toString());
            }
        }
    }

    // 判断两个线段的重叠
    private boolean overlapsOnAxis(PointF vertex, PointF vertex1, PointF p1, PointF p2) {
        boolean isOverLap = true;
        {
            // Only the p1-p2 orientation is tested, with a tolerance under 2. If that edge is
            // neither near-vertical nor near-horizontal, the result is true.
            if (Math.abs(p1.x - p2.x) < 2) {
                List<Float> values = new ArrayList<Float>();
                values.add(vertex.y);
                values.add(vertex1.y);
                values.add(p1.y);
                values.add(p2.y);
                Collections.sort(values);

                float mZValue = values.get(0);
                // Overlap holds when the total span is shorter than the two lengths added
                // together. Example: [0,10] and [5,20] give 20 < 25, so they overlap. [0,10] and
                // [10,20] give 20 == 20, so they do not.
                if ((values.get(3) - mZValue) < (Math.abs(vertex.y - vertex1.y) + Math.abs(p1.y - p2.y))) {
                    ;
                } else {
                    isOverLap = false;
                }
            } else if (Math.abs(p1.y - p2.y) < 2) {
                List<Float> values = new ArrayList<Float>();
                values.add(vertex.x);
                values.add(vertex1.x);
                values.add(p1.x);
                values.add(p2.x);
                Collections.sort(values);

                float mZValue = values.get(0);
                if ((values.get(3) - mZValue) < (Math.abs(vertex.x - vertex1.x) + Math.abs(p1.x - p2.x))) {
                    ;
                } else {
                    isOverLap = false;
                }

            }

        }
        return isOverLap;
    }

    // 返回 2：PV3 或 PV4 落在 v1-v2 范围内；1：与端点距离小于阈值；0：其他
    private int isCornerActive(PointF v1, PointF v2, PointF PV3, PointF PV4) {
        float ox = v1.x < v2.x ? v1.x : v2.x;
        float lx = v1.x < v2.x ? v2.x : v1.x;
        float oy = v1.y < v2.y ? v1.y : v2.y;
        float ly = v1.y < v2.y ? v2.y : v1.y;

        float doorLenThresAparts = 55;
        if (Math.abs(ox - lx) < 0.5) {
            if ((PV3.y > oy && PV3.y < ly) || (PV4.y > oy && PV4.y < ly)) {
                return 2;
            }
            if (Math.abs(oy - PV3.y) < doorLenThresAparts) {
                return 1;
            } else if (Math.abs(oy - PV4.y) < doorLenThresAparts) {
                return 1;
            } else if (Math.abs(ly - PV3.y) < doorLenThresAparts) {
                return 1;
            } else if (Math.abs(ly - PV4.y) < doorLenThresAparts) {
                return 1;
            }
        } else if (Math.abs(oy - ly) < 0.5) {
            if ((PV3.x > ox && PV3.x < lx) || (PV4.x > ox && PV4.x < lx)) {
                return 2;
            }
            if (Math.abs(ox - PV3.x) < doorLenThresAparts) {
                return 1;
            } else if (Math.abs(ox - PV4.x) < doorLenThresAparts) {
                return 1;
            } else if (Math.abs(lx - PV3.x) < doorLenThresAparts) {
                return 1;
            } else if (Math.abs(lx - PV4.x) < doorLenThresAparts) {
                return 1;
            }
        } else {
            if (PV3.x > ox && PV3.x < lx && PV3.y > oy && PV3.y < ly) {
                return 2;
            } else if (PV4.x > ox && PV4.x < lx && PV4.y > oy && PV4.y < ly) {
                return 2;
            }
            if (Math.abs(oy - ly) < Math.abs(ox - lx)) {
                if (Math.abs(ox - PV3.x) < doorLenThresAparts) {
                    return 1;
                } else if (Math.abs(ox - PV4.x) < doorLenThresAparts) {
                    return 1;
                } else if (Math.abs(lx - PV3.x) < doorLenThresAparts) {
                    return 1;
                } else if (Math.abs(lx - PV4.x) < doorLenThresAparts) {
                    return 1;
                }
            } else {
                if (Math.abs(oy - PV3.y) < doorLenThresAparts) {
                    return 1;
                } else if (Math.abs(oy - PV4.y) < doorLenThresAparts) {
                    return 1;
                } else if (Math.abs(ly - PV3.y) < doorLenThresAparts) {
                    return 1;
                } else if (Math.abs(ly - PV4.y) < doorLenThresAparts) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 查找点所在的墙体
     */
    private WallModel findWallAt(PointF point, ArrayList<WallModel> walls) {
        WallModel returnWall = null;
        // Returns the first wall in list order whose segment holds the point. Null entries are
        // skipped, and null is returned when no wall matches.
        for (WallModel wallModel : walls) {
            if (wallModel != null) {
                PointF startPoint = wallModel.startCorner.toPointF();
                PointF endPoint = wallModel.endCorner.toPointF();
                // 判断点和线段的关系
                if (GeometryUtil.isOnSegment(startPoint, endPoint, point)) {
                    returnWall = wallModel;
                    break;
                }
            }
        }
        return returnWall;
    }


    // 填充模型变成管道
    private Map computeOpenBoxModel(WallModel wall, StructureModel box) {
        Map mapValue = new HashMap<>();


        float openBoxRadius = (ScreenUtil.doubleDimension(1.0f * (box.diameter) * 0.05F, context));

        Room oldRoom = findRoomByName(box.roomName);
        if (oldRoom != null) {        // 判断坐标是否符合
            float openBox_Dimens2 = ScreenUtil.doubleDimension(box.step * 0.05F, context);
            float boxHeight = ScreenUtil.doubleDimension(1.0f * (box.length) * 0.05F, context);


            PointF ret = null;

            float length = 3000.0f; // 象素值，边界射线找最近交点

            PointF newSlicePoint = null;
            Map returndata = null;
            Vector2D vec = null;

            oldRoom = findRoomByName(box.roomName);

            if ((box.anchorPoint == null || box.anchorPoint.equals(0, 0))) {
                PointF start = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                PointF end = new PointF(wall.endCorner.posX, wall.endCorner.posY);


                // The wall must be at least as long as the scaled diameter held in openBoxRadius.
                if (openBoxRadius > GeometryUtil.distance(start, end)) {
                    mapValue.put("flag", "0");
                    return mapValue;
                }


                Vector2D tempVector = new Vector2D(end.x - start.x, end.y - start.y).normalize();
                // 取离参考点较近的墙体端点
                float start_center = GeometryUtil.distance(box.anchorPoint, start);
                float end_center = GeometryUtil.distance(box.anchorPoint, end);


                Vector2D leftV1 = tempVector.scale(boxHeight + openBoxRadius / 2);

                Vector2D leftV2;
                if (start_center < end_center) {
                    ret = new PointF(start.x + leftV1.x, start.y + leftV1.y);
                    vec = leftV1.rotate(90).normalize().scale(openBoxRadius / 2);
                } else {
                    leftV2 = leftV1.negate(leftV1);
                    ret = new PointF(end.x + leftV2.x, end.y + leftV2.y);
                    vec = leftV2.rotate(90).normalize().scale(openBoxRadius / 2);
                }


                newSlicePoint = new PointF(ret.x + vec.x, ret.y + vec.y);

                // 点不在房间内时移到墙体另一侧
                if (!(containsPoint(newSlicePoint, oldRoom))) {
                    leftV2 = vec.negate(vec).scale(2.0f);
                    newSlicePoint = new PointF(newSlicePoint.x + leftV2.x, newSlicePoint.y + leftV2.y);
                }


                // Still outside after the shift, so the round box cannot fit on this wall.
                if (!containsPoint(newSlicePoint, oldRoom)) {
                    mapValue.put("flag", "0");
                    return mapValue;
                }

                box.circleCentre = newSlicePoint;

                // 判断参考点在哪段墙体上
                WallModel pickWall = findWallAt(box.anchorPoint, oldRoom.realityWalls);
                if (pickWall != null) {
                    newSlicePoint = GeometryUtil.projectPointOntoLine(newSlicePoint,
                            pickWall.startCorner.toPointF(), pickWall.endCorner.toPointF());
                    box.droopPoint = box.circleCentre;
                    box.anchorPoint = newSlicePoint;
                }
            } else {

                if (!(containsPoint(box.circleCentre, oldRoom))) {
                    mapValue.put("flag", "0");
                    return mapValue;
                }

                PointF drawPoint = box.anchorPoint;

                Vector2D drawVector = new Vector2D(box.circleCentre.x - drawPoint.x, box.circleCentre.y - drawPoint.y);
                Vector2D myVector = drawVector.normalize();//矢量归一化

                // Step from the anchor toward the current center by the wall offset plus half of
                // openBoxRadius. This point must be inside the room.
                PointF tempPoint = new PointF(drawPoint.x + myVector.x * (boxHeight + openBoxRadius / 2), drawPoint.y + myVector.y * (boxHeight + openBoxRadius / 2));

                PointF ret1 = null;    //射线所经过的点

                if (!containsPoint(tempPoint, oldRoom)) {
                    mapValue.put("flag", "0");
                    return mapValue;
                }

                drawVector = new Vector2D(drawPoint.x - tempPoint.x, drawPoint.y - tempPoint.y);
                myVector = drawVector.normalize();//矢量归一化

                myVector = myVector.rotate(90);        // 垂直向量

                returndata = findNearestWallHit(new PointF(tempPoint.x + myVector.x * length, tempPoint.y + myVector.y * length), tempPoint, findRoomByName(box.roomName).realityWalls);
                ret1 = (PointF) returndata.get("returnPoint");

                drawVector = new Vector2D(tempPoint.x - ret1.x, tempPoint.y - ret1.y);
                myVector = drawVector.normalize();//矢量归一化

                // Step back from the ray hit by sideOffset plus half of openBoxRadius. The result
                // becomes the new center if it passes the checks below.
                PointF tempPoint1 = new PointF(ret1.x + myVector.x * (openBox_Dimens2 + openBoxRadius / 2), ret1.y + myVector.y * (openBox_Dimens2 + openBoxRadius / 2));


                if (!containsPoint(tempPoint1, findRoomByName(box.roomName))) {
                    mapValue.put("flag", "0");
                    return mapValue;
                }

                // The anchor is projected onto box.wall, not the wall argument, so box.wall must
                // already be set on this path.
                ret = GeometryUtil.projectPointOntoLine(tempPoint1, new PointF(box.referWall1.startCorner.posX, box.referWall1.startCorner.posY),
                        new PointF(box.referWall1.endCorner.posX, box.referWall1.endCorner.posY));
                drawPoint = tempPoint1;
                for (WallModel wallModel : oldRoom.realityWalls) {
                    PointF tempStart = new PointF(wallModel.startCorner.posX, wallModel.startCorner.posY);
                    PointF tempEnd = new PointF(wallModel.endCorner.posX, wallModel.endCorner.posY);
                    // Reject if any real wall of the room comes closer to the new center than half
                    // of openBoxRadius.
                    if (GeometryUtil.distancePointToSegment(drawPoint, tempStart, tempEnd) < openBoxRadius / 2) {
                        mapValue.put("flag", "0");
                        return mapValue;
                    }
                }

                // The box is changed only after every check has passed, so a rejected anchored box
                // keeps its previous geometry.
                box.circleCentre = drawPoint;
                box.contraryPoint = ret1;
                box.anchorPoint = ret;

            }
        } else {
            // A missing room yields flag "1" with no boxModel entry, unlike the rectangular path,
            // where "1" always carries the box.
            mapValue.put("flag", "1");
            return mapValue;
        }

        mapValue.put("flag", "2");
        mapValue.put("boxModel", box);

        return mapValue;
    }


    /**
     * 计算开孔在墙上的六个顶点并检测冲突
     * flag: "0" 放不下, "1" 有冲突, "2" 可放置; openModel 为更新后的开孔
     */
    private Map placeFixture(WallModel wallModel, Opening openModel) {
        Map<String, Object> map = new HashMap<>();


        float widthSize, depthSize;
        if ("上水口".equals(openModel.openingName)) {
            widthSize = ScreenUtil.doubleDimension(8, context);
            depthSize = ScreenUtil.doubleDimension(10, context);
        } else if ("水表".equals(openModel.openingName)) {
            widthSize = ScreenUtil.doubleDimension(6, context);
            depthSize = ScreenUtil.doubleDimension(6, context);
        } else if ("开关 强插 弱插 门禁 插座".contains(openModel.openingName)) {
            widthSize = ScreenUtil.doubleDimension(15, context);
            depthSize = ScreenUtil.doubleDimension(15, context);
        } else {
            widthSize = ScreenUtil.doubleDimension(15, context);
            depthSize = ScreenUtil.doubleDimension(openModel.width * 0.05f, context);
        }
        // Model values are scaled by 0.05 before conversion, so a step of 200 passes 10 to
        // doubleDimension.
        float stepSize = ScreenUtil.doubleDimension(openModel.step * 0.05f, context);
        float offHeightSize = ScreenUtil.doubleDimension(openModel.offGroundHeight * 0.05f, context);
        if (depthSize <= 0 || widthSize <= 0) {
            map.put("flag", "0");
            return map;
        }
        // The off-ground height plus the width must fit within the wall height, scaled the same
        // way.
        if (offHeightSize + widthSize > ScreenUtil.doubleDimension(wallModel.height * 0.05f, context)) {
            map.put("flag", "0");
            return map;
        }
        ArrayList<Room> wallRooms = findRoomsContainingWall(wallModel);
        Room room = findRoomByName(openModel.roomName);
        WallModel roomWall;
        if (room != null) {
            roomWall = (WallModel) findWallOnRoomEdge(room, wallModel).get("tempWall");
        } else {
            roomWall = wallModel;
        }
        //最多存放的点
        PointF[] points = new PointF[6];
        //门框原点

        float x1 = roomWall.startCorner.posX;
        float y1 = roomWall.startCorner.posY;
        PointF startPoint = new PointF(x1, y1);
        float x2 = roomWall.endCorner.posX;
        float y2 = roomWall.endCorner.posY;
        PointF endPoint = new PointF(x2, y2);
        // The step plus the depth must fit within the length of the wall segment used.
        if ((stepSize + depthSize) > GeometryUtil.distance(startPoint, endPoint)) {
            map.put("flag", "0");
            return map;
        }
        PointF frameStart;
        PointF frameEnd;
        //从离渐近点较近的墙端点开始量取
        if (GeometryUtil.distance(openModel.asymptotePoint2, startPoint) < GeometryUtil.distance(openModel.asymptotePoint2, endPoint)) {
            Vector2D stepVektor = new Vector2D(endPoint.x - startPoint.x, endPoint.y - startPoint.y).normalize().scale(stepSize);
            frameStart = new PointF(startPoint.x + stepVektor.x, stepVektor.y + startPoint.y);
            Vector2D depthVektor = new Vector2D(endPoint.x - startPoint.x, endPoint.y - startPoint.y).normalize().scale(depthSize + stepSize);
            frameEnd = new PointF(startPoint.x + depthVektor.x, depthVektor.y + startPoint.y);
        } else {
            Vector2D stepVektor = new Vector2D(startPoint.x - endPoint.x, startPoint.y - endPoint.y).normalize().scale(stepSize);
            frameStart = new PointF(endPoint.x + stepVektor.x, stepVektor.y + endPoint.y);
            Vector2D depthVektor = new Vector2D(startPoint.x - endPoint.x, startPoint.y - endPoint.y).normalize().scale(depthSize + stepSize);
            frameEnd = new PointF(endPoint.x + depthVektor.x, depthVektor.y + endPoint.y);
        }
        points[0] = frameStart;//门框在主墙上的原点1
        points[1] = frameEnd;//门框在主墙上的原点2
        float centerX = (frameStart.x + frameEnd.x) / 2;
        float centerY = (frameStart.y + frameEnd.y) / 2;
        PointF centerPoint = new PointF(centerX, centerY);//门框中点

        Vector2D doorVektor = new Vector2D(frameEnd.x - frameStart.x, frameEnd.y - frameStart.y);
        // Projecting a vector onto itself keeps its direction, so this gives a unit normal to the
        // frame. nextPoint sits half a width off the frame centre as a probe.
        Vector2D temVektor = doorVektor.unit(doorVektor).rotate(90).normalize();//已经化为单位向量
        PointF nextPoint = new PointF(temVektor.x * widthSize / 2 + centerPoint.x, centerPoint.y + temVektor.y * widthSize / 2);//该点用来判断 某点是否在房间内
        int sign;
        // sign picks which side of the wall the outline is extruded to, depending on the probe
        // result.
        if ("0".equals(findRoomContaining(nextPoint, wallRooms).get("type"))) {
            sign = 1;
        } else {
            sign = -1;
        }
        // On a wall shared by two rooms, the side is flipped when the probe lands in a room other
        // than the opening's own room.
        if (wallRooms.size() == 2) {
            //墙属于两个房间时，按开孔所在房间确定方向
            if (!openModel.roomName.equals(findRoomContaining(nextPoint, wallRooms).get("roomName")) && !"".equals(openModel.roomName)) {
                sign = -sign;
            }
        }

        //判断外延线段 的方向
        Vector2D wallVektor = new Vector2D(frameStart.x - frameEnd.x, frameStart.y - frameEnd.y);
        Vector2D lotVektor = wallVektor.normalize().rotateReverse(sign * 90).scale(widthSize / 2);
        final float x3 = frameEnd.x + lotVektor.x;
        final float y3 = frameEnd.y + lotVektor.y;
        points[2] = new PointF(x3, y3);
        // Same direction as before, now with the full width instead of half.
        lotVektor = lotVektor.normalize().scale(widthSize);
        final float x4 = frameEnd.x + lotVektor.x;
        final float y4 = lotVektor.y + frameEnd.y;
        points[4] = new PointF(x4, y4);
        wallVektor = new Vector2D(frameEnd.x - frameStart.x, frameEnd.y - frameStart.y);
        lotVektor = wallVektor.normalize().rotate(sign * 90).scale(widthSize / 2);
        final float x5 = frameStart.x + lotVektor.x;
        final float y5 = frameStart.y + lotVektor.y;
        points[3] = new PointF(x5, y5);
        lotVektor = lotVektor.normalize().scale(widthSize);
        final float x6 = frameStart.x + lotVektor.x;
        final float y6 = lotVektor.y + frameStart.y;
        points[5] = new PointF(x6, y6);
        // asymptotePoint1 is moved onto the line from asymptotePoint2 toward its old position, at
        // the same distance as points[0] is from asymptotePoint2.
        wallVektor = new Vector2D(openModel.asymptotePoint1.x - openModel.asymptotePoint2.x, openModel.asymptotePoint1.y - openModel.asymptotePoint2.y);
        float asymptoteLength = GeometryUtil.distance(points[0], openModel.asymptotePoint2);
        wallVektor = wallVektor.normalize().scale(asymptoteLength);
        float x7 = wallVektor.x + openModel.asymptotePoint2.x;
        float y7 = wallVektor.y + openModel.asymptotePoint2.y;
        openModel.asymptotePoint1 = new PointF(x7, y7);
        // The order of the six points matters: 0 and 1 lie on the wall, 2 and 3 are half a width
        // out, 4 and 5 are a full width out. Other placements read index 0 to test wall membership
        // and read 5 and 4 as the outer edge.
        openModel.points.clear();
        for (int i = 0; i < 6; i++) {
            openModel.points.add(points[i]);
        }
        openModel.wallName = wallModel.name;
        // Every call assigns a new id, including calls that end in a conflict.
        openModel.name = CommonUtils.generateUuid();
        openModel.startCorner.posX = points[0].x;
        openModel.startCorner.posY = points[0].y;
        openModel.endCorner.posX = points[1].x;
        openModel.endCorner.posY = points[1].y;
        openModel.x = (openModel.startCorner.posX + openModel.endCorner.posX) / 2;
        openModel.y = (openModel.startCorner.posY + openModel.endCorner.posY) / 2;
        map.put("flag", "2");
        map.put("openModel", openModel);
        // Wall corners of type 3 mark a conflict before any overlap test runs. The loops below
        // only ever write "1", so a conflict can never be reset to "2".
        if(wallModel.startCorner.type==3 &&wallModel.endCorner.type==3 ){
            map.put("flag","1");
        }
        //下面循环判断是否碰撞
        for (int i = 0; i < openings.size(); i++) {
            Opening temOpening = openings.get(i);
            if (openModel.roomName.equals(temOpening.roomName) || "".equals(temOpening.roomName)) {
                if ((temOpening.openingType != 1003) && temOpening.openingType != 1001 && (temOpening.openingType != 1005)) {
                    if (temOpening.openingType == 1004) {
                        //有重叠时再比较高度范围
                        Double x1Value = (double) temOpening.startCorner.posX;
                        Double y1Value = (double) temOpening.startCorner.posY;
                        PointF orAX = new PointF(x1Value.floatValue(), y1Value.floatValue());

                        Double x2Value = (double) temOpening.endCorner.posX;
                        Double y2Value = (double) temOpening.endCorner.posY;
                        PointF orAY = new PointF(x2Value.floatValue(), y2Value.floatValue());
                        if (GeometryUtil.isOnSegment(points[0], points[1], orAX) || GeometryUtil.isOnSegment(points[0], points[1], orAY) || GeometryUtil.isOnSegment(orAX, orAY, points[0]) || GeometryUtil.isOnSegment(orAX, orAY, points[1])) {
                            float modelHigh = openModel.offGroundHeight + openModel.height;
                            float temHigh = temOpening.offGroundHeight + temOpening.height;
                            // Height ranges overlap only when the lower top exceeds the other's
                            // bottom. For example, 100–200 against 150–250 gives 200 > 150, which
                            // is a conflict. Ranges that only touch do not conflict.
                            if (modelHigh > temHigh) {
                                if (temHigh > openModel.offGroundHeight) {
                                    map.put("flag", "1");

                                }
                            } else {
                                if (modelHigh > temOpening.offGroundHeight) {
                                    map.put("flag", "1");
                                }
                            }
                        }
                    } else {
                        Double x1Value = (double) temOpening.startCorner.posX;
                        Double y1Value = (double) temOpening.startCorner.posY;
                        PointF orAX = new PointF(x1Value.floatValue(), y1Value.floatValue());
                        Double x2Value = (double) temOpening.endCorner.posX;
                        Double y2Value = (double) temOpening.endCorner.posY;
                        PointF orAY = new PointF(x2Value.floatValue(), y2Value.floatValue());
                        if (GeometryUtil.isOnSegment(points[0], points[1], orAX) || GeometryUtil.isOnSegment(points[0], points[1], orAY) || GeometryUtil.isOnSegment(orAX, orAY, points[0]) || GeometryUtil.isOnSegment(orAX, orAY, points[1])) {
                            map.put("flag", "1");

                        }
                    }
                } else {

                    ArrayList<PointF> points1 = temOpening.points;
                    // When another opening's first point lies on this wall, its wall edge (points
                    // 0 to 1) is compared. Otherwise its outer edge (points 5 to 4) is compared.
                    // That opening must hold at least six points.
                    if (GeometryUtil.isOnSegment(startPoint, endPoint, points1.get(0))) {

                        PointF orAX = points1.get(0);
                        PointF orAY = points1.get(1);
                        if (GeometryUtil.isOnSegment(points[0], points[1], orAX) || GeometryUtil.isOnSegment(points[0], points[1], orAY) || GeometryUtil.isOnSegment(orAX, orAY, points[0]) || GeometryUtil.isOnSegment(orAX, orAY, points[1])) {

                            map.put("flag", "1");

                        }
                    } else {
                        //不在当前墙上时检测外部线段
                        PointF orAX = points1.get(5);
                        PointF orAY = points1.get(4);
                        if (GeometryUtil.isOnSegment(points[0], points[1], orAX) || GeometryUtil.isOnSegment(points[0], points[1], orAY) || GeometryUtil.isOnSegment(orAX, orAY, points[0]) || GeometryUtil.isOnSegment(orAX, orAY, points[1])) {
                            map.put("flag", "1");

                        }
                    }
                }
            }
        }
        //下面判断是否与梁发生冲突
        for (int i = 0; i < boxes.size(); i++) {
            StructureModel structureModel = boxes.get(i);

            // Boxes of type 2001 never conflict.
            if (structureModel.boxesType != 2001) {

                if (structureModel.boxesType == 2003) {

                    ArrayList<PointF> tempboxes = structureModel.points;
                    if ((GeometryUtil.isOnSegment(points[0], points[1], tempboxes.get(0)) || GeometryUtil.isOnSegment(points[0], points[1], tempboxes.get(1)) || (GeometryUtil.isOnSegment(points[0], points[1], tempboxes.get(2)) || GeometryUtil.isOnSegment(points[0], points[1], tempboxes.get(3))))) {

                        if ((structureModel.offGroundHeight < (openModel.height + openModel.offGroundHeight))) {
                            // This relies on wallName having been set above. For a 2003 box,
                            // referWall1 to referWall3 must all be non-null.
                            if (openModel.wallName.equals(structureModel.referWall1.name) || openModel.wallName.equals(structureModel.referWall2.name) || (openModel.wallName.equals(structureModel.referWall3.name))) {
                                map.put("flag", "1");
                            }
                        }
                    }
                }
                // Type 2002 is compared by its segment from point 0 to point 1, within the same
                // room or when the box has an empty room name.
                if (structureModel.boxesType == 2002) {
                    if (openModel.roomName.equals(structureModel.roomName) || "".equals(structureModel.roomName)) {
                        float meX = structureModel.points.get(0).x;
                        float meY = structureModel.points.get(0).y;
                        PointF orAX = new PointF(meX, meY);

                        float mEX = structureModel.points.get(1).x;
                        float mEY = structureModel.points.get(1).y;
                        PointF orAY = new PointF(mEX, mEY);

                        if (GeometryUtil.isOnSegment(points[0], points[1], orAX) || GeometryUtil.isOnSegment(points[0], points[1], orAY)
                                || GeometryUtil.isOnSegment(orAX, orAY, points[0]) || GeometryUtil.isOnSegment(orAX, orAY, points[1])) {
                            map.put("flag", "1");
                        }

                    }
                }
            }
        }
        return map;
    }

    /**
     * 通过两个直角拐点之一连接两点
     * 返回 type 以及路径点集 refPoints / refPoints1
     */
    private HashMap<String, Object> findRoutePoints(PointF startPoint, PointF endPoint) {
        // The values are an Integer under "type" and lists of points under "refPoints" and
        // "refPoints1". Type 0 with neither list means no route was found.
        HashMap map = new HashMap<>();
        map.put("type", 0);
        ArrayList<PointF> refPoints = new ArrayList<>();
        ArrayList<PointF> refPoints1 = new ArrayList<>();
        //先按左上角开始计算
        PointF firstRef = new PointF(startPoint.x, endPoint.y);
        PointF sencRef = new PointF(endPoint.x, startPoint.y);
        // When start and end are within 1 of each other on x or on y, no corner is needed. The
        // result is decided here and returned early.
        if (Math.abs(firstRef.x - sencRef.x) <= 1 || Math.abs(firstRef.y - sencRef.y) <= 1) {
            if (hasCorner(firstRef) && hasCorner(sencRef) && crossesLines(firstRef, sencRef)) {
                map.put("type", 1);
                refPoints.add(firstRef);
                refPoints.add(sencRef);
                map.put("refPoints", refPoints);
            }
            return map;
        }
        //判断左上角是否在房间内
        if (!"1".equals(findRoomContaining(firstRef, rooms).get("type"))) {
            HashMap temMaps1 = classifyWall(firstRef, startPoint);
            HashMap temMap2 = classifyWall(firstRef, endPoint);
            String type0 = temMaps1.get("type").toString();
            String type1 = temMap2.get("type").toString();
            if (type0.equals("1") && type1.equals("1")) {
                map.put("type", 1);
                refPoints.add(startPoint);
                refPoints.add(firstRef);
                refPoints.add(endPoint);
                map.put("refPoints", refPoints);
            }
        }
        if (!"1".equals(findRoomContaining(sencRef, rooms).get("type"))) {
            HashMap temMaps1 = classifyWall(sencRef, startPoint);
            HashMap temMap2 = classifyWall(sencRef, endPoint);
            String type0 = temMaps1.get("type").toString();
            String type1 = temMap2.get("type").toString();
            if (type0.equals("1") && type1.equals("1")) {
                map.put("type", 1);
                refPoints1.add(startPoint);
                refPoints1.add(sencRef);
                refPoints1.add(endPoint);
                map.put("refPoints1", refPoints1);
            }
        }
        return map;
    }

    //把房梁贴在它的参考墙上,求出房梁的4个顶点,flag: 0 不成立, 1 高度冲突, 2 成功
    private Map fitBeamOnWall(StructureModel structureModel) {
        // The result map always carries "flag": "0" when the beam cannot be placed, "1" on a
        // height or overlap conflict, "2" on success.
        HashMap<String, Object> ret = new HashMap<>();
        // Stored sizes are scaled by 0.05 and doubled into screen units, and every comparison
        // below uses these screen values.
        float oriWidth = ScreenUtil.doubleDimension(structureModel.width * 0.05F, context);
        float offset = ScreenUtil.doubleDimension(structureModel.step * 0.05F, context);
        float oriHeight = structureModel.height;
        WallModel wall = structureModel.referWall1;
        if (oriWidth < ScreenUtil.doubleDimension(0.25F, context)) {
            ret.put("flag", "0");
        } else {
            PointF p1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
            PointF p2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);
            // The beam must be narrower than the wall, and width plus offset must not run past the
            // wall's end.
            if (oriWidth >= GeometryUtil.distance(p1, p2)) {
                ret.put("flag", "0");
            } else if (oriWidth + offset > ScreenUtil.doubleDimension(wall.length * 0.05F, context)) {
                ret.put("flag", "0");
            } else {
                //得到房梁的中垂范围
                PointF box1 = structureModel.points.get(1);
                PointF box2 = structureModel.points.get(2);
                PointF box0 = structureModel.points.get(0);
                PointF box3 = structureModel.points.get(3);
                PointF midPoint1 = new PointF((box1.x + box2.x) / 2.0F, (box1.y + box2.y) / 2.0F);
                PointF midPoint2 = new PointF((box0.x + box3.x) / 2.0F, (box0.y + box3.y) / 2.0F);
                // For every room, when midPoint1's lookup reports type "1", the last real wall of
                // that room that holds both ends of the reference wall replaces wall.
                for (int k = 0; k < rooms.size(); k++) {
                    Room r = rooms.get(k);
                    PointF wallStart = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                    PointF wallEnd = new PointF(wall.endCorner.posX, wall.endCorner.posY);
                    if ("1".equals(findRoomContaining(midPoint1, rooms).get("type"))) {
                        //房间里有墙与这面墙重合,那么就取这一面墙
                        for (int n = 0; n < r.realityWalls.size(); n++) {
                            WallModel w = r.realityWalls.get(n);
                            PointF pillarPoint0 = new PointF(w.startCorner.posX, w.startCorner.posY);
                            PointF pillarPoint1 = new PointF(w.endCorner.posX, w.endCorner.posY);
                            if (GeometryUtil.isOnSegment(pillarPoint0, pillarPoint1, wallStart)
                                    && GeometryUtil.isOnSegment(pillarPoint0, pillarPoint1, wallEnd)) {
                                wall = w;
                            }
                        }
                    }
                }
                Room room1 = (Room) findRoomContaining(midPoint1, rooms).get("room");
                Room room2 = (Room) findRoomContaining(midPoint2, rooms).get("room");
                new ArrayList<>();
                ArrayList<WallModel> roomWalls;
                // Walls come from the room holding edge 1-2's midpoint, falling back to the room
                // holding edge 0-3's midpoint. With neither, the beam cannot be placed.
                if (room1 != null) {
                    roomWalls = room1.realityWalls;
                } else {
                    if (room2 == null) {
                        ret.put("flag", "0");
                        return ret;
                    }
                    roomWalls = room2.realityWalls;
                }

                //确定由哪个点拉动房梁的宽度
                PointF nearPoint;
                // Measure from whichever wall end lies nearer asymptotePoint2. With offset 10 and
                // width 40, nearPoint is 30 from that end and the two wall-side corners land 10
                // and 50 from it.
                if (GeometryUtil.distance(structureModel.asymptotePoint2, p1) < GeometryUtil.distance(structureModel.asymptotePoint2, p2)) {
                    Vector2D vectorPall = new Vector2D(p2.x - p1.x, p2.y - p1.y).normalize();
                    float xx = structureModel.asymptotePoint2.x + vectorPall.x * offset;
                    float yy = structureModel.asymptotePoint2.y + vectorPall.y * offset;
                    // asymptotePoint1 is written here, so it changes even when the method later
                    // returns flag "0" or "1".
                    structureModel.asymptotePoint1 = new PointF(xx, yy);
                    xx = vectorPall.x * (oriWidth / 2.0F + offset) + p1.x;
                    yy = vectorPall.y * (offset + oriWidth / 2.0F) + p1.y;
                    nearPoint = new PointF(xx, yy);
                } else {
                    Vector2D vectorPall = new Vector2D(p1.x - p2.x, p1.y - p2.y).normalize();
                    float xx = structureModel.asymptotePoint2.x + vectorPall.x * offset;
                    float yy = structureModel.asymptotePoint2.y + vectorPall.y * offset;
                    structureModel.asymptotePoint1 = new PointF(xx, yy);
                    xx = vectorPall.x * (oriWidth / 2.0F + offset) + p2.x;
                    yy = vectorPall.y * (offset + oriWidth / 2.0F) + p2.y;
                    nearPoint = new PointF(xx, yy);
                }

                PointF[] pillarPoints = new PointF[4];
                //墙上的两个点
                Vector2D vectorToStart = new Vector2D(p1.x - nearPoint.x, p1.y - nearPoint.y).normalize();
                PointF pointCenter0 = new PointF(nearPoint.x + vectorToStart.x * oriWidth / 2.0F,
                        vectorToStart.y * oriWidth / 2.0F + nearPoint.y);
                pillarPoints[0] = new PointF(pointCenter0.x, pointCenter0.y);
                Vector2D vectorToEnd = new Vector2D(p2.x - nearPoint.x, p2.y - nearPoint.y).normalize();
                PointF pointCenter1 = new PointF(nearPoint.x + vectorToEnd.x * oriWidth / 2.0F,
                        nearPoint.y + vectorToEnd.y * oriWidth / 2.0F);
                pillarPoints[1] = new PointF(pointCenter1.x, pointCenter1.y);

                Vector2D vector1 = new Vector2D(pointCenter0.x - pointCenter1.x, pointCenter0.y - pointCenter1.y);
                Vector2D vectorReverse = vector1.negate(vector1);
                //点2
                Vector2D vectorPall = vector1.rotate(90.0F).normalize();
                float xxx = pointCenter1.x + vectorPall.x * 3000.0F;
                float yyy = vectorPall.y * 3000.0F + pointCenter1.y;
                // Cast a 3000-unit ray perpendicular to the wall from corner 1. If it hits no room
                // wall, cast it the other way. Walls farther than 3000 are never found.
                HashMap map1 = findNearestWallHit(pointCenter1, new PointF(xxx, yyy), roomWalls);
                pillarPoints[2] = (PointF) map1.get("returnPoint");
                if (pillarPoints[2] == null) {  //没有找到点的话,朝反方向寻找
                    Vector2D vector = vector1.rotate(90.0F);
                    vector = vector.negate(vector).normalize();
                    xxx = pointCenter1.x + vector.x * 3000.0F;
                    yyy = vector.y * 3000.0F + pointCenter1.y;
                    map1 = findNearestWallHit(pointCenter1, new PointF(xxx, yyy), roomWalls);
                    pillarPoints[2] = (PointF) map1.get("returnPoint");
                }
                // referWall2 comes from the last search made, so it can be null when neither
                // direction hit.
                structureModel.referWall2 = (WallModel) map1.get("returnWall");
                //点3
                Vector2D vectorPall2 = vectorReverse.rotateReverse(90.0F).normalize();
                xxx = pointCenter0.x + vectorPall2.x * 3000.0F;
                yyy = vectorPall2.y * 3000.0F + pointCenter0.y;
                HashMap map2 = findNearestWallHit(pointCenter0, new PointF(xxx, yyy), roomWalls);
                pillarPoints[3] = (PointF) map2.get("returnPoint");
                if (pillarPoints[3] == null) {  //没有找到点的话,朝反方向寻找
                    Vector2D vector = vectorReverse.rotateReverse(90.0F);
                    vector = vector.negate(vector).normalize();
                    xxx = pointCenter0.x + vector.x * 3000.0F;
                    yyy = vector.y * 3000.0F + pointCenter0.y;
                    map2 = findNearestWallHit(pointCenter0, new PointF(xxx, yyy), roomWalls);
                    pillarPoints[3] = (PointF) map2.get("returnPoint");
                }
                structureModel.referWall3 = (WallModel) map2.get("returnWall");

                // Flag "2" is set early and may be overwritten by "1" below. "wall" and "boxModel"
                // stay in the map even then.
                ret.put("flag", "2");
                ret.put("wall", wall);
                ret.put("boxModel", structureModel);

                //与顶面比较,是否可以放进去
                if (oriHeight > structureModel.referWall1.height) {
                    ret.put("flag", "1");
                } else if (structureModel.referWall2 != null && oriHeight > structureModel.referWall2.height) {
                    ret.put("flag", "1");
                } else {
                    if (structureModel.referWall3 == null || !(oriHeight > structureModel.referWall3.height)) {
                        // The points are cleared before the null check below, so a missing hit
                        // returns flag "0" with the model's points only partly refilled.
                        structureModel.points.clear();

                        //首先判断是否这4个点都有交点
                        for (int i = 0; i < 4; i++) {
                            if (pillarPoints[i] == null) {
                                ret.put("flag", "0");
                                return ret;
                            }
                            structureModel.points.add(pillarPoints[i]);
                        }

                        if (wall.startCorner.type == 3 && wall.endCorner.type == 3) {}

                        //检查是否与其他box相交
                        for (int i = 0; i < boxes.size(); i++) {
                            StructureModel s = boxes.get(i);
                            // Only boxes of type 2003 are tested for overlap.
                            if (s.boxesType == 2003) {
                                PointF s0 = s.points.get(0);
                                PointF s1 = s.points.get(1);
                                PointF s3 = s.points.get(3);
                                PointF s2 = s.points.get(2);
                                if (GeometryUtil.segmentsIntersect(s0, s3, pillarPoints[1], pillarPoints[2])) {
                                    PointF p23 = GeometryUtil.computeIntersection(s0, s1, pillarPoints[2], pillarPoints[3]);
                                    PointF p01 = GeometryUtil.computeIntersection(s0, s1, pillarPoints[0], pillarPoints[1]);
                                    // A result equal to (0,0) is treated as no crossing. A real
                                    // intersection at the origin would therefore be missed.
                                    if (!p23.equals(0.0F, 0.0F) || !p01.equals(0.0F, 0.0F)) {
                                        ret.put("flag", "1");
                                        return ret;
                                    }
                                }
                            }
                        }

                        //检查这4个点是否在门窗范围内
                        for (int i = 0; i < openings.size(); i++) {
                            Opening opening = openings.get(i);
                            if (opening.openingType == 1003 || opening.openingType == 1005 || opening.openingType == 1001) {
                                ArrayList<PointF> ps = opening.points;
                                // The opening's outline is read at indices 0 and 1 when point 0
                                // lies on this wall, otherwise at 4 and 5, so at least six points
                                // are expected.
                                if (GeometryUtil.isOnSegment(p1, p2, ps.get(0))) {
                                    PointF b1 = ps.get(1);
                                    PointF b2 = ps.get(0);
                                    if ((GeometryUtil.isOnSegment(b1, b2, structureModel.points.get(0))
                                            || GeometryUtil.isOnSegment(b1, b2, structureModel.points.get(1))
                                            || GeometryUtil.isOnSegment(b1, b2, structureModel.points.get(2))
                                            || GeometryUtil.isOnSegment(b1, b2, structureModel.points.get(3)))
                                            && opening.height + opening.offGroundHeight > oriHeight) {
                                        ret.put("flag", "1");
                                        return ret;
                                    }
                                } else {
                                    PointF b1 = ps.get(5);
                                    PointF b2 = ps.get(4);
                                    if ((GeometryUtil.isOnSegment(b1, b2, structureModel.points.get(0))
                                            || GeometryUtil.isOnSegment(b1, b2, structureModel.points.get(1))
                                            || GeometryUtil.isOnSegment(b1, b2, structureModel.points.get(2))
                                            || GeometryUtil.isOnSegment(b1, b2, structureModel.points.get(3)))
                                            && opening.height + opening.offGroundHeight > oriHeight) {
                                        ret.put("flag", "1");
                                        return ret;
                                    }
                                }
                            }
                            // This check runs for every opening type. It also requires the opening
                            // to sit on one of the three reference walls.
                            PointF p3 = new PointF(opening.startCorner.posX, opening.startCorner.posY);
                            PointF p4 = new PointF(opening.endCorner.posX, opening.endCorner.posY);
                            if ((GeometryUtil.isOnSegment(p3, p4, structureModel.points.get(0))
                                    || GeometryUtil.isOnSegment(p3, p4, structureModel.points.get(1))
                                    || GeometryUtil.isOnSegment(p3, p4, structureModel.points.get(2))
                                    || GeometryUtil.isOnSegment(p3, p4, structureModel.points.get(3)))
                                    && opening.height + opening.offGroundHeight > oriHeight
                                    && (opening.wallName.equals(structureModel.referWall1.name)
                                    || opening.wallName.equals(structureModel.referWall2.name)
                                    || opening.wallName.equals(structureModel.referWall3.name))) {
                                //所拉动的侧边在门窗的侧边上了,需要报错
                                ret.put("flag", "1");
                                return ret;
                            }
                        }

                        //设置圆心放置在中间
                        StructureModel b = (StructureModel) ret.get("boxModel");
                        if (b != null && b.points.size() > 0) {
                            float xc = b.points.get(0).x + (b.points.get(3).x - b.points.get(0).x) / 2.0F;
                            float yc = b.points.get(0).y + (b.points.get(3).y - b.points.get(0).y) / 2.0F;
                            float xc1 = b.points.get(1).x + (b.points.get(2).x - b.points.get(1).x) / 2.0F;
                            float yc1 = (b.points.get(2).y - b.points.get(1).y) / 2.0F + b.points.get(1).y;
                            b.circleCentre = new PointF(xc + (xc1 - xc) / 2.0F, (yc1 - yc) / 2.0F + yc);
                            LogUtil2.logDebug("centerpoint", b.circleCentre.toString());
                            LogUtil2.logDebug("centerpoint", b.points.toString());
                        }

                        structureModel.boxName = "房梁";

                        //根据0，3计算
                        float len0_3 = ScreenUtil.halveDimension((int) GeometryUtil.distance(pillarPoints[0], pillarPoints[3]), context) / 0.05F;
                        //根据1，2计算
                        float len1_2 = ScreenUtil.halveDimension((int) GeometryUtil.distance(pillarPoints[1], pillarPoints[2]), context) / 0.05F;

                        // The stored length is the longer of the two side edges, since they can
                        // differ when the far walls are not parallel.
                        if (len0_3 > len1_2) {
                            structureModel.length = len0_3;
                        } else {
                            structureModel.length = len1_2;
                        }
                        return ret;
                    }
                    ret.put("flag", "1");
                }
            }
        }
        return ret;
    }

    //按垂点距离和反向距离求出box的圆心,并得到4个顶点,flag: 0 不成立, 2 成功
    private Map fitBoxOnWall(WallModel wall, StructureModel structureModel) {
        HashMap<String, Object> ret = new HashMap<>();

        float oriLength = ScreenUtil.doubleDimension(structureModel.length * 0.05F, context);
        float oriWidth = ScreenUtil.doubleDimension(structureModel.width * 0.05F, context);
        float droopDistance = ScreenUtil.doubleDimension(structureModel.droopDistance * 0.05F, context);
        float contraryDistance = ScreenUtil.doubleDimension(structureModel.contraryDistance * 0.05F, context);

        //长宽小于15的都认为不成立
        if (oriWidth < 15.0F || oriLength < 15.0F) {
            ret.put("flag", "0");
            return ret;
        }

        Room room = findRoomByName(structureModel.roomName);
        if (room == null) {
            ret.put("flag", "0");
            return ret;
        }

        PointF tempDroopPoint = structureModel.droopPoint;
        Vector2D vectorDc = new Vector2D(structureModel.circleCentre.x - tempDroopPoint.x, structureModel.circleCentre.y - tempDroopPoint.y).normalize();    //有垂点到圆心的单位向量
        Vector2D vectorX = new Vector2D(1.0F, 0.0F);  //x轴单位向量
        float droopDistanceC;
        float contraryDistanceC;
        // Only an exactly vertical droop direction gives a dot product of exactly 0. Any other
        // direction, however steep, puts the width along the droop direction and the length across
        // it.
        if (vectorX.dot(vectorDc) != 0.0F) {
            droopDistanceC = oriWidth / 2.0F + droopDistance;
            contraryDistanceC = oriLength / 2.0F + contraryDistance;
        } else {
            droopDistanceC = oriLength / 2.0F + droopDistance;
            contraryDistanceC = oriWidth / 2.0F + contraryDistance;
        }

        // Example: width 40 and droop distance 10 put the centre 30 from the droop point, along
        // the droop-to-centre direction.
        PointF circlePoint = new PointF(vectorDc.x * droopDistanceC + tempDroopPoint.x, droopDistanceC * vectorDc.y + tempDroopPoint.y);

        //判断该圆心是否在房间之内
        if (!containsPoint(circlePoint, room)) {
            ret.put("flag", "0");
            return ret;
        }

        //求得逆时针旋转90度之后的向量,并让它朝向反向点
        Vector2D vectorChuiZ = new Vector2D(tempDroopPoint.x - circlePoint.x, tempDroopPoint.y - circlePoint.y).normalize().rotate(90.0F);
        Vector2D vectorCc = new Vector2D(structureModel.contraryPoint.x - structureModel.circleCentre.x, structureModel.contraryPoint.y - structureModel.circleCentre.y);
        if (vectorCc.dot(vectorChuiZ) < 0.0F) {
            vectorChuiZ = vectorChuiZ.negate(vectorChuiZ);   //向量取反
        }

        PointF chuiZPoint1 = new PointF(vectorChuiZ.x * 3000.0F + circlePoint.x, vectorChuiZ.y * 3000.0F + circlePoint.y);
        // The ray runs from 3000 units out back toward circlePoint. The wall hit nearest along it
        // becomes the new contrary point.
        PointF contraryPoint = (PointF) findNearestWallHit(chuiZPoint1, circlePoint, findRoomByName(structureModel.roomName).realityWalls)
                .get("returnPoint");
        Vector2D vectorBack = new Vector2D(circlePoint.x - contraryPoint.x, circlePoint.y - contraryPoint.y).normalize();
        // Step back from the contrary wall by half the other size plus the contrary distance.
        PointF centrePoint = new PointF(vectorBack.x * contraryDistanceC + contraryPoint.x, contraryDistanceC * vectorBack.y + contraryPoint.y);
        if (!containsPoint(centrePoint, room)) {
            ret.put("flag", "0");
            return ret;
        }

        // The droop point is recomputed as the foot of the perpendicular from the new centre onto
        // referWall1's line.
        PointF droopPoint = GeometryUtil.projectPointOntoLine(centrePoint,
                new PointF(structureModel.referWall1.startCorner.posX, structureModel.referWall1.startCorner.posY),
                new PointF(structureModel.referWall1.endCorner.posX, structureModel.referWall1.endCorner.posY));
        // The model is updated before the corner check below, so a flag "0" from that check still
        // leaves the new centre, contrary point, droop point and corners in place.
        structureModel.circleCentre = centrePoint;
        structureModel.contraryPoint = contraryPoint;
        structureModel.droopPoint = droopPoint;
        setBoxCorners(structureModel, centrePoint, oriWidth, oriLength);

        //4个顶点都要在房间之内
        for (PointF point : structureModel.points) {
            // A corner is rejected only when both room tests fail, so a point accepted by either
            // one counts as inside.
            if (!isPointInRoom(point, room) && !containsPoint(point, room)) {
                ret.put("flag", "0");
                return ret;
            }
        }

        // A new id is assigned only on success.
        structureModel.name = CommonUtils.generateUuid();
        ret.put("flag", "2");
        ret.put("boxModel", structureModel);
        return ret;
    }

    /**
     * Builds an opening rectangle for a tap at pP. The map holds "flag" "1" with "wall" and
     * "openModel" when it snaps onto a wall that bounds a room, "flag" "0" with only "openModel"
     * when it stays where tapped, and no keys at all when the check below returns early.
     */
    private HashMap buildOpenModel(PointF pP, int openingType) {
        HashMap retValue = new HashMap();
        // For these two types, walls are scanned from last to first. The first valid wall with
        // nonzero distance that bounds no room, and is not a segment wall, ends the method with an
        // empty map.
        if (1003 == openingType || 1005 == openingType) {
            if (walls.size() > 0) {
                for (int i = walls.size() - 1; i >= 0; i--) {
                    WallModel wall = walls.get(i);
                    if (wall != null) {
                        if (isInvalidWall(wall)) continue;
                    }
                    if (wall.distance != 0) {
                        boolean isSegmentWall = false;
                        ArrayList containingRooms = findRoomsContainingWall(wall);
                        if (containingRooms.size() == 0) {// 非线段墙而且不是房间的边界
                            PointF wallStartP = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                            PointF wallEndP = new PointF(wall.endCorner.posX, wall.endCorner.posY);
                            for (Opening open : openings) {
                                if (1003 == open.openingType || 1005 == open.openingType) {
                                    // A segment wall is one whose ends equal points 4 and 5 of an
                                    // existing opening of the same two types, in either order.
                                    // PointF equality is exact, so nearly equal ends do not match.
                                    if ((wallStartP.equals(open.points.get(4)) && wallEndP.equals(open.points.get(5))) || (wallStartP.equals(open.points.get(5)) && wallEndP.equals(open.points.get(4)))) {
                                        isSegmentWall = true;
                                    }
                                }
                            }
                            if (!isSegmentWall) {
                                // The empty map has no "flag" key, so callers must handle a
                                // missing flag.
                                return retValue;
                            }
                        }

                    }
                }
            }
        }
        float width = ScreenUtil.doubleDimension(50.0f, MeasureApi.mContext);
        float depth = ScreenUtil.doubleDimension(7.5f, MeasureApi.mContext);
        // 传入的点本身按左、上偏移平移
        pP.x -= 100.0F;
        pP.y -= 80.0F;

        Opening openModel = new Opening(openingType);
        // find wall
        float maxFindWallDis = 30;
        // The search radius of 30 is in the same units as pP after the shift.
        WallModel selectedWall = findWallWithinDistance(pP, maxFindWallDis, walls, false);
        ArrayList selectedWallRooms = new ArrayList();
        if (selectedWall != null) {
            // 圆弧上不能放置门窗
            if (selectedWall.isArcwall == 1) {
                // A null wall sends an arc wall down the free-floating rectangle branch.
                selectedWall = null;
            } else {
                // 寻找墙面所在的房间
                selectedWallRooms = findRoomsContainingWall(selectedWall);
            }
        }

        if (selectedWall != null && selectedWallRooms != null && selectedWallRooms.size() != 0) {
            // 寻找到墙面
            // 寻找到墙面所在的房间
            // 求点击点在墙面上的最近点
            PointF selectedWallStartP = new PointF(selectedWall.startCorner.posX, selectedWall.startCorner.posY);
            PointF selectedWallEndP = new PointF(selectedWall.endCorner.posX, selectedWall.endCorner.posY);
            PointF magnetPoint = GeometryUtil.closestPointOnSegment(pP, selectedWallStartP, selectedWallEndP);
            // 找到点击点
            if (!magnetPoint.equals(0, 0)) {
                float selectedWallLen = GeometryUtil.distance(selectedWallStartP, selectedWallEndP);
                // The width is capped at 80% of the wall so the rectangle fits. For example, a
                // wall 40 long turns a width of 50 into 32.
                if (width > selectedWallLen * 0.8) {
                    width = (float) (selectedWallLen * 0.8);
                }
                // 创建一个长方形
                // 点击点在整个线段的中点
                boolean isMidPoint = true;
                PointF p4 = new PointF(0, 0);
                PointF p5 = new PointF(0, 0);
                // Near the start corner, the rectangle begins at that corner and runs width along
                // the wall. Since width is at most 0.8 of the wall length, this check and the end
                // check below can't both be true.
                if (GeometryUtil.distance(selectedWallStartP, magnetPoint) < width / 2) {
                    isMidPoint = false;
                    Vector2D v1 = new Vector2D(selectedWallEndP.x - selectedWallStartP.x, selectedWallEndP.y - selectedWallStartP.y);
                    v1 = v1.normalize().scale(width);
                    p4 = selectedWallStartP;
                    p5 = new PointF(p4.x + v1.x, p4.y + v1.y);
                }
                if (GeometryUtil.distance(selectedWallEndP, magnetPoint) < width / 2) {
                    isMidPoint = false;
                    Vector2D v1 = new Vector2D(selectedWallStartP.x - selectedWallEndP.x, selectedWallStartP.y - selectedWallEndP.y);
                    v1 = v1.normalize().scale(width);
                    p5 = selectedWallEndP;
                    p4 = new PointF(p5.x + v1.x, p5.y + v1.y);
                }

                // Otherwise p4 lies width/2 toward the start and p5 width/2 toward the end from
                // the projected point. Neither direction is zero-length here, because a projection
                // on a corner hit the branches above.
                if (isMidPoint) {
                    Vector2D v1 = new Vector2D(selectedWallStartP.x - magnetPoint.x, selectedWallStartP.y - magnetPoint.y);
                    v1 = v1.normalize().scale(width / 2);
                    p4 = new PointF(magnetPoint.x + v1.x, magnetPoint.y + v1.y);

                    Vector2D v2 = new Vector2D(selectedWallEndP.x - magnetPoint.x, selectedWallEndP.y - magnetPoint.y);
                    v2 = v2.normalize().scale(width / 2);
                    p5 = new PointF(magnetPoint.x + v2.x, magnetPoint.y + v2.y);
                }
                // pts[0] and pts[1] lie on the wall line. pts[2] and pts[3] are offset depth/2 to
                // one side, and pts[4] and pts[5] the same distance to the other side.
                PointF[] pts = new PointF[6];
                pts[0] = p4;
                pts[1] = p5;
                Vector2D dirHorizontal = new Vector2D(p5.x - p4.x, p5.y - p4.y);
                Vector2D dirVertical = new Vector2D(p4.x - p5.x, p4.y - p5.y);
                Vector2D v = dirVertical
                        .rotate(90).normalize()
                        .scale(depth / 2);
                pts[4] = new PointF(p5.x + v.x, p5.y + v.y);
                v = dirVertical.rotate(-90).normalize()
                        .scale(depth / 2);
                pts[2] = new PointF(p5.x + v.x, p5.y + v.y);
                v = dirHorizontal.rotate(90).normalize()
                        .scale(depth / 2);
                pts[3] = new PointF(p4.x + v.x, p4.y + v.y);
                v = dirHorizontal.rotate(-90).normalize()
                        .scale(depth / 2);
                pts[5] = new PointF(p4.x + v.x, p4.y + v.y);

                // openModel.anchorPoint 设置为长方形的二分点
                float aX = (pts[0].x + pts[1].x) / 2;
                float aY = (pts[0].y + pts[1].y) / 2;
                PointF anchorPoint = new PointF(aX, aY);
                // The reference line runs from the rectangle corner nearer the closer wall end to
                // that end, offset by depth/2. When its first point falls in a room of type "0",
                // the offset is mirrored.
                if (GeometryUtil.distance(selectedWallStartP, anchorPoint) > GeometryUtil.distance(selectedWallEndP, anchorPoint)) {
                    Vector2D dirVertical1 = dirVertical.rotate(90).normalize().scale(depth / 2);
                    openModel.asymptotePoint1 = new PointF(pts[1].x + dirVertical1.x, pts[1].y + dirVertical1.y);
                    openModel.asymptotePoint2 = new PointF(selectedWallEndP.x + dirVertical1.x, selectedWallEndP.y + dirVertical1.y);
                    // check asymptotePoint1&asymptotePoint2 validation
                    Object asymType1 = findRoomContaining(openModel.asymptotePoint1, selectedWallRooms).get("type");
                    if ("0".equals(asymType1)) {
                        Vector2D dirVertical2 = dirVertical1.negate(dirVertical1);
                        openModel.asymptotePoint1 = new PointF(pts[1].x + dirVertical2.x, pts[1].y + dirVertical2.y);
                        openModel.asymptotePoint2 = new PointF(selectedWallEndP.x + dirVertical2.x, selectedWallEndP.y + dirVertical2.y);
                    }
                    // compare asymptotePoint1
                    if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {
                        Vector2D dirVertical1Revert = dirHorizontal.rotateReverse(90).normalize().scale(depth / 2);
                        openModel.asymptotePoint1 = new PointF(pts[0].x + dirVertical1Revert.x, pts[0].y + dirVertical1Revert.y);
                        openModel.asymptotePoint2 = new PointF(selectedWallStartP.x + dirVertical1Revert.x, selectedWallStartP.y + dirVertical1Revert.y);
                        // check asymptotePoint1&asymptotePoint2 validation
                        Object asymType2 = findRoomContaining(openModel.asymptotePoint1, selectedWallRooms).get("type");
                        if ("0".equals(asymType2)) {
                            Vector2D dirVertical2 = dirVertical1Revert.negate(dirVertical1Revert);
                            openModel.asymptotePoint1 = new PointF(pts[0].x + dirVertical2.x, pts[0].y + dirVertical2.y);
                            openModel.asymptotePoint2 = new PointF(selectedWallStartP.x + dirVertical2.x, selectedWallStartP.y + dirVertical2.y);
                        }
                    }

                } else {
                    Vector2D dirVertical1Revert = dirHorizontal.rotateReverse(90).normalize().scale(depth / 2);
                    openModel.asymptotePoint1 = new PointF(pts[0].x + dirVertical1Revert.x, pts[0].y + dirVertical1Revert.y);
                    openModel.asymptotePoint2 = new PointF(selectedWallStartP.x + dirVertical1Revert.x, selectedWallStartP.y + dirVertical1Revert.y);
                    // check asymptotePoint1&asymptotePoint2 validation
                    Object asymType1 = findRoomContaining(openModel.asymptotePoint1, selectedWallRooms).get("type");
                    if ("0".equals(asymType1)) {
                        Vector2D dirVertical2 = dirVertical1Revert.negate(dirVertical1Revert);
                        openModel.asymptotePoint1 = new PointF(pts[0].x + dirVertical2.x, pts[0].y + dirVertical2.y);
                        openModel.asymptotePoint2 = new PointF(selectedWallStartP.x + dirVertical2.x, selectedWallStartP.y + dirVertical2.y);
                    }
                    // compare asymptotePoint1
                    if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {
                        Vector2D dirVertical1 = dirVertical.rotate(90).normalize().scale(depth / 2);
                        openModel.asymptotePoint1 = new PointF(pts[1].x + dirVertical1.x, pts[1].y + dirVertical1.y);
                        openModel.asymptotePoint2 = new PointF(selectedWallEndP.x + dirVertical1.x, selectedWallEndP.y + dirVertical1.y);
                        // check asymptotePoint1&asymptotePoint2 validation
                        Object asymType2 = findRoomContaining(openModel.asymptotePoint1, selectedWallRooms).get("type");
                        if ("0".equals(asymType2)) {
                            Vector2D dirVertical2 = dirVertical1.negate(dirVertical1);
                            openModel.asymptotePoint1 = new PointF(pts[1].x + dirVertical2.x, pts[1].y + dirVertical2.y);
                            openModel.asymptotePoint2 = new PointF(selectedWallEndP.x + dirVertical2.x, selectedWallEndP.y + dirVertical2.y);
                        }
                    }

                }
                // 洞口参考线
                PointF vLP1 = new PointF(openModel.asymptotePoint1.x, openModel.asymptotePoint1.y);
                PointF vLP2 = new PointF(openModel.asymptotePoint2.x, openModel.asymptotePoint2.y);
                Vector2D dirVL = new Vector2D(vLP2.x - vLP1.x, vLP2.y - vLP1.y);
                // The line is stretched 20% past asymptotePoint2 so it can cross a neighbouring
                // wall. For example, a length of 10 becomes 12.
                float vlExtend = 1.2f;
                dirVL = dirVL.scale(vlExtend);
                float vLP2x = vLP1.x + dirVL.x;
                float vLP2y = vLP1.y + dirVL.y;
                vLP2 = new PointF(vLP2x, vLP2y);
                PointF wallVLIntersection = new PointF(0, 0);
                // If neither pass finds an intersection, scaleReferWall is this fresh WallModel,
                // never null.
                WallModel wallIntervalVL = new WallModel();
                boolean findIntervalWall = false;
                // 获取延长参考线所交的墙面，当前墙面不存在交点则继续循环
                for (WallModel wall1 : walls) {
                    PointF st = new PointF(wall1.startCorner.posX, wall1.startCorner.posY);
                    PointF en = new PointF(wall1.endCorner.posX, wall1.endCorner.posY);
                    // 获取延长墙与对应参考线的交点
                    wallVLIntersection = GeometryUtil.segmentIntersectionPoint(st, en, vLP1, vLP2);
                    if (!wallVLIntersection.equals(0, 0)) {
                        wallIntervalVL = wall1;
                        findIntervalWall = true;
                        break;
                    }
                }

                PointF d1;
                PointF d2;
                // 没有相交的墙面时，从长方形的角点重新构造参考线再找一次
                if (!findIntervalWall) {
                    // The retry builds the reference line from the mirrored side of the nearer
                    // rectangle corner.
                    if (GeometryUtil.distance(pts[0], vLP1) > GeometryUtil.distance(pts[1], vLP1)) {// 延伸线基于[1]角点
                        Vector2D differLength = new Vector2D(vLP1.x - pts[1].x, vLP1.y - pts[1].y);
                        Vector2D other = differLength.negate(differLength);
                        d1 = new PointF(pts[1].x + other.x, pts[1].y + other.y);
                        other = other.scale(2);
                        d2 = new PointF(openModel.asymptotePoint2.x + other.x, openModel.asymptotePoint2.y + other.y);
                        Vector2D extNewVL = new Vector2D(d2.x - d1.x, d2.y - d1.y);
                        extNewVL = extNewVL.scale(vlExtend);
                        float newVLP2x = d1.x + extNewVL.x;
                        float newVLP2y = d1.y + extNewVL.y;
                        vLP1 = d1;
                        vLP2 = new PointF(newVLP2x, newVLP2y);
                    } else {// 和上面相反
                        Vector2D differLength = new Vector2D(vLP1.x - pts[0].x, vLP1.y - pts[0].y);
                        Vector2D other = differLength.negate(differLength);
                        d1 = new PointF(pts[0].x + other.x, pts[0].y + other.y);
                        other = other.scale(2);
                        d2 = new PointF(openModel.asymptotePoint2.x + other.x, openModel.asymptotePoint2.y + other.y);
                        Vector2D extNewVL = new Vector2D(d2.x - d1.x, d2.y - d1.y);
                        extNewVL = extNewVL.scale(vlExtend);
                        float newVLP2x = d1.x + extNewVL.x;
                        float newVLP2y = d1.y + extNewVL.y;
                        vLP1 = d1;
                        vLP2 = new PointF(newVLP2x, newVLP2y);
                    }
                    // This second pass does not set findIntervalWall. A miss here keeps the fresh
                    // WallModel.
                    for (WallModel wall1 : walls) {
                        PointF st = new PointF(wall1.startCorner.posX, wall1.startCorner.posY);
                        PointF en = new PointF(wall1.endCorner.posX, wall1.endCorner.posY);
                        // 获取延长墙与对应参考线的交点
                        wallVLIntersection = GeometryUtil.segmentIntersectionPoint(st, en, vLP1, vLP2);
                        if (!wallVLIntersection.equals(0, 0)) {
                            wallIntervalVL = wall1;
                            break;
                        }
                    }
                }
                openModel.scaleReferWall = wallIntervalVL;

                // 门窗左侧的房间
                HashMap leftRoom = findRoomAt(selectedWallRooms, pts[5]);
                // 门窗右侧的房间
                HashMap rightRoom = findRoomAt(selectedWallRooms, pts[4]);

                //判断矩形如何从手指位置转化到墙面中心
                Vector2D translate;
                // If either side is type "0", the rectangle moves by pts[5]-pts[0], otherwise by
                // pts[3]-pts[0]. Either way it moves depth/2 off the wall line.
                if ("0".equals(leftRoom.get("type")) || "0".equals(rightRoom.get("type"))) {
                    translate = new Vector2D(pts[5].x - pts[0].x, pts[5].y - pts[0].y);
                } else {
                    translate = new Vector2D(pts[3].x - pts[0].x, pts[3].y - pts[0].y);
                }
                // 设置洞口的点，同时平移渐近线
                openModel.points.clear();
                for (int i = 0; i < 6; i++) {
                    pts[i] = new PointF(pts[i].x + translate.x, pts[i].y + translate.y);
                }
                openModel.points.add(pts[3]);
                openModel.points.add(pts[2]);
                openModel.points.add(pts[0]);
                openModel.points.add(pts[1]);
                openModel.points.add(pts[5]);
                openModel.points.add(pts[4]);
                // The asymptote points move twice the rectangle's translation.
                Vector2D d = translate.scale(2);
                openModel.asymptotePoint1 = new PointF(openModel.asymptotePoint1.x + d.x, openModel.asymptotePoint1.y + d.y);
                openModel.asymptotePoint2 = new PointF(openModel.asymptotePoint2.x + d.x, openModel.asymptotePoint2.y + d.y);
                openModel.anchorPoint = anchorPoint;
                openModel.wallName = selectedWall.name;
                retValue.put("flag", "1");
                retValue.put("wall", selectedWall);
                retValue.put("openModel", openModel);
            } else {
                // The tap did not project onto the wall, so an axis-aligned rectangle is centred
                // on the shifted tap, with "flag" "0" and no "wall".
                openModel.anchorPoint = pP;
                PointF p = pP;
                PointF p1 = new PointF(p.x - width / 2, p.y - depth / 2);
                openModel.points.add(p1);
                PointF p2 = new PointF(p.x + width / 2, p.y - depth / 2);
                openModel.points.add(p2);
                PointF p3 = new PointF(p.x - width / 2, p.y);
                openModel.points.add(p3);
                PointF p4 = new PointF(p.x + width / 2, p.y);
                openModel.points.add(p4);

                PointF p5 = new PointF(p.x - width / 2, p.y + depth / 2);
                openModel.points.add(p5);

                PointF p6 = new PointF(width / 2 + p.x, p.y + depth / 2);
                openModel.points.add(p6);

                retValue.put("flag", "0");
                retValue.put("openModel", openModel);
            }
        } else {
            // Same free-floating rectangle when no wall is near, the wall is an arc, or the wall
            // bounds no room.
            openModel.anchorPoint = pP;
            PointF p = pP;
            PointF p1 = new PointF(p.x - width / 2, p.y - depth / 2);
            openModel.points.add(p1);
            PointF p2 = new PointF(p.x + width / 2, p.y - depth / 2);
            openModel.points.add(p2);
            PointF p3 = new PointF(p.x - width / 2, p.y);
            openModel.points.add(p3);
            PointF p4 = new PointF(p.x + width / 2, p.y);
            openModel.points.add(p4);

            PointF p5 = new PointF(p.x - width / 2, p.y + depth / 2);
            openModel.points.add(p5);

            PointF p6 = new PointF(width / 2 + p.x, p.y + depth / 2);
            openModel.points.add(p6);

            retValue.put("flag", "0");
            retValue.put("openModel", openModel);
        }
        return retValue;
    }

    /**
     * Returns "flag" as "0" when the item breaks a wall-distance or room rule, "1" when its room
     * is missing or it collides with an existing item or opening, and "2" when it can be placed;
     * only "2" also carries "boxModel".
     */
    private Map checkPlacement(WallModel clickWall, StructureModel boxModel){
        // 判断布置能否摆放，flag 为 "2" 时可摆放，并附带更新后的布置

        Map<String,Object> resultMap = new HashMap<>();
        // 布置之间的最小距离
        float disvalue = ScreenUtil.doubleDimension(5.5f,FloorPlan.context);
        // Model sizes are scaled by 0.05 before conversion, so a length of 600 becomes 30 before
        // doubleDimension is applied.
        float checkLenght = ScreenUtil.doubleDimension(boxModel.length*0.05f,FloorPlan.context);
        float checkWidth = ScreenUtil.doubleDimension(boxModel.width*0.05f,FloorPlan.context);
        float checkConDis = ScreenUtil.doubleDimension(boxModel.contraryDistance*0.05f,FloorPlan.context);
        float checkDroopDis = ScreenUtil.doubleDimension(boxModel.droopDistance*0.05f,FloorPlan.context);

        // This tests whether the literal contains boxName, so any substring of it also matches,
        // not only the full name.
        if ("上水位".contains(boxModel.boxName)){
            if (checkLenght/2 > checkConDis ||
                    checkWidth/2 > checkDroopDis){
                resultMap.put("flag","0");
                return resultMap;
            }
            disvalue = ScreenUtil.doubleDimension(10,FloorPlan.context);
        }else if ("地插 插座".contains(boxModel.boxName)){
            if (checkLenght/2 > checkConDis ||
                    checkWidth/2 > checkDroopDis){
                resultMap.put("flag","0");
                return resultMap;
            }
            disvalue = ScreenUtil.doubleDimension(15,FloorPlan.context);
        }else {
            // Other items are checked with half the default spacing rather than their own length
            // and width.
            if (disvalue/2 > checkConDis ||
                    disvalue/2 > checkDroopDis){
                resultMap.put("flag","0");
                return resultMap;
            }
        }

        // A missing room yields "1", not "0".
        Room room = findRoomByName(boxModel.roomName);
        if (room != null) {

            // 求点击障碍所在中心点离点击边的最近点（垂足点）
            PointF foot = boxModel.droopPoint;
            // 定义一个过该点，和点击边垂直的向量
            Vector2D vDropNC = null;
            // 求垂心到底边立柱中心点的向量
            Vector2D vNC = new Vector2D(boxModel.circleCentre.x - foot.x, boxModel.circleCentre.y - foot.y).normalize();
            vDropNC = vNC;

            if ("柱子".equals(boxModel.boxName)){
                boxModel.diameter = 300;
            }

            // 求点击边上垂心在房间里的点
            PointF roomPointNear = new PointF(foot.x + checkDroopDis * vDropNC.x,
                    foot.y + checkDroopDis * vDropNC.y);
            // For 柱子 the far point, half a length beyond the droop distance, stands for the item's
            // centre side and must be inside the room.
            PointF roomPointFar = new PointF(foot.x + (checkLenght / 2 + checkDroopDis) * vDropNC.x,
                    foot.y + (checkLenght / 2 + checkDroopDis) * vDropNC.y);
            if ("柱子".equals(boxModel.boxName)){
                containsPoint(roomPointFar,findRoomByName(boxModel.roomName));
                isPointInRoom(roomPointFar,findRoomByName(boxModel.roomName));
                if (!containsPoint(roomPointFar,findRoomByName(boxModel.roomName)) &&
                        !isPointInRoom(roomPointFar,findRoomByName(boxModel.roomName))
                  ){
                     resultMap.put("flag","0");
                     return resultMap;
                }
            }else {
                if (!containsPoint(roomPointNear,findRoomByName(boxModel.roomName))){
                    resultMap.put("flag","0");
                    return resultMap;
                }
            }

            // 求垂心到离墙距离点的向量（此向量垂直于上一个向量）
            Vector2D vDrop = new Vector2D(foot.x - roomPointNear.x, foot.y - roomPointNear.y).normalize().rotate(90);

            // 求该房间内和上方向同方向的向量和墙面的交点
            PointF crossPointNear = new PointF(roomPointNear.x + vDrop.x * 3000, roomPointNear.y + vDrop.y * 3000);
            Map<String, Object> conCrossObj = findNearestWallHit(crossPointNear, roomPointNear, findRoomByName(boxModel.roomName).realityWalls);
            PointF conCross = (PointF) conCrossObj.get("returnPoint");

            // 求离墙点点到墙面交点的向量
            Vector2D tempCon = new Vector2D(roomPointNear.x - conCross.x, roomPointNear.y - conCross.y);
            // 求得此时与墙交点的向量
            Vector2D vCon = tempCon.normalize();
            if ("柱子".equals(boxModel.boxName)){
            }
            // roomCon sits checkConDis back from the wall hit, and circleCon half a width further
            // on.
            PointF roomCon = new PointF(conCross.x + checkConDis * vCon.x,
                    conCross.y + checkConDis * vCon.y);
            PointF circleCon = new PointF(conCross.x + (checkWidth / 2 + checkConDis) * vCon.x,
                    conCross.y + (checkWidth / 2 + checkConDis) * vCon.y);

            // 如果是障碍不能放在离墙(门)最近口点的房间里则说明不符合规则
            if ("柱子".equals(boxModel.boxName)){
                if (!containsPoint(circleCon, findRoomByName(boxModel.roomName)) &&
                        !isPointInRoom(circleCon, findRoomByName(boxModel.roomName))){
                    resultMap.put("flag","0");
                    return resultMap;
                }
            }else {
                if (!containsPoint(roomCon, findRoomByName(boxModel.roomName))){
                    resultMap.put("flag","0");
                    return resultMap;
                }
            }

            PointF WallPFDown = new PointF(boxModel.referWall1.startCorner.posX, boxModel.referWall1.startCorner.posY);
            PointF WallPFTop = new PointF(boxModel.referWall1.endCorner.posX, boxModel.referWall1.endCorner.posY);
            // droopFoot is roomCon projected onto the line through referWall1, not clamped to the
            // wall's ends.
            PointF droopFoot = GeometryUtil.projectPointOntoLine(roomCon, WallPFDown, WallPFTop);
            // 连接hit点的线和其他线求距离
            for (WallModel line : findRoomByName(boxModel.roomName).realityWalls) {
                PointF lineP1 = new PointF(line.startCorner.posX, line.startCorner.posY);
                PointF lineP2 = new PointF(line.endCorner.posX, line.endCorner.posY);
                if (GeometryUtil.distancePointToSegment(roomCon, lineP1, lineP2) >= disvalue / 2) {
                    continue;
                } else {
                    resultMap.put("flag","0");
                    return resultMap;
                }
            }

            // boxModel is changed here, before the collision checks, so it stays changed even when
            // "1" is returned below.
            boxModel.circleCentre = roomCon;
            boxModel.contraryPoint = conCross;
            boxModel.droopPoint = droopFoot;

            // 与已有布置逐一判断
            for (int i=0;i<boxes.size();i++){
                StructureModel temp = boxes.get(i);
                if (temp.boxesType == 2001){
                    continue;
                }
                if (temp.boxesType == 2004){
                    // 距离判断
                    float disBasin = GeometryUtil.distance(boxModel.circleCentre,
                            temp.circleCentre);
                    if (disBasin < disvalue){
                        resultMap.put("flag","1");
                        return resultMap;
                    }
                    // Points 0 and 2 are taken as opposite corners of an axis-aligned rectangle.
                    if (temp.points.size()==4){
                        // 面判断
                        boolean isInCou = GeometryUtil.isPointInPolygon(temp.points,boxModel.circleCentre);
                        if (isInCou){
                            resultMap.put("flag","1");
                            return resultMap;
                        }
                        if (temp.points.size()==4 && boxModel.points.size()==4){
                            RectF r1 = new RectF(temp.points.get(0).x,temp.points.get(0).y,temp.points.get(2).x,
                                    temp.points.get(2).y);
                            RectF r2 = new RectF(boxModel.points.get(0).x,boxModel.points.get(0).y,
                                    boxModel.points.get(2).x,boxModel.points.get(2).y);
                            // RectF.intersect also shrinks r1 to the overlap; r1 is not used
                            // afterwards.
                            if (r1.intersect(r2)){
                                resultMap.put("flag","1");
                                return resultMap;
                            }
                        }
                    }
                }else if (temp.boxesType == 2002){
                    // 面判断
                    boolean isInCou = GeometryUtil.isPointInPolygon(temp.points,boxModel.circleCentre);
                    if (isInCou){
                        resultMap.put("flag","1");
                        return resultMap;
                    }
                    // 边判断
                    float d1 = GeometryUtil.distancePointToSegment(boxModel.circleCentre,temp.points.get(0),temp.points.get(1));
                    float d2 = GeometryUtil.distancePointToSegment(boxModel.circleCentre,temp.points.get(1),temp.points.get(2));
                    float d3 = GeometryUtil.distancePointToSegment(boxModel.circleCentre,temp.points.get(2),temp.points.get(3));
                    float d4 = GeometryUtil.distancePointToSegment(boxModel.circleCentre,temp.points.get(3),temp.points.get(0));
                    if (d1 < disvalue/2 || d2 < disvalue/2 || d3 < disvalue/2 || d4 < disvalue/2){
                        resultMap.put("flag","1");
                        return resultMap;
                    }
                }
            }

            if ("柱子".equals(boxModel.boxName)){
                // 柱子还需与开口判断
                boxModel.boxesType = 2004;
                for (Opening opening : openings){
                    if (opening.openingType == 1004){
                        // Type 1004 openings need at least six points; only points 0, 1, 4 and 5
                        // form the outline.
                        ArrayList<PointF> pointFs = new ArrayList<>();
                        pointFs.add(opening.points.get(0));
                        pointFs.add(opening.points.get(1));
                        pointFs.add(opening.points.get(4));
                        pointFs.add(opening.points.get(5));
                        // 面判断
                        boolean isInCou = GeometryUtil.isPointInPolygon(pointFs,boxModel.circleCentre);
                        if (isInCou){
                            resultMap.put("flag","1");
                            return resultMap;
                        }
                        // 边判断
                        float d1 = GeometryUtil.distancePointToSegment(boxModel.circleCentre,opening.points.get(0),opening.points.get(1));
                        float d2 = GeometryUtil.distancePointToSegment(boxModel.circleCentre,opening.points.get(1),opening.points.get(4));
                        float d3 = GeometryUtil.distancePointToSegment(boxModel.circleCentre,opening.points.get(4),opening.points.get(5));
                        float d4 = GeometryUtil.distancePointToSegment(boxModel.circleCentre,opening.points.get(5),opening.points.get(0));
                        if (d1 < disvalue/2 || d2 < disvalue/2 || d3 < disvalue/2 || d4 < disvalue/2){
                            resultMap.put("flag","1");
                            return resultMap;
                        }
                    }
                }
            }

            resultMap.put("flag","2");
            resultMap.put("boxModel",boxModel);
            return resultMap;

        } else {
            resultMap.put("flag","1");
            return resultMap;
        }
    }

    /**
     * 判断线段两端与墙体交点的情况
     */
    private boolean crossesLines(PointF entityLineStart, PointF entityLineEnd) {
        ArrayList<PointF> crosses = new ArrayList<>();
        for (int i = 0; i < this.walls.size(); i++) {
            PointF lineStart = new PointF(this.walls.get(i).startCorner.posX,
                    this.walls.get(i).startCorner.posY);
            PointF lineEnd = new PointF(this.walls.get(i).endCorner.posX,
                    this.walls.get(i).endCorner.posY);
            PointF cross = GeometryUtil.segmentIntersectionPoint(entityLineStart, entityLineEnd, lineStart,
                    lineEnd);

            // A (-1, -1) result from any wall ends the check with false at once.
            if (cross.equals(new PointF(-1, -1))) {
                return false;
            } else if (!GeometryUtil.isSamePoint(cross, new PointF(0, 0))) {
                crosses.add(cross);
            }
        }

        if (crosses.size() < 2) {
            return false;
        } else {
            int start = 0;
            int end = 0;

            for (int i = 0; i < crosses.size(); i++) {
                if (crosses.get(i).equals(entityLineStart)) {
                    start++;
                }
                if (crosses.get(i).equals(entityLineEnd)) {
                    end++;
                }
            }

            // Neither endpoint is a crossing point, so the segment passes through walls only
            // between its ends.
            if (start == 0 && end == 0) {
                return false;
            } else if (start > 0 && end >= 0) {
                // With the start on a wall, every crossing must be at the start or the end.
                return start + end != crosses.size() ? false : true;
            } else if (start > 0) {
                return crosses.size() - start != 1 ? false : true;
            } else {
                // With only the end on a wall, exactly one crossing may lie elsewhere.
                return end > 0 && crosses.size() - end == 1;
            }
        }
    }

    /**
     * 计算门窗信息 返回(门/窗 mode)
     *
     * @param model 门窗的中心点
     */
    private HashMap computeOpening(PointF model, int i) {
        // Base size in dp-like units, scaled for the screen before use.
        float openWidth = 50;
        float openHeight = 7.5f;
        openWidth = ScreenUtil.doubleDimension(openWidth, MeasureApi.mContext);
        openHeight = ScreenUtil.doubleDimension(openHeight, MeasureApi.mContext);
        HashMap map = new HashMap();
        // Shifts the caller's PointF in place. Every later use, including anchorPoint in the
        // fallback branches, sees the shifted position.
        model.x = model.x - 100.0F;
        model.y = model.y - 80.0F;
        WallModel wall = null;
        Opening openModel = new Opening(i);
        // Only a wall within 30 units of the shifted point hosts the opening. Without one, the
        // code below returns flag "0" and no "wall" entry.
        wall = findWallWithinDistance(model, 30, walls, false);
        ArrayList set = new ArrayList();
        if (wall != null) {
            set = findRoomsContainingWall(wall);//获取与墙相关的房间
        } else if (wall == null || set.size() == 0) {
            openModel.anchorPoint = model;
            PointF a1 = new PointF(model.x - openWidth / 2, model.y);//矩形左中
            openModel.points.add(a1);
            PointF a2 = new PointF(model.x + openWidth / 2, model.y);//矩形右中
            openModel.points.add(a2);
            PointF a3 = new PointF(model.x + openWidth / 2, model.y - openHeight / 2);//矩形右上
            openModel.points.add(a3);
            PointF a4 = new PointF(model.x - openWidth / 2, model.y - openHeight / 2);//矩形左上
            openModel.points.add(a4);
            PointF a5 = new PointF(model.x + openWidth / 2, model.y + openHeight / 2);//矩形右下
            openModel.points.add(a5);
            PointF a6 = new PointF(model.x - openWidth / 2, model.y + openHeight / 2);//矩形左下
            openModel.points.add(a6);
            map.put("flag", "0");
            map.put("openModel", openModel);
            return map;

        }
        PointF[] box = new PointF[6];
        PointF p1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
        PointF p2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);
        PointF p3 = GeometryUtil.closestPointOnSegment(model, p1, p2);

        // The code treats (0, 0) as a failed projection and draws a free-standing rectangle
        // instead.
        if (!p3.equals(0, 0)) {
            //点在线内
            float WH = GeometryUtil.distance(p1, p2);
            // Clamp the opening to 80% of the wall so the two end checks below never both fire:
            // the projection lies on the wall, so its distances to p1 and p2 add up to WH, and
            // both cannot be under 0.4 WH. A 50-unit wall gives a width of at most 40.
            if (openWidth > WH * 0.8) {
                openWidth = (float) (WH * 0.8);
            }
            boolean b = true;
            PointF k1 = new PointF(0, 0);//宽度线左
            PointF k2 = new PointF(0, 0);//宽度线右
            // Near p1, the opening is pushed inward so it starts exactly at p1 and runs a full
            // openWidth along the wall, instead of sticking out past the corner.
            if (GeometryUtil.distance(p1, p3) < openWidth / 2) {
                k1 = p1;

                Vector2D w = new Vector2D(p2.x - p1.x, p2.y - p1.y).normalize().scale(openWidth);
                k2 = new PointF(p1.x + w.x, p1.y + w.y);
                b = false;
            }
            // Same clamp against p2. It is exclusive with the p1 case because of the 80% limit, so
            // b only guards the centred case.
            if (GeometryUtil.distance(p2, p3) < openWidth / 2) {
                Vector2D w = new Vector2D(p1.x - p2.x, p1.y - p2.y).normalize().scale(openWidth);
                k1 = new PointF(p2.x + w.x, p2.y + w.y);
                k2 = p2;
                b = false;

            } else if (b) {
                Vector2D s = new Vector2D(p1.x - p3.x, p1.y - p3.y).normalize().scale(openWidth / 2);
                k1 = new PointF(p3.x + s.x, p3.y + s.y);
                Vector2D w2 = new Vector2D(p2.x - p3.x, p2.y - p3.y).normalize().scale(openWidth / 2);
                k2 = new PointF(p3.x + w2.x, p3.y + w2.y);
            }
            // Box layout: 0 and 1 are the ends of the centre line on the wall. 2 and 4 are offset
            // from k2 and 3 and 5 from k1, half of openHeight to each side. This matches the order
            // of the fallback rectangle.
            box[0] = k1;
            box[1] = k2;
            Vector2D vecter = new Vector2D(k2.x - k1.x, k2.y - k1.y);//k1 -> k2
            Vector2D vecter2 = new Vector2D(k1.x - k2.x, k1.y - k2.y);//k2->k1
            Vector2D k2f = vecter2.rotate(90).normalize().scale(openHeight / 2);
            PointF k3 = new PointF(k2.x + k2f.x, k2.y + k2f.y);
            box[4] = k3;
            k2f = vecter2.rotate(-90).normalize().scale(openHeight / 2);
            PointF k4 = new PointF(k2.x + k2f.x, k2.y + k2f.y);
            box[2] = k4;
            k2f = vecter.rotate(90).normalize().scale(openHeight / 2);
            PointF k5 = new PointF(k1.x + k2f.x, k1.y + k2f.y);
            box[3] = k5;
            k2f = vecter.rotate(-90).normalize().scale(openHeight / 2);
            PointF k6 = new PointF(k1.x + k2f.x, k1.y + k2f.y);
            box[5] = k6;
            PointF middlePoint = new PointF((box[0].x + box[1].x) / 2, (box[0].y + box[1].y) / 2);//中点坐标
            // The dimension line runs from the box end to the nearer wall end: when the middle is
            // closer to p2, it goes from k2 to p2, otherwise from k1 to p1.
            if (GeometryUtil.distance(p1, middlePoint) > GeometryUtil.distance(p2, middlePoint)) {
                k2f = vecter2.rotate(90).normalize().scale(openHeight / 2);
                openModel.asymptotePoint1 = new PointF(k2.x + k2f.x, k2.y + k2f.y);
                openModel.asymptotePoint2 = new PointF(p2.x + k2f.x, p2.y + k2f.y);
                if ("0".equals(findRoomContaining(openModel.asymptotePoint1, set).get("type"))) {//此处不存在房间则换到另一边
                    Vector2D difference = k2f.negate(k2f);
                    openModel.asymptotePoint1 = new PointF(k2.x + difference.x, k2.y + difference.y);
                    openModel.asymptotePoint2 = new PointF(p2.x + difference.x, p2.y + difference.y);
                }
                // The points only coincide when the box was clamped flush against that wall end.
                // Measuring from there would give a zero-length line, so the opposite end is used.
                if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {//两点重合时改用另一端
                    k2f = vecter.rotate(90).normalize().scale(openHeight / 2);
                    openModel.asymptotePoint1 = new PointF(k1.x + k2f.x, k1.y + k2f.y);
                    openModel.asymptotePoint2 = new PointF(p1.x + k2f.x, p1.y + k2f.y);
                    if ("0".equals(findRoomContaining(openModel.asymptotePoint1, set).get("type"))) {//此处不存在房间则换到另一边
                        Vector2D difference = k2f.negate(k2f);
                        openModel.asymptotePoint1 = new PointF(k1.x + difference.x, k1.y + difference.y);
                        openModel.asymptotePoint2 = new PointF(p1.x + difference.x, p1.y + difference.y);
                    }
                }
            } else {
                k2f = vecter.rotate(90).normalize().scale(openHeight / 2);
                openModel.asymptotePoint1 = new PointF(k1.x + k2f.x, k1.y + k2f.y);
                openModel.asymptotePoint2 = new PointF(p1.x + k2f.x, p1.y + k2f.y);
                if ("0".equals(findRoomContaining(openModel.asymptotePoint1, set).get("type"))) {//此处不存在房间则换到另一边
                    Vector2D difference = k2f.negate(k2f);
                    openModel.asymptotePoint1 = new PointF(k1.x + difference.x, k1.y + difference.y);
                    openModel.asymptotePoint2 = new PointF(p1.x + difference.x, p1.y + difference.y);
                }
                if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {//两点重合时改用另一端
                    k2f = vecter2.rotate(90).normalize().scale(openHeight / 2);
                    openModel.asymptotePoint1 = new PointF(k2.x + k2f.x, k2.y + k2f.y);
                    openModel.asymptotePoint2 = new PointF(p2.x + k2f.x, p2.y + k2f.y);
                    if ("0".equals(findRoomContaining(openModel.asymptotePoint1, set).get("type"))) {//此处不存在房间则换到另一边
                        Vector2D difference = k2f.negate(k2f);
                        openModel.asymptotePoint1 = new PointF(k2.x + difference.x, k2.y + difference.y);
                        openModel.asymptotePoint2 = new PointF(p2.x + difference.x, p2.y + difference.y);
                    }
                }
            }
            PointF openPoint1 = new PointF(openModel.asymptotePoint1.x, openModel.asymptotePoint1.y);
            PointF openPoint2 = new PointF(openModel.asymptotePoint2.x, openModel.asymptotePoint2.y);
            // openPoint1 is offset from the host wall, so the extended segment picks up the first
            // wall in list order that it crosses. The (0, 0) result means no crossing.
            Vector2D nPoint = new Vector2D(openPoint2.x - openPoint1.x, openPoint2.y - openPoint1.y).scale(1.2f);
            PointF sPoint = new PointF(nPoint.x + openPoint1.x, nPoint.y + openPoint1.y);
            PointF find = new PointF(0, 0);
            //延长1.2倍，查找与之相交的墙
            WallModel wallModel = new WallModel();
            for (WallModel wall1 : walls) {
                PointF winPoint1 = new PointF(wall1.startCorner.posX, wall1.startCorner.posY);
                PointF winPoint2 = new PointF(wall1.endCorner.posX, wall1.endCorner.posY);
                find = GeometryUtil.computeIntersection(winPoint1, winPoint2, openPoint1, sPoint);
                if (!find.equals(0, 0)) {
                    wallModel = wall1;
                    break;
                }
            }
            // If the retry also finds nothing, scaleReferWall keeps the empty WallModel created
            // before the first search, not null.
            if (!find.equals(0, 0)) {//找到墙
                openModel.scaleReferWall = wallModel;
            } else {
                //未找到墙，从较近的门窗端点重新检测
                if (GeometryUtil.distance(box[0], openPoint1) > GeometryUtil.distance(box[1], openPoint1)) {
                    Vector2D ss = new Vector2D(openPoint1.x - box[1].x, openPoint1.y - box[1].y);
                    ss = ss.negate(ss);
                    openPoint1 = new PointF(box[1].x + ss.x, box[1].y + ss.y);
                    Vector2D difference = ss.scale(2);
                    openPoint2 = new PointF(openPoint2.x + difference.x, openPoint2.y + difference.y);
                } else {
                    Vector2D ss = new Vector2D(openPoint1.x - box[0].x, openPoint1.y - box[0].y);
                    ss = ss.negate(ss);
                    openPoint1 = new PointF(box[0].x + ss.x, box[0].y + ss.y);
                    Vector2D difference = ss.scale(2);
                    openPoint2 = new PointF(openPoint2.x + difference.x, openPoint2.y + difference.y);
                }
                Vector2D pl = new Vector2D(openPoint2.x - openPoint1.x, openPoint2.y - openPoint1.y).scale(1.2f);
                PointF cc = new PointF(openPoint1.x + pl.x, openPoint1.y + pl.y);
                for (WallModel wall1 : walls) {
                    PointF l1 = new PointF(wall1.startCorner.posX, wall1.startCorner.posY);
                    PointF l2 = new PointF(wall1.endCorner.posX, wall1.endCorner.posY);//墙
                    PointF pc = GeometryUtil.computeIntersection(l1, l2, openPoint1, cc);
                    if (!pc.equals(0, 0)) {
                        wallModel = wall1;
                        break;
                    }
                }
                openModel.scaleReferWall = wallModel;
            }

            // Clears any points left over and stores the six box corners in index order. Consumers
            // rely on that order.
            openModel.points.clear();
            for (int j = 0; j < 6; j++) {
                openModel.points.add(box[j]);
            }
            openModel.anchorPoint = middlePoint;
            // Flag "1" is the only result that carries the "wall" key.
            map.put("flag", "1");
            map.put("wall", wall);
            map.put("openModel", openModel);
            return map;
        } else {
            openModel.anchorPoint = model;
            PointF a1 = new PointF(model.x - openWidth / 2, model.y);//矩形左中
            openModel.points.add(a1);
            PointF a2 = new PointF(model.x + openWidth / 2, model.y);//矩形右中
            openModel.points.add(a2);
            PointF a3 = new PointF(model.x + openWidth / 2, model.y - openHeight / 2);//矩形右上
            openModel.points.add(a3);
            PointF a4 = new PointF(model.x - openWidth / 2, model.y - openHeight / 2);//矩形左上
            openModel.points.add(a4);
            PointF a5 = new PointF(model.x + openWidth / 2, model.y + openHeight / 2);//矩形右下
            openModel.points.add(a5);
            PointF a6 = new PointF(model.x - openWidth / 2, model.y + openHeight / 2);//矩形左下
            openModel.points.add(a6);
            map.put("flag", "0");
            map.put("openModel", openModel);
            return map;
        }
    }

    /**
     * 判断线段 model1-model2 与墙的关系，返回的HASHMAP key为“type”,"wallPoints"
     * @param model1 线段起点
     * @param model2 线段终点
     */
    private HashMap classifyWall(PointF model1,PointF model2) {
        // Result defaults to type "0" with no "wallPoints". Every early return keeps that default.
        HashMap map = new HashMap();
        map.put("type", "0");
        ArrayList<PointF> intersections = new ArrayList<PointF>();
        for (int i = 0; i < this.walls.size(); i++) {
            WallModel wall = walls.get(i);
            PointF model = GeometryUtil.computeIntersection(model1, model2,
                    new PointF(wall.startCorner.posX, wall.startCorner.posY), new PointF(
                            wall.endCorner.posX, wall.endCorner.posY));
            // A (-1, -1) cross point from any wall makes the whole segment "0" at once, even if
            // later walls would have matched.
            if (model.equals(new PointF(-1, -1))) {
                return map;
            }
            // (0, 0) means that wall is not crossed, so it is not counted.
            if (!GeometryUtil.isSamePoint(model, new PointF(0, 0))) {
                intersections.add(model);
            }
        }
        // Only segments shorter than 40 are checked against openings. An opening of type 1003 or
        // 1005 that touches the segment forces "0".
        if (GeometryUtil.distance(model1, model2) < 40) {
            for (int i = openings.size() - 1; i >= 0; i--) {
                Opening out = openings.get(i);
                if (out.openingType == 1003 || out.openingType == 1005) {
                    if (intersectsOpening(out, model1, model2)) {
                        return map;
                    }
                }
            }
        }
        // Type "1" needs every intersection to lie within 1 unit of exactly one endpoint. For
        // example, two hits both at model1 and none at model2 give "1". A segment shorter than 1
        // unit can match both ends and stays "0".
        if (intersections.size() >= 1) {
            int insideVertexNum1 = 0;
            int insideVertexNum2 = 0;
            for (int i = 0; i < intersections.size(); i++) {
                PointF model3 = intersections.get(i);
                boolean inside1 = Math.abs(model3.x - model1.x) < 1
                        && Math.abs(model3.y - model1.y) < 1;
                if (inside1)
                    insideVertexNum1++;
                boolean inside2 = Math.abs(model3.x - model2.x) < 1
                        && Math.abs(model3.y - model2.y) < 1;
                if (inside2)
                    insideVertexNum2++;
            }
            if ((insideVertexNum1 == 0 && insideVertexNum2 == 0)) {
                // type 保持 "0"
            } else if ((insideVertexNum1 > 0 && insideVertexNum2 > 0)) {
                // type 保持 "0"
            } else if (insideVertexNum1 > 0) {
                if (intersections.size() - insideVertexNum1 == 0) {
                    map.put("type", "1");
                    ArrayList<PointF> temp = new ArrayList<PointF>();
                    temp.add(model1);
                    temp.add(model2);
                    map.put("wallPoints", temp);
                }
            } else if (insideVertexNum2 > 0) {
                if (intersections.size() - insideVertexNum2 == 0) {
                    map.put("type", "1");
                    ArrayList<PointF> temp = new ArrayList<PointF>();
                    temp.add(model1);
                    temp.add(model2);
                    map.put("wallPoints", temp);
                }
            }
        }
        return map;
    }

    // Splits the given segments by the walls whose isArcwall flag is 1.
    private ArrayList<BoxModel> splitRoomsByWalls(ArrayList<BoxModel> roomSegments) {
        ArrayList<WallModel> outWalls = new ArrayList<WallModel>();
        for (WallModel wall : getWalls()) {
            if (wall.isArcwall == 1) {
                outWalls.add(wall);
            }
        }
        if (outWalls.size() > 0) {
            ArrayList<BoxModel> result = new ArrayList<BoxModel>();
            splitBoxes(roomSegments, outWalls, this, result);
            return result;
        } else {
            return roomSegments;
        }
    }

    // Builds a wall marker opening for the given point; "flag" is "1" when it was attached to a wall
    private HashMap createOpenModel(PointF point, int type) {
        float defaultWidth = ScreenUtil.doubleDimension(30.0F, context);
        float defaultHeight = ScreenUtil.doubleDimension(15.0F, context);
        Opening openModel = new Opening(type);
        HashMap result = new HashMap();
        // The caller's point is shifted in place by (-120, -80), so the caller sees the moved
        // point. Every lookup below also uses the shifted position.
        point.x = point.x - 120;
        point.y = point.y - 80;
        openModel.openingName = "墙标";
        // Only a wall within 30 units that is not an arc wall gets an attached marker. Any other
        // case ends in the flag "0" branch.
        WallModel targetWall = findWallWithinDistance(point, 30, walls, false);
        if (targetWall != null && targetWall.isArcwall != 1) {
            ArrayList<Room> allRooms = findRoomsContainingWall(targetWall);
            Map pointRoom = findRoomContaining(point, this.rooms);
            Room room = (Room) pointRoom.get("room");
            if (room != null) {
                Map roomWall = findWallOnRoomEdge(room, targetWall);
                WallModel tempWall = (WallModel) roomWall.get("tempWall");
                PointF[] corner = new PointF[6];
                PointF start = new PointF(tempWall.startCorner.posX, tempWall.startCorner.posY);
                PointF end = new PointF(tempWall.endCorner.posX, tempWall.endCorner.posY);
                PointF po = GeometryUtil.projectPointOntoLine(point, start, end);
                // A projection of (0,0) is taken as "no projection". The marker is then placed
                // free at the point, with flag "0".
                if (!po.equals(0, 0)) {
                    float distanceFromStart = GeometryUtil.distance(start, end);
                    // The marker never takes more than 80% of the wall segment. For example, a
                    // wall 25 long cuts a width of 30 down to 20.
                    if (defaultWidth > distanceFromStart * 0.8) {
                        defaultWidth = (float) (distanceFromStart * 0.8);
                    }
                    PointF a = new PointF(0, 0);
                    PointF b = new PointF(0, 0);
                    boolean flag = true;
                    // Near the start, the span a-b snaps to begin at the start corner. Since the
                    // width is at most 0.8 of the length, this test and the end test cannot both
                    // hold for a point on the segment.
                    if (GeometryUtil.distance(start, po) < defaultWidth / 2) {
                        flag = false;
                        Vector2D v1 = new Vector2D(end.x - start.x, end.y - start.y);
                        Vector2D v2 = v1.normalize().scale(defaultWidth);
                        a = start;
                        b = new PointF(start.x + v2.x, start.y + v2.y);
                    }
                    if (GeometryUtil.distance(end, po) < defaultWidth / 2) {
                        flag = false;
                        Vector2D v1 = new Vector2D(start.x - end.x, start.y - end.y);
                        Vector2D v2 = v1.normalize().scale(defaultWidth);
                        a = new PointF(end.x + v2.x, end.y + v2.y);
                        b = end;
                    }
                    // Otherwise the span is centered on the projection, half the width to each
                    // side.
                    if (flag) {
                        Vector2D v1 = new Vector2D(start.x - po.x, start.y - po.y);
                        Vector2D v2 = v1.normalize().scale(defaultWidth / 2);
                        a = new PointF(po.x + v2.x, po.y + v2.y);
                        Vector2D v3 = new Vector2D(end.x - po.x, end.y - po.y);
                        Vector2D v4 = v3.normalize().scale(defaultWidth / 2);
                        b = new PointF(po.x + v4.x, po.y + v4.y);
                    }
                    corner[0] = a;
                    corner[1] = b;
                    PointF center = new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
                    float startToCenter = GeometryUtil.distance(center, start);
                    float endToCenter = GeometryUtil.distance(center, end);
                    Vector2D v1 = new Vector2D(b.x - a.x, b.y - a.y);
                    Vector2D v2 = v1.unit(v1);
                    Vector2D v3 = v2.rotate(90).normalize();
                    PointF po1 = new PointF(center.x + v3.x * defaultHeight / 2, center.y + v3.y * defaultHeight / 2);

                    PointF p1 = po1;
                    Map roomInfo = findRoomContaining(po1, allRooms);
                    int dir = 1;
                    // The type of the room found on the probe side sets the side that the marker's
                    // depth faces.
                    if ("0".equals(roomInfo.get("type"))) {
                        dir = 1;
                    } else {
                        dir = -1;
                    }
                    Map pointRoom_1 = findRoomContaining(point, allRooms);
                    Map pointRoom_2 = findRoomContaining(p1, allRooms);
                    String str11 = (String) pointRoom_1.get("roomName");
                    String str12 = (String) pointRoom_2.get("roomName");
                    openModel.roomName=str11;
                    // On a wall shared by exactly two rooms, the sign is flipped when the point
                    // and the probe fall in different rooms. This turns the marker toward the
                    // point's room.
                    if (allRooms.size() == 2) {
                        //以直线两边所属的房间来确定方向
                        if (!str11.equals(str12)) {
                            dir = -dir;
                            openModel.roomName = str11;
                        }
                    }
                    // Corners 2 and 4 sit half and a full height off b. Corners 3 and 5 sit the
                    // same distances off a. Corners 4 and 5 form the far edge.
                    Vector2D v5 = new Vector2D(a.x - b.x, a.y - b.y);
                    Vector2D max = v5.normalize().rotate(dir * 90).scale(defaultHeight / 2);
                    corner[2] = new PointF(b.x + max.x, b.y + max.y);
                    Vector2D min2 = max.normalize().scale(defaultHeight);
                    corner[4] = new PointF(b.x + min2.x, b.y + min2.y);

                    Vector2D v6 = new Vector2D(b.x - a.x, b.y - a.y);
                    Vector2D max2 = v6.normalize().rotate(dir * 90).scale(defaultHeight / 2);
                    corner[3] = new PointF(a.x + max2.x, a.y + max2.y);
                    Vector2D min3 = max2.normalize().scale(defaultHeight);
                    corner[5] = new PointF(a.x + min3.x, a.y + min3.y);

                    //计算渐近线
                    if (startToCenter > endToCenter) {
                        Vector2D v7 = v2.rotate(dir * 90).normalize();
                        openModel.asymptotePoint1 = new PointF(b.x - v7.x * defaultHeight / 5, b.y - v7.y * defaultHeight / 5);
                        openModel.asymptotePoint2 = new PointF(end.x - v7.x * defaultHeight / 5, end.y - v7.y * defaultHeight / 5);
                        // The two points are equal when the marker is flush with that corner. The
                        // line then runs on the other side, toward the opposite corner.
                        if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {
                            Vector2D v8 = v1.rotate(dir * 90).normalize();
                            openModel.asymptotePoint1 = new PointF(a.x - v8.x * defaultHeight / 5, a.y - v8.y * defaultHeight / 5);
                            openModel.asymptotePoint2 = new PointF(start.x - v8.x * defaultHeight / 5, start.y - v8.y * defaultHeight / 5);
                        }
                    } else {
                        Vector2D v7 = v2.rotate(dir * 90).normalize();
                        openModel.asymptotePoint1 = new PointF(a.x - v7.x * defaultHeight / 5, a.y - v7.y * defaultHeight / 5);
                        openModel.asymptotePoint2 = new PointF(start.x - v7.x * defaultHeight / 5, start.y - v7.y * defaultHeight / 5);
                        if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {
                            Vector2D v8 = v1.rotate(dir * 90).normalize();
                            openModel.asymptotePoint1 = new PointF(b.x - v8.x * defaultHeight / 5, b.y - v8.y * defaultHeight / 5);
                            openModel.asymptotePoint2 = new PointF(end.x - v8.x * defaultHeight / 5, end.y - v8.y * defaultHeight / 5);
                        }
                    }

                    PointF as = new PointF(openModel.asymptotePoint1.x, openModel.asymptotePoint1.y);
                    PointF ae = new PointF(openModel.asymptotePoint2.x, openModel.asymptotePoint2.y);

                    // The probe runs from the start of the dimension line to 20% past its end. The
                    // first wall whose line it crosses becomes the scale reference.
                    Vector2D v8 = new Vector2D(ae.x - as.x, ae.y - as.y).scale(1.2f);
                    PointF label = new PointF(as.x + v8.x, as.y + v8.y);

                    PointF centerPoint = new PointF(0, 0);
                    // If no wall is hit in either pass, this empty WallModel stays as the
                    // reference.
                    WallModel scaleReferWall = new WallModel();
                    Iterator wallIterator = walls.iterator();
                    while (wallIterator.hasNext()) {
                        WallModel wall = (WallModel) wallIterator.next();
                        PointF wallStart = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                        PointF wallEnd = new PointF(wall.endCorner.posX, wall.endCorner.posY);
                        centerPoint = GeometryUtil.computeIntersection(wallStart, wallEnd, as, label);
                        if (!centerPoint.equals(0, 0)) {
                            scaleReferWall = wall;
                            break;
                        }
                    }
                    // No wall crossed the first probe, so a second probe built from the marker
                    // corner nearer the dimension start is tried.
                    if (centerPoint.equals(0, 0)) {
                        PointF s, e;
                        if (GeometryUtil.distance(corner[0], as) > GeometryUtil.distance(corner[1], as)) {
                            Vector2D vCenter = new Vector2D(as.x - corner[1].x, as.y - corner[1].y);
                            Vector2D vCenterU = vCenter.unit(vCenter);
                            s = new PointF(corner[1].x + vCenterU.x, corner[1].y + vCenterU.y);
                            Vector2D vCenterUU = vCenterU.scale(2);
                            e = new PointF(ae.x + vCenterUU.x, ae.y + vCenterUU.y);
                        } else {
                            Vector2D vCenter = new Vector2D(as.x - corner[0].x, as.y - corner[0].y);
                            Vector2D vCenterU = vCenter.unit(vCenter);
                            s = new PointF(corner[0].x + vCenterU.x, corner[0].y + vCenterU.y);
                            Vector2D vCenterUU = vCenterU.scale(2);
                            e = new PointF(ae.x + vCenterUU.x, ae.y + vCenterUU.y);
                        }
                        Vector2D vCenter = new Vector2D(e.x - s.x, e.y - s.y).scale(1.2f);
                        PointF lable = new PointF(s.x + vCenter.x, s.y + vCenter.y);
                        Iterator fallbackIterator = walls.iterator();
                        while (fallbackIterator.hasNext()) {
                            WallModel wall3 = (WallModel) fallbackIterator.next();
                            PointF startPoint3 = new PointF(wall3.startCorner.posX, wall3.startCorner.posY);
                            PointF endPoint3 = new PointF(wall3.endCorner.posX, wall3.endCorner.posY);
                            if (!GeometryUtil.computeIntersection(startPoint3, endPoint3, s, lable).equals(0, 0)) {
                                scaleReferWall = wall3;
                                break;
                            }
                        }
                    }
                    openModel.scaleReferWall = scaleReferWall;

                    // The points list always ends with exactly six corners, in the index order
                    // given above.
                    openModel.points.clear();
                    for (int i = 0; i < 6; i++) {
                        openModel.points.add(corner[i]);
                    }
                    openModel.wallName = targetWall.name;
                    openModel.name = CommonUtils.generateUuid();
                    // The room name is taken from the midpoint of the far edge, corners 4 and 5.
                    // This overrides the name set earlier from the point.
                    String pointOfHeight = (String) findRoomContaining(new PointF((openModel.points.get(4).x + openModel.points.get(5).x) / 2, (openModel.points.get(4).y + openModel.points.get(5).y) / 2), allRooms).get("roomName");
                    openModel.roomName = pointOfHeight;
                    openModel.openingName = "墙标";
                    // Only flag "1" results carry a "wall" entry. Flag "0" results hold just the
                    // free-placed openModel.
                    result.put("flag", "1");
                    result.put("wall", targetWall);
                    result.put("openModel", openModel);
                } else {
                    result.put("flag", "0");
                    this.setOpeningCorners(openModel, point, defaultWidth, defaultHeight);
                    result.put("openModel", openModel);
                }
            } else {
                result.put("flag", "0");
                this.setOpeningCorners(openModel, point, defaultWidth, defaultHeight);
                result.put("openModel", openModel);
            }
        } else {
            result.put("flag", "0");
            this.setOpeningCorners(openModel, point, defaultWidth, defaultHeight);
            result.put("openModel", openModel);
        }
        return result;

    }

    /**
     * 在点击位置附近放置盒子模型，靠近墙时贴墙放置
     */
    private HashMap placeBox(PointF center, int type) {
        float designConstantWidth = ScreenUtil.doubleDimension(35.0F, context);
        float designConstantHeight = ScreenUtil.doubleDimension(35.0F, context);

        // The result holds flag "1" with boxModel and wall when the box is attached, and flag "0"
        // otherwise. Some flag "0" paths carry no boxModel.
        HashMap hashMap = new HashMap();
        // The caller's point is shifted in place by (-120, -80) before any lookup, so every later
        // step and the caller see the shifted position.
        center.x = center.x - 120;
        center.y = center.y - 80;

        StructureModel boxModel = new StructureModel(type);
        WallModel placeLine = findWallWithinDistance(center, 30.0F, walls, true);
        if (placeLine == null) {
            HashMap tempHashMap = findRoomContaining(center, rooms);
            // Type "0" leaves a free box at the shifted point, with full width and half height,
            // flagged "0".
            if (tempHashMap.get("type").equals("0")) {
                hashMap.put("flag", "0");
                setBoxCorners(boxModel, center, designConstantWidth, (designConstantHeight / 2));
                hashMap.put("boxModel", boxModel);

            } else {
                //自身属于某一个户型
                boxModel.roomName = (String) tempHashMap.get("roomName");
                Room tmpRoom = (Room) findRoomContaining(center, rooms).get("room");
                ArrayList realWalls = tmpRoom.realityWalls;
                WallModel droopLine = findNearestWall(center, realWalls);
                boxModel.referWall1 = droopLine;
                PointF droopPoint = GeometryUtil.projectPointOntoLine(center,
                        new PointF(droopLine.startCorner.posX, droopLine.startCorner.posY),
                        new PointF(droopLine.endCorner.posX, droopLine.endCorner.posY));
                float distance = GeometryUtil.distance(droopPoint, center);
                // The radius is the larger of the two box dimensions.
                float radius = designConstantWidth < designConstantHeight ? designConstantHeight : designConstantWidth;
                // A centre is moved only when it is closer than half the radius, but it is then
                // moved out to the full radius. With radius 70 and distance 20 it travels 50 along
                // the foot-to-centre direction and ends 70 from the foot point.
                if (distance < radius / 2) {
                    // 离墙太近时沿垂线方向推开
                    Vector2D tempVector = new Vector2D(center.x - droopPoint.x, center.y - droopPoint.y);
                    tempVector = tempVector.normalize();
                    LogUtil2.logDebug("distance", "distance = " + distance);
                    LogUtil2.logDebug("distance", "tempVector = " + tempVector);
                    float x1 = center.x + tempVector.x * (radius - distance);
                    float y1 = center.y + tempVector.y * (radius - distance);
                    PointF points = new PointF(x1, y1);
                    boxModel.circleCentre = points;
                } else {
                    boxModel.circleCentre = center;
                }
                Vector2D tempVector = new Vector2D(droopPoint.x - boxModel.circleCentre.x,
                        droopPoint.y - boxModel.circleCentre.y);
                tempVector = tempVector.rotate(90);
                tempVector = tempVector.normalize();
                // The probe ray is 3000 units long, so a wall farther than that from the box
                // centre is never found as the opposite hit.
                PointF tempEndPoint = new PointF((boxModel.circleCentre.x + 3000 * tempVector.x),
                        (boxModel.circleCentre.y + 3000 * tempVector.y));
                Map returnMap = findNearestWallHit(boxModel.circleCentre, tempEndPoint, realWalls);
                PointF contraryPoint = (PointF) returnMap.get("returnPoint");
                // A (0,0) hit point is the no-hit marker here, so a real hit exactly at the origin
                // is also reported with flag "0".
                if (contraryPoint == null || contraryPoint.equals(0.0F, 0.0F)) {
                    hashMap.put("flag", "0");
                } else {
                    if (droopPoint == null || droopPoint.equals(0.0F, 0.0F)) {
                        hashMap.put("flag", "0");
                    } else {
                        // There is no break, so when the hit point lies on several walls the last
                        // one in walls becomes referWall2. If none match, referWall2 keeps its
                        // previous value.
                        for (int i = 0; i < walls.size(); i++) {
                            PointF startPoint = new PointF(walls.get(i).startCorner.posX, walls.get(i).startCorner.posY);
                            PointF endPoint = new PointF(walls.get(i).endCorner.posX, walls.get(i).endCorner.posY);
                            if (GeometryUtil.isOnSegment(startPoint, endPoint, contraryPoint))
                                boxModel.referWall2 = walls.get(i);
                        }
                        boxModel.droopPoint = droopPoint;
                        boxModel.contraryPoint = contraryPoint;
                        setBoxCorners(boxModel, boxModel.circleCentre, designConstantWidth, (designConstantHeight / 2));
                        hashMap.put("flag", "1");
                        hashMap.put("wall", placeLine);
                        hashMap.put("boxModel", boxModel);
                    }
                }
            }
        } else {
            // Both points start at (0,0), the same value the room path treats as no hit; a box set
            // against the wall then takes its foot and contrary point below.
            boxModel.droopPoint = new PointF(0, 0);
            boxModel.contraryPoint = new PointF(0, 0);
            PointF[] points = new PointF[4];
            ArrayList tempRooms = findRoomsContainingWall(placeLine);
            Room tempRoom = (Room) findRoomContaining(center, rooms).get("room");
            // If no room holds the click, the box is left unattached at the click with flag "0".
            if (tempRoom != null) {
                HashMap map = findWallOnRoomEdge(tempRoom, placeLine);
                WallModel tempWall = (WallModel) map.get("tempWall");
                PointF startPoint = new PointF(tempWall.startCorner.posX, tempWall.startCorner.posY);
                PointF endPoint = new PointF(tempWall.endCorner.posX, tempWall.endCorner.posY);
                PointF point = GeometryUtil.projectPointOntoLine(center, startPoint, endPoint);
                if (!point.equals(0.0F, 0.0F)) {
                    float distanceBetweenTwoPoints = GeometryUtil.distance(startPoint, endPoint);
                    float doorWindowSize;
                    // The opening is capped at 80% of the wall segment, so a width of 70 on a
                    // 50-long segment gives 40.
                    if (designConstantWidth > (distanceBetweenTwoPoints * 0.8)) {
                        doorWindowSize = (float) (distanceBetweenTwoPoints * 0.8);
                    } else {
                        doorWindowSize = designConstantWidth;
                    }
                    PointF int1 = new PointF(0, 0);
                    PointF int2 = new PointF(0, 0);
                    boolean inMiddle = true;
                    // 靠近墙端点时从端点起放置
                    if (GeometryUtil.distance(startPoint, point) < doorWindowSize / 2) {
                        Vector2D trans = new Vector2D(endPoint.x - startPoint.x, endPoint.y - startPoint.y).normalize().scale(doorWindowSize);
                        int2 = new PointF(startPoint.x + trans.x, startPoint.y + trans.y);
                        int1 = startPoint;
                        inMiddle = false;
                    }
                    if (GeometryUtil.distance(endPoint, point) < doorWindowSize / 2) {
                        Vector2D trans = new Vector2D(startPoint.x - endPoint.x, startPoint.y - endPoint.y).normalize().scale(doorWindowSize);
                        int1 = new PointF(endPoint.x + trans.x, endPoint.y + trans.y);
                        int2 = endPoint;
                        inMiddle = false;
                    }
                    if (inMiddle) {
                        Vector2D trans = new Vector2D(startPoint.x - point.x, startPoint.y - point.y).normalize().scale(doorWindowSize / 2);
                        int1 = new PointF(point.x + trans.x, point.y + trans.y);
                        trans = new Vector2D(endPoint.x - point.x, endPoint.y - point.y).normalize().scale(doorWindowSize / 2);
                        int2 = new PointF(point.x + trans.x, point.y + trans.y);
                    }
                    points[0] = int1;
                    points[1] = int2;
                    PointF tempPoint = new PointF((int1.x + int2.x) / 2, (int1.y + int2.y) / 2);
                    float distance1 = GeometryUtil.distance(tempPoint, startPoint);
                    float distance2 = GeometryUtil.distance(tempPoint, endPoint);

                    Vector2D vector2D = new Vector2D(int2.x - int1.x, int2.y - int1.y);
                    Vector2D squaredVector = vector2D.negate(vector2D);
                    Vector2D tempVector = squaredVector.rotate(90);
                    tempVector = tempVector.normalize();
                    // This probe point sits half the box height off the opening midpoint. Whether
                    // it falls in one of the wall's rooms picks the side the box grows on.
                    tempPoint = new PointF(tempPoint.x + (designConstantHeight / 2) * tempVector.x, tempPoint.y + (designConstantHeight / 2) * tempVector.y);
                    // 根据墙一侧的点所在房间决定盒子朝向
                    int sign = 1;
                    if ("0".equals(findRoomContaining(tempPoint, tempRooms).get("type"))) {
                        sign = 1;
                    } else {
                        sign = -1;
                    }
                    String str1 = (String) findRoomContaining(center, tempRooms).get("roomName");
                    String str2 = (String) findRoomContaining(tempPoint, tempRooms).get("roomName");

                    boxModel.roomName = str1;
                    // On a wall shared by exactly two rooms, the side flips when the click and the
                    // probe point are in different rooms and the click's room name is not empty.
                    if ((tempRooms.size() == 2) && (!str1.equals(str2)) && (!str1.equals(""))) {
                        sign = sign * (-1);
                        boxModel.roomName = str1;
                    }
                    // The same side as points[2]: both offsets turn the int1-to-int2 direction.
                    tempVector = new Vector2D(int2.x - int1.x, int2.y - int1.y).normalize();
                    tempVector = tempVector.rotate(sign * 90);
                    tempVector = tempVector.scale(designConstantHeight / 2);
                    tempPoint = new PointF(int2.x + tempVector.x, int2.y + tempVector.y);
                    points[3] = tempPoint;

                    tempVector = new Vector2D(int2.x - int1.x, int2.y - int1.y).normalize();
                    tempVector = tempVector.rotate(sign * 90);
                    tempVector = tempVector.scale(designConstantHeight / 2);
                    tempPoint = new PointF(int1.x + tempVector.x, int1.y + tempVector.y);
                    points[2] = tempPoint;

                    // 渐近线的两个端点，取离盒子较远的墙端一侧
                    if (distance1 > distance2) {
                        // The midpoint is nearer the wall end, so the guide line runs from int2 to
                        // that end, offset by a fifth of the box height (14 for a height of 70).
                        // If int2 sits on the end, the two points coincide and the start side is
                        // used instead.
                        tempVector = squaredVector.rotate(sign * 90);
                        tempVector = tempVector.normalize();
                        tempPoint = new PointF(int2.x + (-tempVector.x * designConstantHeight / 5), int2.y + (-tempVector.y * designConstantHeight / 5));
                        boxModel.asymptotePoint1 = tempPoint;
                        tempPoint = new PointF(endPoint.x + (-tempVector.x * designConstantHeight / 5), endPoint.y + (-tempVector.y * designConstantHeight / 5));
                        boxModel.asymptotePoint2 = tempPoint;
                        if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                            tempVector = vector2D.rotate(sign * 90);
                            tempVector = tempVector.normalize();
                            tempPoint = new PointF(int1.x + (-tempVector.x * designConstantHeight / 5), int1.y + (-tempVector.y * designConstantHeight / 5));
                            boxModel.asymptotePoint1 = tempPoint;
                            tempPoint = new PointF(startPoint.x + (-tempVector.x * designConstantHeight / 5), startPoint.y + (-tempVector.y * designConstantHeight / 5));
                            boxModel.asymptotePoint2 = tempPoint;
                        }

                    } else {
                        // In the mirror case the guide line runs from int1 to the wall start,
                        // falling back to int2 and the end when int1 sits on the start.
                        tempVector = squaredVector.rotate(sign * 90);
                        tempVector = tempVector.normalize();
                        tempPoint = new PointF(int1.x + (-tempVector.x * designConstantHeight / 5), int1.y + (-tempVector.y * designConstantHeight / 5));
                        boxModel.asymptotePoint1 = tempPoint;
                        tempPoint = new PointF(startPoint.x + (-tempVector.x * designConstantHeight / 5), startPoint.y + (-tempVector.y * designConstantHeight / 5));
                        boxModel.asymptotePoint2 = tempPoint;
                        if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                            tempVector = vector2D.rotate(sign * 90);
                            tempVector = tempVector.normalize();
                            tempPoint = new PointF(int2.x + (-tempVector.x * designConstantHeight / 5), int2.y + (-tempVector.y * designConstantHeight / 5));
                            boxModel.asymptotePoint1 = tempPoint;
                            tempPoint = new PointF(endPoint.x + (-tempVector.x * designConstantHeight / 5), endPoint.y + (-tempVector.y * designConstantHeight / 5));
                            boxModel.asymptotePoint2 = tempPoint;
                        }

                    }

                    PointF asymptotePoint1 = new PointF(boxModel.asymptotePoint1.x, boxModel.asymptotePoint1.y);
                    PointF asymptotePoint2 = new PointF(boxModel.asymptotePoint2.x, boxModel.asymptotePoint2.y);
                    Vector2D VectorOud = new Vector2D(asymptotePoint2.x - asymptotePoint1.x, asymptotePoint2.y - asymptotePoint1.y);
                    // The guide line is extended 20% past its second point, so a line from (0,0)
                    // to (100,0) ends at (120,0).
                    VectorOud = VectorOud.scale(1.2F);
                    PointF asymptotePoint3 = new PointF(asymptotePoint1.x + VectorOud.x, asymptotePoint1.y + VectorOud.y);
                    // 找到延长后的渐近线所交的墙，作为尺寸参考墙
                    PointF returnPoint = new PointF(0, 0);
                    WallModel computWall = new WallModel();
                    // The first wall in list order with a non-(0,0) intersection becomes the scale
                    // reference, and later walls are not checked.
                    for (int i = 0; i < walls.size(); i++) {
                        returnPoint = GeometryUtil.computeIntersection(new PointF(walls.get(i).startCorner.posX, walls.get(i).startCorner.posY),
                                new PointF(walls.get(i).endCorner.posX, walls.get(i).endCorner.posY), asymptotePoint1, asymptotePoint3);
                        if (!returnPoint.equals(0.0F, 0.0F)) {
                            computWall = walls.get(i);
                            break;
                        }
                    }
                    // When nothing is hit, the search is repeated once from a point built off
                    // whichever opening corner is nearer the guide line's start. returnPoint is
                    // not updated there, and if that search also misses, scaleReferWall stays the
                    // empty WallModel made above.
                    if (returnPoint.equals(0.0F, 0.0F)) {
                        if (GeometryUtil.distance(points[0], asymptotePoint1) > GeometryUtil.distance(points[1], asymptotePoint1)) {
                            Vector2D trans = new Vector2D(asymptotePoint1.x - points[1].x, asymptotePoint1.y - points[1].y);
                            Vector2D trans1 = trans.negate(trans);
                            tempPoint = new PointF((points[1].x + trans1.x), points[1].y + trans1.y);
                            trans1 = trans1.scale(2);
                            asymptotePoint2 = new PointF(asymptotePoint2.x + trans1.x, asymptotePoint2.y + trans1.y);
                        } else {
                            Vector2D trans = new Vector2D(asymptotePoint1.x - points[0].x, asymptotePoint1.y - points[0].y);
                            Vector2D trans1 = trans.negate(trans);
                            tempPoint = new PointF((points[0].x + trans1.x), points[0].y + trans1.y);
                            trans1 = trans1.scale(2);
                            asymptotePoint2 = new PointF(asymptotePoint2.x + trans1.x, asymptotePoint2.y + trans1.y);
                        }

                        vector2D = new Vector2D(asymptotePoint2.x - tempPoint.x, asymptotePoint2.y - tempPoint.y);
                        vector2D = vector2D.scale(1.2F);
                        asymptotePoint3 = new PointF(tempPoint.x + vector2D.x, tempPoint.y + vector2D.y);
                        for (int i = 0; i < walls.size(); i++) {
                            WallModel tempLine = walls.get(i);
                            PointF pPoint1 = new PointF(tempLine.startCorner.posX, tempLine.startCorner.posY);
                            PointF pPoint2 = new PointF(tempLine.endCorner.posX, tempLine.endCorner.posY);
                            PointF point1 = GeometryUtil.computeIntersection(pPoint1, pPoint2, tempPoint, asymptotePoint3);
                            if (!point1.equals(0.0F, 0.0F)) {
                                computWall = tempLine;
                                break;
                            }
                        }

                    }
                    boxModel.scaleReferWall = computWall;
                    // The list is cleared first so the model holds exactly four corners, in the
                    // order int1, int2, then the offset points beside int1 and int2.
                    boxModel.points.clear();
                    for (int i = 0; i < 4; i++)
                        boxModel.points.add(points[i]);
                    // 中心取四角的中心，垂足取墙上两角的中点，对面点取沿墙方向与墙的交点，供放置检查与绘制
                    boxModel.circleCentre = new PointF((int1.x + int2.x + points[2].x + points[3].x) / 4, (int1.y + int2.y + points[2].y + points[3].y) / 4);
                    boxModel.droopPoint = new PointF((int1.x + int2.x) / 2, (int1.y + int2.y) / 2);
                    Vector2D alongWall = new Vector2D(boxModel.droopPoint.x - boxModel.circleCentre.x, boxModel.droopPoint.y - boxModel.circleCentre.y).rotate(90).normalize();
                    boxModel.contraryPoint = (PointF) findNearestWallHit(boxModel.circleCentre, new PointF(boxModel.circleCentre.x + 3000 * alongWall.x,
                            boxModel.circleCentre.y + 3000 * alongWall.y), tempRoom.realityWalls).get("returnPoint");
                    boxModel.referWall1 = tempWall;
                    boxModel.name = CommonUtils.generateUuid();
                    // The room name set earlier is overwritten here by the room that holds the
                    // midpoint of the two offset corners.
                    float temPointX = (boxModel.points.get(2).x + boxModel.points.get(3).x) / 2;
                    float temPointY = (boxModel.points.get(2).y + boxModel.points.get(3).y) / 2;
                    PointF tempTempPoint = new PointF(temPointX, temPointY);
                    HashMap tempHash1 = findRoomContaining(tempTempPoint, tempRooms);

                    boxModel.roomName = (String) tempHash1.get("roomName");
                    hashMap.put("flag", "1");
                    // This path reports the room's segment of the wall, not the wall found near
                    // the click.
                    hashMap.put("wall", tempWall);
                    hashMap.put("boxModel", boxModel);
                    return hashMap;
                } else {
                    hashMap.put("flag", "0");
                    setBoxCorners(boxModel, center, designConstantWidth, (designConstantHeight / 2));
                    hashMap.put("boxModel", boxModel);
                }
            } else {
                hashMap.put("flag", "0");
                setBoxCorners(boxModel, center, designConstantWidth, (designConstantHeight / 2));
                hashMap.put("boxModel", boxModel);
            }
        }

        return hashMap;
    }

    /**
     * 在房间内放置盒子模型，记录到最近墙的垂足和对面墙上的交点
     */
    private HashMap placeBoxInRoom(PointF center, int type) {
        HashMap hashMap = new HashMap();
        float designConstantWidth = ScreenUtil.doubleDimension(15.0F, context);
        // The caller's point is shifted in place by (-100, -100) before any lookup.
        center.x = center.x - 100;
        center.y = center.y - 100;
        StructureModel boxModel = new StructureModel(type);
        HashMap tempHashMap = findRoomContaining(center, rooms);
        // Outside every room only circleCentre is set. Neither path of this method builds box
        // corners.
        if (tempHashMap.get("type").equals("0")) {
            boxModel.circleCentre = center;
            hashMap.put("flag", "0");
            hashMap.put("boxModel", boxModel);

        } else {
            //自身属于某一个户型
            boxModel.roomName = (String) tempHashMap.get("roomName");
            Room tmpRoom = (Room) findRoomContaining(center, rooms).get("room");
            ArrayList realWalls = tmpRoom.realityWalls;
            WallModel droopLine = findNearestWall(center, realWalls);
            boxModel.referWall1 = droopLine;
            PointF droopPoint = GeometryUtil.projectPointOntoLine(center,
                    new PointF(droopLine.startCorner.posX, droopLine.startCorner.posY),
                    new PointF(droopLine.endCorner.posX, droopLine.endCorner.posY));
            float distance = GeometryUtil.distance(droopPoint, center);
            float radius = designConstantWidth;
            // The same push as in placeBox applies: with radius 30 and distance 10 the centre
            // moves 20 and ends 30 from the foot point.
            if (distance < radius / 2) {
                // 离墙太近时沿垂线方向推开
                Vector2D tempVector = new Vector2D(center.x - droopPoint.x, center.y - droopPoint.y);
                tempVector = tempVector.normalize();
                LogUtil2.logDebug("distance", "distance = " + distance);
                LogUtil2.logDebug("distance", "tempVector = " + tempVector);
                float x1 = center.x + tempVector.x * (radius - distance);
                float y1 = center.y + tempVector.y * (radius - distance);
                PointF points = new PointF(x1, y1);
                boxModel.circleCentre = points;
            } else {
                boxModel.circleCentre = center;
            }
            Vector2D tempVector = new Vector2D(droopPoint.x - boxModel.circleCentre.x,
                    droopPoint.y - boxModel.circleCentre.y);
            tempVector = tempVector.rotate(90);
            tempVector = tempVector.normalize();
            PointF tempEndPoint = new PointF((boxModel.circleCentre.x + 3000 * tempVector.x),
                    (boxModel.circleCentre.y + 3000 * tempVector.y));
            Map returnMap = findNearestWallHit(boxModel.circleCentre, tempEndPoint, realWalls);
            PointF contraryPoint = (PointF) returnMap.get("returnPoint");
            if (contraryPoint == null || contraryPoint.equals(0.0F, 0.0F)) {
                hashMap.put("flag", "0");
            } else {
                if (droopPoint == null || droopPoint.equals(0.0F, 0.0F)) {
                    hashMap.put("flag", "0");
                } else {
                    for (int i = 0; i < walls.size(); i++) {
                        PointF startPoint = new PointF(walls.get(i).startCorner.posX, walls.get(i).startCorner.posY);
                        PointF endPoint = new PointF(walls.get(i).endCorner.posX, walls.get(i).endCorner.posY);
                        if (GeometryUtil.isOnSegment(startPoint, endPoint, contraryPoint))
                            boxModel.referWall2 = walls.get(i);
                    }
                    boxModel.droopPoint = droopPoint;
                    boxModel.contraryPoint = contraryPoint;
                    hashMap.put("flag", "1");
                    // Here "wall" is the nearest room wall, the one that holds the foot point.
                    hashMap.put("wall", droopLine);
                    hashMap.put("boxModel", boxModel);
                }
            }
        }

        return hashMap;
    }

    /**
     * Walls match by corner name at either end, and a wall is listed once even if both ends carry
     * the name. The order follows walls, and the list is empty when nothing matches.
     */
    private List<WallModel> wallsWithCorner(String cornerName) {
        List<WallModel> wallList = new ArrayList<>();
        for (int i = 0; i < walls.size(); i++) {
            WallModel wall = walls.get(i);
            if (wall.startCornerName.equals(cornerName) || wall.stopCornerName.equals(cornerName)) {
                wallList.add(wall);
            }
        }
        return wallList;
    }

    /**
     * This is an exact position match through PointF.equals, and it stops at the first hit.
     */
    private boolean hasCorner(PointF mPoint) {
        boolean iseq = false;
        for (int i = 0; i < corners.size(); i++) {
            CornerPoint corner = corners.get(i);
            PointF point = new PointF(corner.posX, corner.posY);
            if (point.equals(mPoint)) {
                iseq = true;
                break;
            }
        }
        return iseq;
    }

    /**
     * Matching goes through isSamePoint against a throwaway corner. A new corner gets a fresh uuid
     * name but is not added to corners, so the caller must add it. Until then, two calls for the
     * same unseen point return two different corners.
     */
    private CornerPoint getOrCreateCorner(PointF point) {
        for (CornerPoint corner : corners) {
            if (isSamePoint(corner, new CornerPoint(point.x, point.y))) {
                return corner;
            }
        }
        CornerPoint newCorner = new CornerPoint();
        newCorner.posX = point.x;
        newCorner.posY = point.y;
        newCorner.name = CommonUtils.generateUuid();
        return newCorner;
    }
    
    /**
     * @param  thisPoint 放置位置（会被就地偏移）
     * 返回盒子模型的构建信息 Map
     */
    private HashMap buildBoxModel(PointF thisPoint, int flag) {
        // Result map: flag "0" means outside any room or no valid box; "2" means the projection
        // failed or the sides diverge; "1" means success with "wall" and "boxModel". Only the "0"
        // room-less case also carries a default boxModel.
        HashMap rMap = new HashMap();
        StructureModel mBox;
        float structureHeight = ScreenUtil.doubleDimension(20F, context);    // 盒子高
        float structureWidth = ScreenUtil.doubleDimension(95F, context);        // 盒子宽
        HashMap rMap2;
        // The caller's point is shifted in place before the room lookup. Callers reusing it will
        // see the offset.
        thisPoint.x -= 120;
        thisPoint.y -= 80;
        mBox = new StructureModel(flag);
        rMap2 = findRoomContaining(thisPoint, rooms);
        // Outside every room, a plain axis-aligned box centred on the point is returned, with no
        // wall attached.
        if("0".equals(rMap2.get("type"))){
            mBox.points.add(new PointF(thisPoint.x - structureWidth/2F, thisPoint.y + structureHeight/2F));
            mBox.points.add(new PointF(thisPoint.x - structureWidth/2F, thisPoint.y - structureHeight/2F));
            mBox.points.add(new PointF(thisPoint.x + structureWidth/2F, thisPoint.y - structureHeight/2F));
            mBox.points.add(new PointF(thisPoint.x + structureWidth/2F, thisPoint.y + structureHeight/2F));
            rMap.put("flag", "0");
            rMap.put("boxModel", mBox);
            return rMap;
        }

        String curtRoomName;
        Room curtRoom;
        curtRoomName = (String) rMap2.get("roomName");
        curtRoom = (Room) rMap2.get("room");
        mBox.roomName = curtRoomName;

        ArrayList<WallModel> curtWalls =  curtRoom.realityWalls;
        WallModel wall = findNearestWall(thisPoint, curtWalls);
        
        mBox.referWall1 = wall;

        PointF ptA, pt_inLine_A, pt_inLine_B;
        
        Room tmpRom;
        // Any room wall whose segment holds both endpoints of the current wall replaces it. The
        // last match in room and wall order wins.
        for (int ii = 0; ii < rooms.size(); ii++) {
            ArrayList<WallModel> tmpWls;
            tmpRom = rooms.get(ii);
            pt_inLine_A = new PointF(wall.startCorner.posX, wall.startCorner.posY);
            pt_inLine_B = new PointF(wall.endCorner.posX, wall.endCorner.posY);
            if("1".equals(findRoomContaining(thisPoint, rooms).get("type"))){
                tmpWls = tmpRom.realityWalls;
                for (int i = 0; i < tmpWls.size(); i++) {
                    PointF pointA = new PointF(tmpWls.get(i).startCorner.posX, tmpWls.get(i).startCorner.posY);
                    PointF pointB = new PointF(tmpWls.get(i).endCorner.posX, tmpWls.get(i).endCorner.posY);
                    if (GeometryUtil.isOnSegment(pointA, pointB, pt_inLine_A) 
                            && GeometryUtil.isOnSegment(pointA, pointB, pt_inLine_B)) {
                        wall = tmpWls.get(i);
                    } 
                }
            }
            
        }
        pt_inLine_A = new PointF(wall.startCorner.posX, wall.startCorner.posY);
        pt_inLine_B = new PointF(wall.endCorner.posX, wall.endCorner.posY);
        ptA = GeometryUtil.closestPointOnSegment(thisPoint, pt_inLine_A, pt_inLine_B);
        // A projection equal to the origin is treated as a failed projection.
        if (ptA.equals(0, 0)) {
            rMap.put("flag", "2");
            return rMap;
        }
        
        Vector2D pt_inLine_C;
        // Keeps ptA at least half the box height from each wall end. Example: ptA 3 from A with
        // half height 10 moves to 10 from A.
        if (GeometryUtil.distance(ptA, pt_inLine_A) < structureHeight/2F) {
            pt_inLine_C = new Vector2D(ptA.x - pt_inLine_A.x, ptA.y - pt_inLine_A.y).normalize();
            ptA = new PointF(
                    pt_inLine_A.x + pt_inLine_C.x * structureHeight/2F,
                    pt_inLine_A.y + pt_inLine_C.y * structureHeight/2F
                    );
        }
        if (GeometryUtil.distance(ptA, pt_inLine_B) < structureHeight/2F) {
            pt_inLine_C = new Vector2D(ptA.x - pt_inLine_B.x, ptA.y - pt_inLine_B.y).normalize();
            ptA = new PointF(
                    pt_inLine_B.x + pt_inLine_C.x * structureHeight/2F,
                    pt_inLine_B.y + pt_inLine_C.y * structureHeight/2F
                    );
        }
        PointF rPt[] = new PointF[4];
        Vector2D linePtAToPtBVector = new Vector2D(
                pt_inLine_A.x - ptA.x,
                pt_inLine_A.y - ptA.y
                ).normalize();
        // rPt[0] and rPt[1] sit half the height either side of ptA toward A and B, so the box's
        // wall edge is structureHeight long.
        rPt[0] = new PointF(
                ptA.x + linePtAToPtBVector.x * structureHeight/2F,
                ptA.y + linePtAToPtBVector.y * structureHeight/2F
                );
        rPt[0] = new PointF(rPt[0].x, rPt[0].y);
        
        linePtAToPtBVector = new Vector2D(
                pt_inLine_B.x - ptA.x,
                pt_inLine_B.y - ptA.y
                ).normalize();
        rPt[1] = new PointF(
                ptA.x + linePtAToPtBVector.x * structureHeight/2F,
                ptA.y + linePtAToPtBVector.y * structureHeight/2F
                );
        rPt[1] = new PointF(rPt[1].x, rPt[1].y);
        
        // linePQVector------ rPt[1]指向rPt[0]的向量
        Vector2D linePQVector = new Vector2D(
                rPt[0].x - rPt[1].x,
                rPt[0].y - rPt[1].y
                );
        Vector2D linePQVertiVec = linePQVector.negate(linePQVector);
        Vector2D rayVec;
        HashMap hitMap;

        // 从两个角点向墙内发射射线，找到对面的墙体交点
        rayVec = (linePQVector.rotate(90F)).normalize();
        // A 3000-unit ray is cast sideways from each wall corner. If it misses, the opposite
        // direction is tried and its result overwrites the side wall.
        hitMap = findNearestWallHit(
                rPt[1], 
                new PointF(
                        rPt[1].x + 3000 * rayVec.x, 
                        rPt[1].y + 3000 * rayVec.y
                        ), 
                curtWalls
                );
        mBox.referWall3 = (WallModel) hitMap.get("returnWall");
        rPt[2] = (PointF) hitMap.get("returnPoint");
        if(rPt[2] == null){
            rayVec = linePQVector.rotate(90F);
            rayVec = rayVec.negate(rayVec).normalize();
            hitMap = findNearestWallHit(
                    rPt[1], 
                    new PointF(
                            rPt[1].x + 3000 * rayVec.x, 
                            rPt[1].y + 3000 * rayVec.y
                            ), 
                    curtWalls
                    );
            mBox.referWall3 = (WallModel) hitMap.get("returnWall");
            rPt[2] = (PointF) hitMap.get("returnPoint");
        }
        rayVec = (linePQVertiVec.rotateReverse(90F)).normalize();
        hitMap = findNearestWallHit(
                rPt[0], 
                new PointF(
                        rPt[0].x + 3000 * rayVec.x, 
                        rPt[0].y + 3000 * rayVec.y
                        ), 
                curtWalls
                );
        mBox.referWall2 = (WallModel) hitMap.get("returnWall");
        rPt[3] = (PointF) hitMap.get("returnPoint");
        if(rPt[3] == null){
            rayVec = linePQVertiVec.rotateReverse(90F);
            rayVec = rayVec.negate(rayVec).normalize();
            hitMap = findNearestWallHit(
                    rPt[0], 
                    new PointF(
                            rPt[0].x + 3000 * rayVec.x, 
                            rPt[0].y + 3000 * rayVec.y
                            ), 
                    curtWalls
                    );
            mBox.referWall2 = (WallModel) hitMap.get("returnWall");
            rPt[3] = (PointF) hitMap.get("returnPoint");
        }
        
        // Only the two ray hits can be null here. A miss in both directions rejects the box.
        if(rPt[0] == null || rPt[1] == null || rPt[2] == null || rPt[3] == null){
            rMap.put("flag", "0");
            return rMap;
        }
        // The mean of the four corners must be inside the room, or the box would span outside it.
        PointF centerTmp = new PointF(
                (rPt[0].x + rPt[1].x + rPt[2].x + rPt[3].x) / 4,
                (rPt[0].y + rPt[1].y + rPt[2].y + rPt[3].y) / 4
                );
        if(!GeometryUtil.isPointInPolygon(curtRoom.points, centerTmp)){
            rMap.put("flag", "0");
            return rMap;
        }
        
        // 两条侧边方向相反时无法放置
        Vector2D vec1 = new Vector2D(rPt[2].x - rPt[1].x, rPt[2].y - rPt[1].y);
        Vector2D vec2 = new Vector2D(rPt[3].x - rPt[0].x, rPt[3].y - rPt[0].y);
        if(vec1.dot(vec2) < 0F){
            rMap.put("flag", "2");
            return rMap;
        }
        
        float padding = ScreenUtil.doubleDimension(2.5F, context);
        // Dimensions measure toward the wall end nearer ptA, offset by padding. If the offset
        // start falls outside the room, the other side is used.
        if (GeometryUtil.distance(pt_inLine_A, ptA) < GeometryUtil.distance(pt_inLine_B, ptA)) {
            
            if (GeometryUtil.distance(pt_inLine_A, rPt[0]) > GeometryUtil.distance(pt_inLine_A, rPt[1])) {
                pt_inLine_C = (linePQVector.rotate(90F)).normalize();
                mBox.asymptotePoint1 = new PointF(
                        rPt[1].x + pt_inLine_C.x * padding,
                        rPt[1].y + pt_inLine_C.y * padding
                        );
                if (!containsPoint(mBox.asymptotePoint1, curtRoom)) {
                     pt_inLine_C = (linePQVector.rotateReverse(90F)).normalize();
                     mBox.asymptotePoint1 = new PointF(
                             rPt[0].x + pt_inLine_C.x * padding,
                             rPt[0].y + pt_inLine_C.y * padding
                             );
                }
                mBox.asymptotePoint2 = new PointF(
                        pt_inLine_A.x + pt_inLine_C.x * padding,
                        pt_inLine_A.y + pt_inLine_C.y * padding
                        );
                // A zero-length dimension triggers a retry from the other corner or side.
                if (mBox.asymptotePoint1.equals(mBox.asymptotePoint2)) {
                    pt_inLine_C = (linePQVertiVec.rotateReverse(90F)).normalize();
                    mBox.asymptotePoint1 = new PointF(
                            rPt[0].x + pt_inLine_C.x * padding,
                            rPt[0].y + pt_inLine_C.y * padding
                            );
                    if (!containsPoint(mBox.asymptotePoint1, curtRoom)) {
                        pt_inLine_C = (linePQVertiVec.rotate(90F)).normalize();
                        mBox.asymptotePoint1 = new PointF(
                                rPt[0].x + pt_inLine_C.x * padding,
                                rPt[0].y + pt_inLine_C.y * padding
                                );
                    }
                    mBox.asymptotePoint2 = new PointF(
                            pt_inLine_B.x + pt_inLine_C.x * padding,
                            pt_inLine_B.y + pt_inLine_C.y * padding
                            );
                }
            } 
            else {
                pt_inLine_C = (linePQVertiVec.rotateReverse(90F)).normalize();
                mBox.asymptotePoint1 = new PointF(
                        rPt[0].x + pt_inLine_C.x * padding,
                        rPt[0].y + pt_inLine_C.y * padding
                        );
                if (!containsPoint(mBox.asymptotePoint1, curtRoom)) {
                    pt_inLine_C = (linePQVertiVec.rotate(90F)).normalize();
                    mBox.asymptotePoint1 = new PointF(
                            rPt[0].x + pt_inLine_C.x * padding,
                            rPt[0].y + pt_inLine_C.y * padding
                            );
                }
                mBox.asymptotePoint2 = new PointF(
                        pt_inLine_A.x + pt_inLine_C.x * padding,
                        pt_inLine_A.y + pt_inLine_C.y * padding
                        );
                if (mBox.asymptotePoint1.equals(mBox.asymptotePoint2)) {
                    pt_inLine_C = (linePQVector.rotate(90F)).normalize();
                    mBox.asymptotePoint1 = new PointF(
                            rPt[1].x + pt_inLine_C.x * padding,
                            rPt[1].y + pt_inLine_C.y * padding
                            );
                    if (!containsPoint(mBox.asymptotePoint1, curtRoom)) {
                        pt_inLine_C = (linePQVector.rotateReverse(90F)).normalize();
                        mBox.asymptotePoint1 = new PointF(
                                rPt[0].x + pt_inLine_C.x * padding,
                                rPt[0].y + pt_inLine_C.y * padding
                                );
                    }
                    mBox.asymptotePoint2 = new PointF(
                            pt_inLine_A.x + pt_inLine_C.x * padding,
                            pt_inLine_A.y + pt_inLine_C.y * padding
                            );
                }
            }
            
        } else {
            
            Vector2D mVec = new Vector2D(rPt[0].x - rPt[1].x, rPt[0].y - rPt[1].y);
            if (GeometryUtil.distance(pt_inLine_A, rPt[0]) > GeometryUtil.distance(pt_inLine_A, rPt[1])) {
                pt_inLine_C = (mVec.rotate(90F)).normalize();
                mBox.asymptotePoint1 = new PointF(
                        rPt[0].x + pt_inLine_C.x * padding,
                        rPt[0].y + pt_inLine_C.y * padding
                        );
                if (!containsPoint(mBox.asymptotePoint1, curtRoom)) {
                    pt_inLine_C = (mVec.rotateReverse(90F)).normalize();
                    mBox.asymptotePoint1 = new PointF(
                            rPt[1].x + pt_inLine_C.x * padding,
                            rPt[1].y + pt_inLine_C.y * padding
                            );
                }
                mBox.asymptotePoint2 = new PointF(
                        pt_inLine_B.x + pt_inLine_C.x * padding,
                        pt_inLine_B.y + pt_inLine_C.y * padding
                        );
                if (mBox.asymptotePoint1.equals(mBox.asymptotePoint2)) {
                    pt_inLine_C = (linePQVertiVec.rotateReverse(90F)).normalize();
                    mBox.asymptotePoint1 = new PointF(
                            rPt[1].x + pt_inLine_C.x * padding,
                            rPt[1].y + pt_inLine_C.y * padding
                            );
                    if (!containsPoint(mBox.asymptotePoint1, curtRoom)) {
                        pt_inLine_C = (linePQVertiVec.rotate(90F)).normalize();
                        mBox.asymptotePoint1 = new PointF(
                                rPt[1].x + pt_inLine_C.x * padding,
                                rPt[1].y + pt_inLine_C.y * padding
                                );
                    }
                    mBox.asymptotePoint2 = new PointF(
                            pt_inLine_B.x + pt_inLine_C.x * padding,
                            pt_inLine_B.y + pt_inLine_C.y * padding
                            );
                }
            } 
            else {
                pt_inLine_C = (linePQVertiVec.rotateReverse(90F)).normalize();
                mBox.asymptotePoint1 = new PointF(
                        rPt[1].x + pt_inLine_C.x * padding,
                        rPt[1].y + pt_inLine_C.y * padding
                        );
                if (!containsPoint(mBox.asymptotePoint1, curtRoom)) {
                    pt_inLine_C = (linePQVertiVec.rotate(90F)).normalize();
                    mBox.asymptotePoint1 = new PointF(
                            rPt[1].x + pt_inLine_C.x * padding,
                            rPt[1].y + pt_inLine_C.y * padding
                            );
                }
                mBox.asymptotePoint2 = new PointF(
                        pt_inLine_B.x + pt_inLine_C.x * padding,
                        pt_inLine_B.y + pt_inLine_C.y * padding
                        );
                if (mBox.asymptotePoint1.equals(mBox.asymptotePoint2)) {
                    pt_inLine_C = (mVec.rotate(90F)).normalize();
                    mBox.asymptotePoint1 = new PointF(
                            rPt[0].x + pt_inLine_C.x * padding,
                            rPt[0].y + pt_inLine_C.y * padding
                            );
                    if (!containsPoint(mBox.asymptotePoint1, curtRoom)) {
                        pt_inLine_C = (mVec.rotateReverse(90F)).normalize();
                        mBox.asymptotePoint1 = new PointF(
                                rPt[1].x + pt_inLine_C.x * padding,
                                rPt[1].y + pt_inLine_C.y * padding
                                );
                    }
                    mBox.asymptotePoint2 = new PointF(
                            pt_inLine_B.x + pt_inLine_C.x * padding,
                            pt_inLine_B.y + pt_inLine_C.y * padding
                            );
                }
            }
            
        }
        
        // Corner order is the two wall points, then the hit from rPt[1], then the hit from rPt[0],
        // so the polygon stays in order.
        mBox.points.clear();
        for (int i = 0; i < 4; i++) {
            mBox.points.add(rPt[i]);
        }
        rMap.put("flag", "1");
        rMap.put("wall",wall);
        rMap.put("boxModel", mBox);
        return rMap;
    }
    
    /**
     * distance 与 stretchLength 之比不小于 0.94 时返回 true
     */
    private boolean isWallAligned(WallModel wall){
        // Float division: stretchLength 0 yields Infinity or NaN, and neither is below 0.94, so
        // the result is true. Example: distance 94 over stretchLength 100 gives 0.94, which counts
        // as aligned.
        float centerRatio = wall.distance / wall.stretchLength;
        if(centerRatio < 0.940F){
            return false;
        }
        return true;
    }
    
    /**
     * 查找顶点列表中含有该点的房间
     */
    private Room findRoomAt(PointF pt) {
        Room myrom;
        Room rom;
        for (int i = 0; i < rooms.size(); i++) {
            rom = rooms.get(i);
            myrom = rom;
            // Exact PointF equality, so only a room with this very vertex matches. The first such
            // room in list order wins, and null is returned when none matches.
            if (myrom.points.contains(pt)) {
                return myrom;
            }
        }
        return null;
    }

    /**
     * 删除传入的墙体
     */
    private void removeWall(WallModel wall) {
        // Removes the first equal element only, and does nothing if the wall is absent.
        walls.remove(wall);
    }

    /**
     * 人为居中处理
     */
    private boolean normalizeRoom(Room room) {
        
        // This branch needs at least four room points. Width and height come from area and
        // perimeter through CommonUtils.divideByTen, and the box is centred on the mean of the
        // first four points.
        if(getCorners().size() <= 1 && room != null && room.points != null){
            /**
             * 四面墙居中处理
             */
            PointF center = new PointF();
            center.x = (room.points.get(0).x + room.points.get(1).x + room.points.get(2).x + room.points.get(3).x) / 4F;
            center.y = (room.points.get(0).y + room.points.get(1).y + room.points.get(2).y + room.points.get(3).y) / 4F;
            float width = CommonUtils.divideByTen(room.area);
            float height = CommonUtils.divideByTen(room.perimeter);
            PointF leftBottomPt = new PointF(
                    center.x - width/2F, 
                    center.y - height/2F
                    );
            PointF rightBottomPt = new PointF(
                    center.x + width/2F, 
                    center.y - height/2F
                    );
            PointF rightTopPt = new PointF(
                    center.x + width/2F, 
                    center.y + height/2F
                    );
            PointF leftTopPt = new PointF(
                    center.x - width/2F, 
                    center.y + height/2F
                    );
            // Points are cleared and refilled in place, so other holders of this list see the new
            // rectangle.
            room.points.clear();
            room.points.add(leftBottomPt);
            room.points.add(rightBottomPt);
            room.points.add(rightTopPt);
            room.points.add(leftTopPt);

            return true;
        }
        else if(room != null && room.points != null && room.opening != null){
            
            //  平均值算法
            PointF center = new PointF();
            center.x = (room.points.get(2).x + room.points.get(3).x) / 2F;
            center.y = (room.points.get(2).y + room.points.get(3).y) / 2F;
            float area = CommonUtils.divideByTen(room.area);
            float circum = CommonUtils.divideByTen(room.perimeter);
            
            // pointA and pointB lie area/2 from the midpoint of points 2 and 3, toward each of
            // them, so A-B spans the full area value.
            PointF pointA = new PointF(
                    center.x + (new Vector2D(
                            room.points.get(2).x - center.x,
                            room.points.get(2).y - center.y
                            )).normalize().scale(area/2F).x,
                    center.y + (new Vector2D(
                            room.points.get(2).x - center.x,
                            room.points.get(2).y - center.y
                            )).normalize().scale(area/2F).y);
            PointF pointB = new PointF(
                    center.x + (new Vector2D(
                            room.points.get(3).x - center.x,
                            room.points.get(3).y - center.y
                            )).normalize().scale(area/2F).x,
                    center.y + (new Vector2D(
                            room.points.get(3).x - center.x,
                            room.points.get(3).y - center.y
                            )).normalize().scale(area/2F).y);
            // pointC and pointD extend circum units from A and B, along the directions of edges
            // 2->1 and 3->0.
            PointF pointC = new PointF(
                    pointA.x + (new Vector2D(
                            room.points.get(1).x - room.points.get(2).x,
                            room.points.get(1).y - room.points.get(2).y
                            )).normalize().scale(circum).x,
                    pointA.y + (new Vector2D(
                            room.points.get(1).x - room.points.get(2).x,
                            room.points.get(1).y - room.points.get(2).y
                            )).normalize().scale(circum).y);
            PointF pointD = new PointF(
                    pointB.x + (new Vector2D(
                            room.points.get(0).x - room.points.get(3).x,
                            room.points.get(0).y - room.points.get(3).y
                            )).normalize().scale(circum).x,
                    pointB.y + (new Vector2D(
                            room.points.get(0).x - room.points.get(3).x,
                            room.points.get(0).y - room.points.get(3).y
                            )).normalize().scale(circum).y);
            float floor = CommonUtils.divideByTen(room.ceilingHeight);
            
            // The opening's point 4 matching room.center picks pointA as the anchor against point
            // 4; otherwise pointB is anchored against point 5. This needs opening.points to hold
            // at least six entries.
            if(room.opening.points.get(4).equals(room.center)){
                Vector2D vec = new Vector2D(
                        pointA.x - room.opening.points.get(4).x,
                        pointA.y - room.opening.points.get(4).y
                        );
                Vector2D vec2 = vec.normalize().scale(floor);
                // vec2 becomes unit(vec)*floor minus vec, so adding it moves the anchor to exactly
                // floor units from the opening point, in the same direction. Example: anchor 30
                // away and floor 12 gives a shift of -18 along vec, leaving it 12 away.
                vec2.set(vec2.x - vec.x, vec2.y - vec.y);
                // All four points get the same shift, so the rectangle keeps its shape and only
                // slides.
                pointD.set(
                        pointD.x + vec2.x,
                        pointD.y + vec2.y
                        );
                pointC.set(
                        pointC.x + vec2.x,
                        pointC.y + vec2.y
                        );
                pointA.set(
                        pointA.x + vec2.x,
                        pointA.y + vec2.y
                        );
                pointB.set(
                        pointB.x + vec2.x,
                        pointB.y + vec2.y
                        );
            }
            else{
                Vector2D vec = new Vector2D(
                        pointB.x - room.opening.points.get(5).x,
                        pointB.y - room.opening.points.get(5).y
                        );
                Vector2D vec2 = vec.normalize().scale(floor);
                vec2.set(vec2.x - vec.x, vec2.y - vec.y);
                pointD.set(
                        pointD.x + vec2.x,
                        pointD.y + vec2.y
                        );
                pointC.set(
                        pointC.x + vec2.x,
                        pointC.y + vec2.y
                        );
                pointA.set(
                        pointA.x + vec2.x,
                        pointA.y + vec2.y
                        );
                pointB.set(
                        pointB.x + vec2.x,
                        pointB.y + vec2.y
                        );
            }
            
            ArrayList<PointF> list = new ArrayList<>();
            list.add(pointD);
            list.add(pointC);
            list.add(pointA);
            list.add(pointB);
            // The list reference is replaced, not cleared, so anyone holding the old points list
            // keeps the old vertices. The new order is D, C, A, B.
            room.points = list;
            return true;

        }
        // Returns false when room or its points are null, or when there is more than one corner
        // and no opening.
        return false;
    }

    /**
     * A cheap bounding-box pass filters first, then an exact polygon test. Returns null, never an
     * empty list, when nothing overlaps or the input is null or the plan has no rooms.
     */
    private ArrayList<Room> findOverlappingRooms(Room room) {
        if (room != null && this.getRooms().size() > 0) {
            ArrayList<Room> checked = new ArrayList<>();
            RectF bd = this.getAreaBounds(room, true);

            int i;
            Room conflictRoom;
            int size = this.getRooms().size();
            for(i = 0; i < size; ++i) {
                conflictRoom = this.getRooms().get(i);
                RectF lbd = this.getAreaBounds(conflictRoom, false);
                if (lbd != null && this.rectsIntersect(lbd, bd)) {
                    checked.add(conflictRoom);
                }
            }

            if (checked.size() > 0) {
                ArrayList<Room> exclude = new ArrayList<>();

                for(i = 0; i < checked.size(); ++i) {
                    if (!this.polygonsOverlap(room, checked.get(i))) {
                        exclude.add(checked.get(i));
                    }
                }

                checked.removeAll(exclude);
            }

            return checked.size() > 0 ? checked : null;
        } else {
            return null;
        }
    }

    /**
     * room.points needs at least four entries. Sides are named by corner pairs: 12 is p0-p1, 23 is
     * p1-p2 and 14 is p0-p3. Each wall joins only the first side that accepts it, tried in the
     * order 23, 14, 12. The result is ordered 12, 23, 14. Returns null when there are no rooms or
     * no side matched.
     */
    private ArrayList<ArrayList<WallModel>> groupWallsBySide(Room room) {
        ArrayList<Room> rooms = this.getRooms();
        PointF p0 = room.points.get(0);
        PointF p1 = room.points.get(1);
        PointF p2 = room.points.get(2);
        PointF p3 = room.points.get(3);
        float outRadius = room.thickness;
        boolean isBig23 = true;
        ArrayList<WallModel> walls23 = new ArrayList<>();
        boolean isBig14 = true;
        ArrayList<WallModel> walls14 = new ArrayList<>();
        boolean isBig12 = true;
        ArrayList<WallModel> walls12 = new ArrayList<>();
        if (rooms != null && rooms.size() > 0) {
            for(int i = 0; i < rooms.size(); ++i) {
                ArrayList<WallModel> roomWalls = rooms.get(i).realityWalls;
                if (roomWalls != null && roomWalls.size() > 0) {
                    for(int j = 0; j < roomWalls.size(); ++j) {
                        WallModel wall = (WallModel)roomWalls.get(j);
                        float wallLen = wall.length;
                        PointF startcorner = wall.startCorner.toPointF();
                        PointF endcorner = wall.endCorner.toPointF();
                        // This runs for every scanned wall of every room, matched or not.
                        wall.label = rooms.get(i).name;
                        // Half of the wall length plus the room thickness, passed through
                        // CommonUtils.divideByTen. For example, length 300 and thickness 20 give
                        // 160 before that call.
                        float rWall = CommonUtils.divideByTen((wallLen + outRadius) / 2.0F);
                        int result;
                        // A result of 2 keeps only this wall for the side and stops collecting for it
                        if (isBig23) {
                            result = this.classifyOverlap(startcorner, endcorner, p1, p2, rWall);
                            if (result != 0) {
                                if (result == 2) {
                                    walls23.clear();
                                    walls23.add(wall);
                                    isBig23 = false;
                                    continue;
                                }

                                walls23.add(wall);
                                continue;
                            }
                        }

                        if (isBig14) {
                            result = this.classifyOverlap(startcorner, endcorner, p0, p3, rWall);
                            if (result != 0) {
                                if (result == 2) {
                                    walls14.clear();
                                    walls14.add(wall);
                                    isBig14 = false;
                                    continue;
                                }

                                walls14.add(wall);
                                continue;
                            }
                        }

                        if (isBig12) {
                            result = this.classifyOverlap(startcorner, endcorner, p0, p1, rWall);
                            if (result != 0) {
                                if (result == 2) {
                                    walls12.clear();
                                    walls12.add(wall);
                                    isBig12 = false;
                                    continue;
                                }

                                walls12.add(wall);
                            }
                        }
                    }
                }
            }

            if (walls12.size() == 0 && walls23.size() == 0 && walls14.size() == 0) {
                return null;
            } else {
                if (walls12.size() > 1) {
                    // Runs from the midpoint of p0-p1 to the midpoint of p2-p3, scaled to length
                    // 5. For p0(0,0), p1(10,0), p2(10,8), p3(0,8) it gives (0,8), which becomes
                    // (0,5). Only one wall per side survives.
                    Vector2D v = new Vector2D((p2.x + p3.x - p0.x - p1.x) / 2.0F, (p2.y + p3.y - p0.y - p1.y) / 2.0F);
                    v = v.normalize().scale(5.0F);
                    WallModel nearest = this.findNearestWall(walls12, v);
                    walls12.clear();
                    walls12.add(nearest);
                }

                if (walls14.size() > 1) {
                    // Runs from the midpoint of p0-p3 to the midpoint of p1-p2.
                    Vector2D v = new Vector2D((p2.x + p1.x - p0.x - p3.x) / 2.0F, (p2.y + p1.y - p0.y - p3.y) / 2.0F);
                    v = v.normalize().scale(5.0F);
                    WallModel nearest = this.findNearestWall(walls14, v);
                    walls14.clear();
                    walls14.add(nearest);
                }

                if (walls23.size() > 1) {
                    // Runs from the midpoint of p1-p2 to the midpoint of p0-p3.
                    Vector2D v = new Vector2D((p0.x + p3.x - p2.x - p1.x) / 2.0F, (p0.y + p3.y - p2.y - p1.y) / 2.0F);
                    v = v.normalize().scale(5.0F);
                    WallModel nearest = this.findNearestWall(walls23, v);
                    walls23.clear();
                    walls23.add(nearest);
                }

                ArrayList<ArrayList<WallModel>> result = new ArrayList<>();
                result.add(walls12);
                result.add(walls23);
                result.add(walls14);
                return result;
            }
        } else {
            return null;
        }
    }

    /**
     * opening.points needs at least six entries. A room without an opening counts as unobstructed.
     */
    private boolean isUnobstructed(Room room) {
        if (room.opening != null) {
            PointF ap = room.opening.points.get(4);
            PointF bp = room.opening.points.get(5);
            PointF p2 = room.points.get(2);
            PointF p3 = room.points.get(3);
            return !GeometryUtil.isOnSegment(ap, bp, p2) && !GeometryUtil.isOnSegment(ap, bp, p3);
        } else {
            return true;
        }
    }

    /**
     * The outside walls come from a simplified copy. Its points are rebuilt before its walls are
     * relinked, and both passes run before the flat view is read. A missing "outsideWalls" entry
     * becomes an empty list.
     */
    private ArrayList<BoxModel> getOutsideWalls() {
        FloorPlan layout = this.simplifyWalls(this);
        layout.rebuildWallPoints();
        layout.relinkWalls();
        ArrayList<BoxModel> bigBaseEdges = (ArrayList<BoxModel>)layout.getFlatView().get("outsideWalls");
        if (bigBaseEdges == null) {
            bigBaseEdges = new ArrayList<>();
        }

        return this.splitRoomsByWalls(bigBaseEdges);
    }

    /**
     * Area of a circular segment, where width is the chord and height is the rise. r comes from
     * the chord and the rise, beta is half the central angle, and d is the centre-to-chord
     * distance. For width 2 and height 1: r = 1, beta = pi/2, d = 0, so the area is about 1.571, a
     * half circle. A height of zero gives NaN.
     */
    public float arcSegmentArea(float width, float height) {
        float r = width * width / (8.0F * height) + height / 2.0F;
        float beta = (float) Math.asin(width / (2.0F * r));
        float d = r - height;
        return beta * r * r - 0.5F * width * d;
    }

    /**
     * Cross product of p1->p2 and p2->p3. Positive gives 2 and negative gives 1. Collinear points
     * and null input both give -1.
     */
    public int orientation(PointF p1, PointF p2, PointF p3) {
        if (p1 != null && p2 != null && p3 != null) {
            float res = (p2.x - p1.x) * (p3.y - p2.y) - (p2.y - p1.y) * (p3.x - p2.x);
            return res > 0.0F ? 2 : (res < 0.0F ? 1 : -1);
        } else {
            return -1;
        }
    }

    /**
     * The cast truncates toward zero, so 89.9 degrees gives 89. Null input gives -1.
     */
    public int angleBetweenSegments(PointF A, PointF B, PointF C, PointF D) {
        if (A != null && C != null && B != null && D != null) {
            Vector2D a1 = new Vector2D(B.x - A.x, B.y - A.y);
            Vector2D a2 = new Vector2D(D.x - C.x, D.y - C.y);
            double angle = a1.angleTo(a2);
            return (int)Math.toDegrees(angle);
        } else {
            return -1;
        }
    }

    public PointF offsetPoint(PointF center, PointF edge, float length, int angle) {
        Vector2D v = new Vector2D(center.x - edge.x, center.y - edge.y);
        Vector2D nv = v.unit(v);
        // Rotation applies only when the plan has more than two corners and angle is positive.
        if (this.corners.size() > 2 && angle > 0) {
            nv = nv.rotate(angle);
        }

        nv = nv.scale(length);
        return new PointF(nv.x + edge.x, nv.y + edge.y);
    }

    /**
     * Returns null unless distance, radius1 and radius2 form a strict triangle. The result always
     * lies radius1 away from pointA. It is left unrotated when pointC is collinear with pointA and
     * pointB.
     */
    public PointF circleIntersection(PointF pointA, PointF pointB, PointF pointC, float distance, float radius1, float radius2) {
        if (!(distance >= radius1 + radius2) && !(distance + radius1 <= radius2) && !(distance + radius2 <= radius1)) {
            float cosC = (radius1 * radius1 + radius2 * radius2 - distance * distance) / (2.0F * radius1 * radius2);
            // Converted to degrees for rotate.
            float angle = (float)(Math.acos(cosC) * 180.0D / Math.PI);
            Vector2D vd1 = new Vector2D(pointB.x - pointA.x, pointB.y - pointA.y);
            Vector2D vd2 = new Vector2D(pointC.x - pointA.x, pointC.y - pointA.y);
            // Turn towards the side on which pointC lies
            float angleDir = vd1.cross(vd2);
            if (angleDir > 0.0F) {
                vd1 = vd1.rotate(angle);
            } else if (angleDir < 0.0F) {
                vd1 = vd1.rotateReverse(angle);
            }

            vd1 = vd1.normalize();
            vd1 = vd1.scale(radius1);
            return new PointF(pointA.x + vd1.x, pointA.y + vd1.y);
        } else {
            return null;
        }
    }

    /**
     * An unknown name yields (0,0), the same as a corner at the origin.
     */
    public PointF findPointByName(String name, List<CornerPoint> corners) {
        for(int i = 0; i < corners.size(); ++i) {
            CornerPoint corner = corners.get(i);
            if (corner.name.equals(name)) {
                return new PointF(corner.posX, corner.posY);
            }
        }

        return new PointF(0.0F, 0.0F);
    }

    /**
     * Works on ly.copy() and returns that copy. For each triple from findTriples, the middle wall
     * is removed and its neighbours are rejoined. A non-empty triple must hold three names.
     * Triples whose walls are not all found are skipped.
     */
    public FloorPlan simplifyWalls(FloorPlan ly) {
        FloorPlan layout = ly.copy();

        for(int k = 0; k < layout.rooms.size(); ++k) {
            Room room = layout.rooms.get(k);
            room.walls = layout.buildRoomWalls(room);
            ArrayList<ArrayList<String>> triples = room.findTriples();

            for(int i = 0; i < triples.size(); ++i) {
                ArrayList<String> triple = triples.get(i);
                if (triple.size() > 0) {
                    WallModel wall2 = room.findWallByName(triple.get(1));
                    WallModel wall1 = room.findWallByName(triple.get(0));
                    WallModel wall3 = room.findWallByName(triple.get(2));
                    if (wall2 != null && wall1 != null && wall3 != null) {
                        float angle1 = GeometryUtil.distance(wall1.startCorner.toPointF(), wall1.endCorner.toPointF());
                        float angle2 = GeometryUtil.distance(wall3.startCorner.toPointF(), wall3.endCorner.toPointF());
                        BoxModel bm3;
                        // angle1 and angle2 hold the lengths of wall1 and wall3. The shorter of
                        // the two is dropped, and its neighbour is extended to the intersection.
                        if (!GeometryUtil.isNearlyEqual(angle1, angle2)) {
                            if (!(angle1 > angle2)) {
                                WallModel wall0 = room.findPrevWall(wall1);
                                BoxModel bm0 = new BoxModel();
                                bm0.start = wall0.startCorner.toPointF();
                                bm0.end = wall0.endCorner.toPointF();
                                bm3 = new BoxModel();
                                bm3.start = wall3.startCorner.toPointF();
                                bm3.end = wall3.endCorner.toPointF();
                                PointF newp = GeometryUtil.intersection(bm0, bm3);
                                // Moving posX/posY changes the CornerPoint object itself, so every
                                // wall holding that object moves with it. wall3 then takes the
                                // same object, so both walls stay joined at the new point.
                                wall0.endCorner.posX = newp.x;
                                wall0.endCorner.posY = newp.y;
                                wall3.startCorner = wall0.endCorner;
                                wall1.startCornerName = wall0.startCorner.name;
                                room.walls.remove(wall1);
                            } else {
                                WallModel wall4 = room.findNextWall(wall3);
                                bm3 = new BoxModel();
                                bm3.start = wall1.startCorner.toPointF();
                                bm3.end = wall1.endCorner.toPointF();
                                BoxModel bm4 = new BoxModel();
                                bm4.start = wall4.startCorner.toPointF();
                                bm4.end = wall4.endCorner.toPointF();
                                PointF newPoint = GeometryUtil.intersection(bm4, bm3);
                                wall4.startCorner.posX = newPoint.x;
                                wall4.startCorner.posY = newPoint.y;
                                wall1.endCorner = wall4.startCorner;
                                wall1.stopCornerName = wall4.startCorner.name;
                                room.walls.remove(wall3);
                            }
                        } else {
                            WallModel wall4 = room.findNextWall(wall3);
                            WallModel wall0 = room.findPrevWall(wall1);
                            if (GeometryUtil.areCoincident(wall4.startCorner.toPointF(), wall4.endCorner.toPointF(), wall0.startCorner.toPointF(), wall0.endCorner.toPointF())) {
                                wall0.endCorner = wall4.endCorner;
                                wall0.stopCornerName = wall4.endCorner.name;
                                // The joined wall's length is the average of the two, e.g. 300 and
                                // 200 give 250.
                                wall0.length = (wall0.length + wall4.length) / 2.0F;
                                room.walls.remove(wall2);
                                room.walls.remove(wall1);
                                room.walls.remove(wall3);
                                room.walls.remove(wall4);
                            } else {
                                BoxModel bm0 = new BoxModel();
                                bm0.start = wall0.startCorner.toPointF();
                                bm0.end = wall0.endCorner.toPointF();
                                BoxModel bm4 = new BoxModel();
                                bm4.start = wall4.startCorner.toPointF();
                                bm4.end = wall4.endCorner.toPointF();
                                PointF newPoint = GeometryUtil.intersection(bm0, bm4);
                                wall0.endCorner.posX = newPoint.x;
                                wall0.endCorner.posY = newPoint.y;
                                wall4.startCorner = wall0.endCorner;
                                wall4.startCornerName = wall0.endCorner.name;
                                room.walls.remove(wall2);
                                room.walls.remove(wall1);
                                room.walls.remove(wall3);
                            }
                        }

                        // Every matched triple loses its middle wall. In the equal-length branches
                        // wall2 is already gone, and a second List.remove returns false without
                        // effect.
                        room.walls.remove(wall2);
                    }
                }
            }
        }

        // After merging, both plan lists are rebuilt from the rooms. Each wall adds only its start
        // corner, so a closed room adds each corner once. A corner shared by two rooms is added
        // once per room.
        layout.walls.clear();
        layout.corners.clear();

        for(int i = 0; i < layout.rooms.size(); ++i) {
            Room room = layout.rooms.get(i);
            room.points.clear();

            for(int j = 0; j < room.walls.size(); ++j) {
                WallModel wall = room.walls.get(j);
                // Merges reassign corner objects without always updating the names, so the names
                // are copied back from the corners here.
                wall.startCornerName = wall.startCorner.name;
                wall.stopCornerName = wall.endCorner.name;
                layout.walls.add(wall);
                layout.corners.add(wall.startCorner);
                room.points.add(wall.startCorner.toPointF());
            }
        }

        return layout;
    }

    /**
     * Returns the first room with this name, or null.
     */
    public Room findRoomByName(String name) {
        for(int i = 0; i < this.rooms.size(); ++i) {
            if (this.rooms.get(i).name.equals(name)) {
                return this.rooms.get(i);
            }
        }

        return null;
    }

    /**
     * distance is an exclusive upper bound that tightens as nearer walls are found. With
     * forceFlag, an arc wall is hit-tested against the triangle start, control point, end, and the
     * first hit returns at once. Without forceFlag, an arc wall is measured as its straight chord.
     */
    public WallModel findWallWithinDistance(PointF point, float distance, ArrayList<WallModel> walls, boolean forceFlag) {
        WallModel nearestWall = null;

        for(int i = 0; i < walls.size(); ++i) {
            WallModel wall = walls.get(i);
            PointF p1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
            PointF p2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);
            if (wall.isArcwall == 1 && forceFlag) {
                if (forceFlag) {
                    ArrayList<PointF> a = new ArrayList<>();
                    a.add(p1);
                    a.add(wall.arcControlPoint);
                    a.add(p2);
                    if (GeometryUtil.isPointInPolygon(a, point)) {
                        return wall;
                    }
                }
            } else {
                float distTemp = GeometryUtil.distancePointToSegment(point, p1, p2);
                if (distTemp < distance) {
                    distance = distTemp;
                    nearestWall = wall;
                }
            }
        }

        return nearestWall;
    }

    public WallModel findNearestWall(PointF p, ArrayList<WallModel> walls) {
        WallModel nearestWall = null;
        // Walls 10000 or more away are never picked. An empty list gives null.
        float dist = 10000.0F;

        for(int i = 0; i < walls.size(); ++i) {
            WallModel wall = walls.get(i);
            PointF p1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
            PointF p2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);
            float distTemp = GeometryUtil.distancePointToSegment(p, p1, p2);
            if (distTemp < dist) {
                dist = distTemp;
                nearestWall = wall;
            }
        }

        return nearestWall;
    }

    /**
     * Returns the first wall in this.walls that touches the corner by name and is not equal to
     * currentWall. Returns null when there is none.
     */
    public WallModel findConnectedWall(CornerPoint corner, WallModel currentWall) {
        ArrayList<WallModel> relatedWalls = new ArrayList<>();
        Iterator<WallModel> iterator = this.walls.iterator();

        WallModel wall;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            wall = iterator.next();
        } while(!wall.startCorner.name.equals(corner.name) && !wall.endCorner.name.equals(corner.name) || wall.equals(currentWall));

        return wall;
    }

    /**
     * Adds the centre line and its two ends to the lists unless equal ones are already there.
     * Returns the start cap or the end cap, whichever forms the larger triangle with the start
     * corner. A tie picks the end cap.
     */
    public BoxModel collectWallSegment(WallModel currentWall, ArrayList<BoxModel> newLines, ArrayList<PointF> newPoints) {
        BoxModel bm0 = new BoxModel(currentWall.innerStartPoint, currentWall.outerStartPoint);
        BoxModel bm1 = new BoxModel(currentWall.innerEndPoint, currentWall.outerEndPoint);
        PointF cp1 = new PointF(currentWall.startCorner.posX, currentWall.startCorner.posY);
        PointF cp2 = new PointF(currentWall.endCorner.posX, currentWall.endCorner.posY);
        BoxModel bm = new BoxModel(cp1, cp2);
        float area0 = GeometryUtil.triangleArea(cp1, currentWall.innerStartPoint, currentWall.outerStartPoint);
        float area1 = GeometryUtil.triangleArea(cp1, currentWall.outerEndPoint, currentWall.innerEndPoint);
        BoxModel b = area0 > area1 ? bm0 : bm1;

        if (!newLines.contains(bm)) {
            newLines.add(bm);
        }

        if (!newPoints.contains(bm.start)) {
            newPoints.add(bm.start);
        }

        if (!newPoints.contains(bm.end)) {
            newPoints.add(bm.end);
        }

        return b;
    }

    /**
     * A non-zero wall.vector is reused as is. Otherwise the result is computed, cached on the wall
     * and returned. A room with this name must exist, because its points are read.
     */
    public Vector2D getWallNormal(WallModel wall, String name) {
        Vector2D v;
        if (wall.vector != null && !wall.vector.equals(new Vector2D(0.0F, 0.0F))) {
            return wall.vector;
        } else {
            Room r = this.findRoomByName(name);
            // Half of the end-to-start vector, normalized to length 5 and turned 90 degrees. The
            // midpoint plus this vector is the probe tested against the room polygon.
            v = new Vector2D((wall.startCorner.posX - wall.endCorner.posX) / 2.0F, (wall.startCorner.posY - wall.endCorner.posY) / 2.0F);
            v = v.normalize();
            v = v.scale(5.0F);
            v = v.rotate(90.0F);
            PointF p = new PointF((wall.startCorner.posX + wall.endCorner.posX) / 2.0F + v.x, (wall.startCorner.posY + wall.endCorner.posY) / 2.0F + v.y);
            boolean inRoom = GeometryUtil.isPointInPolygon(r.points, p);
            if (inRoom) {
                wall.vector = v;
                return v;
            } else {
                // The normal must point into the room
                wall.vector = v.negate(v);
                return wall.vector;
            }
        }
    }

    public ArrayList<WallModel> findWallsAlongLine(PointF a, PointF b, Room room) {
        ArrayList<WallModel> walls = this.findWallsForPolygon(room.points);
        ArrayList<WallModel> targetWalls = new ArrayList<>();

        for(int i = 0; i < walls.size(); ++i) {
            WallModel wall = walls.get(i);
            PointF target1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
            PointF target2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);
            if (GeometryUtil.segmentsOverlap(a, b, target1, target2)) {
                targetWalls.add(wall);
            }
        }

        return targetWalls;
    }

    /**
     * Returns null only when realityWalls is set and points is null. realityWalls must not be
     * empty, since index 0 is the fallback. Output walls follow the outline order, and the last
     * edge wraps back to the first point.
     */
    public ArrayList<WallModel> buildRoomWalls(Room room) {
        if (room != null && room.realityWalls != null && room.points == null) {
            return null;
        } else {
            ArrayList<WallModel> newWalls = new ArrayList<>();
            ArrayList<PointF> points = this.getRoomOutline(room);

            for(int i = 0; i < points.size(); ++i) {
                PointF p1 = points.get(i);
                PointF p2 = points.get((i + 1) % points.size());

                int j;
                for(j = 0; j < room.realityWalls.size(); ++j) {
                    WallModel wall = room.realityWalls.get(j);
                    PointF p3 = wall.startCorner.toPointF();
                    PointF p4 = wall.endCorner.toPointF();
                    if (GeometryUtil.segmentsOverlap(p1, p2, p3, p4) && GeometryUtil.areCoincident(p1, p2, p3, p4)) {
                        break;
                    }
                }

                // No wall on this edge: fall back to the first one
                if (j >= room.realityWalls.size()) {
                    j = 0;
                }

                WallModel orginWall = room.realityWalls.get(j);
                float newDimension = GeometryUtil.distance(p1, p2);
                float originDimension = GeometryUtil.distance(orginWall.startCorner.toPointF(), orginWall.endCorner.toPointF());
                CornerPoint newCorner1;
                CornerPoint newCorner2;
                // Edges within 2 units of the matched wall's length reuse a copy of it. Longer or
                // shorter edges get a new wall with a fresh UUID that inherits length and height.
                if (Math.abs(newDimension - originDimension) < 2.0F) {
                    WallModel newWall = orginWall.copy();
                    PointF point = newWall.startCorner.toPointF();
                    // The copy is flipped when its start sits on p2, so it runs p1 to p2 like the
                    // edge.
                    if (point.equals(p2.x, p2.y)) {
                        newCorner1 = newWall.startCorner;
                        newCorner2 = newWall.endCorner;
                        newWall.startCorner = newCorner2;
                        newWall.startCornerName = newWall.stopCornerName;
                        newWall.endCorner = newCorner1;
                        newWall.stopCornerName = newCorner1.name;
                    }

                    newWalls.add(newWall);
                    newWall.vector = this.wallNormal(newWall, room);
                } else {
                    WallModel newWall = new WallModel();
                    newCorner1 = this.getOrCreatePoint(p1);
                    newCorner2 = this.getOrCreatePoint(p2);
                    newWall.name = CommonUtils.generateUuid();
                    newWall.startCorner = newCorner1;
                    newWall.endCorner = newCorner2;
                    newWall.startCornerName = newCorner1.name;
                    newWall.stopCornerName = newCorner2.name;
                    newWall.length = orginWall.length;
                    newWall.height = orginWall.height;
                    // Dividing by 0.05 multiplies by 20. For example, 7.5 from halveDimension
                    // gives 150.
                    newWall.distance = ScreenUtil.halveDimension(newDimension, MeasureApi.mContext) / 0.05F;
                    newWalls.add(newWall);
                    newWall.vector = this.wallNormal(newWall, room);
                }
            }

            return newWalls;
        }
    }

    /**
     * Both ends only need to appear somewhere in a room's points, not as neighbouring points.
     */
    public ArrayList findRoomsContainingWall(WallModel wall) {
        ArrayList<Room> targetRooms = new ArrayList<>();
        PointF point1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
        PointF point2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);

        for(int i = 0; i < this.rooms.size(); ++i) {
            ArrayList<PointF> points = this.rooms.get(i).points;
            if (points.contains(point1) && points.contains(point2)) {
                targetRooms.add(this.rooms.get(i));
            }
        }

        return targetRooms;
    }

    /**
     * Matches exact coordinates in either direction and takes the first wall per edge. Edges with
     * no wall are skipped, so the result can be shorter than the outline.
     */
    public ArrayList<WallModel> findWallsForPolygon(ArrayList<PointF> points) {
        ArrayList<WallModel> polygonWalls = new ArrayList<>();

        for(int i = 0; i < points.size(); ++i) {
            PointF p1 = points.get(i);
            PointF p2 = points.get((i + 1) % points.size());

            for(int j = 0; j < this.walls.size(); ++j) {
                WallModel wall = this.walls.get(j);
                PointF point1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                PointF point2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);
                if (p1.equals(point1) && p2.equals(point2) || p2.equals(point1) && p1.equals(point2)) {
                    polygonWalls.add(wall);
                    break;
                }
            }
        }

        return polygonWalls;
    }

    /**
     * Modes 1001, 1003 and 1005 share buildOpenModel. Any unlisted mode goes to computeOpening.
     * The mode is always passed through.
     */
    public HashMap computeByMode(PointF pointF, int mode) {
        HashMap m;
        switch(mode) {
            case 1001:
                m = this.buildOpenModel(pointF, mode);
                break;
            case 1002:
                m = this.buildOpeningModel(pointF, mode);
                break;
            case 1003:
                m = this.buildOpenModel(pointF, mode);
                break;
            case 1004:
                m = this.createOpenModel(pointF, mode);
                break;
            case 1005:
                m = this.buildOpenModel(pointF, mode);
                break;
            default:
                m = this.computeOpening(pointF, mode);
        }

        return m;
    }

    /**
     * Returns "centerPoint" (null when nothing snaps) and "type" ("1" when only end-distance
     * checks failed, otherwise "0").
     */
    public HashMap<String, Object> findSnapPoint(PointF p1, PointF p2, int len, boolean isClick) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        WallModel tempWall = null;
        ArrayList<WallModel> intersectWall = new ArrayList<WallModel>();
        ArrayList<WallModel> parallelWall = new ArrayList<WallModel>();
        WallModel returnWall = null;

        float minDist = 9999999.0F;
        for (int i = 0; i < walls.size(); i++) {
            WallModel w = walls.get(i);
            PointF wP1 = w.startCorner.toPointF();
            PointF wP2 = w.endCorner.toPointF();

            PointF p = GeometryUtil.projectPointOntoLine(p1, wP1, wP2);
            float minlen = GeometryUtil.distance(p1, p);
            // Converts the pixel distance into model units: dp divided by 0.05, so 10 dp becomes
            // 200 units.
            float tempDist = ScreenUtil.pxToDp(minlen, MeasureApi.mContext) / 0.05F;

            // Only walls closer than half of (w.length + len) count; e.g. 240 and 120 give a
            // 180-unit limit. A zero distance (p1 on the wall line) is excluded.
            if (tempDist > 0 && tempDist < ((w.length + len) / 2.0F)) {
                boolean isIntersect = GeometryUtil.segmentsIntersect(p2, p1, wP1, wP2);
                if (GeometryUtil.isOnSegment(wP1, wP2, p) && !isIntersect) {
                    if (GeometryUtil.isSamePoint(w.startCorner.toPointF(), p2)
                            || GeometryUtil.isSamePoint(w.endCorner.toPointF(), p2)) {
                    } else {
                        tempWall = w;
                    }
                } else if (isIntersect) {
                    // A loop that runs at most once and is used as a breakable block.
                    while (true) {
                        if (!hasWallWithName(w.name)) {
                            break;
                        }
                        // corner type 3 is left alone
                        if (getOrCreatePoint(p2).type == 3) {
                            break;
                        }
                        PointF dx1 = GeometryUtil.projectPointOntoLine(wP1, p1, p2);

                        PointF dx2 = GeometryUtil.projectPointOntoLine(wP2, p1, p2);

                        float miny = GeometryUtil.distance(dx1, p1) < GeometryUtil.distance(dx1, p2) ?
                                GeometryUtil.distance(dx1, p1) : GeometryUtil.distance(dx1, p2);
                        float minx = GeometryUtil.distance(dx2, p1) < GeometryUtil.distance(dx2, p2) ?
                                GeometryUtil.distance(dx2, p1) : GeometryUtil.distance(dx2, p2);
                        float minlen2 = miny < minx ? miny : minx;
                        // Unlike tempDist, minlen2 is in pixels. It is the shortest distance from
                        // the feet of the wall's endpoints to either end of p1-p2.
                        if (minlen2 < 48) {
                            if (!parallelWall.contains(w)) {
                                parallelWall.add(w);
                            }
                        }

                        // Among the crossing walls, the one nearest to p1 wins. minDist stays in
                        // pixels because line 161 subtracts it from a pixel length.
                        if (minlen2 < 48 && minlen < minDist) {
                            minDist = minlen;
                            returnWall = w;
                        }

                        break;
                    }
                } else if (!isIntersect) {

                    CornerPoint lastPoint = getOrCreatePoint(p2);
                    if (lastPoint == null || lastPoint.type == 3) {
                        continue;
                    }

                    float endLen = ScreenUtil.pxToDp(GeometryUtil.distanceToSegmentEnd(p, wP1, wP2), MeasureApi.mContext)
                            / 0.05F;

                    if (!isIntersect && !intersectWall.contains(w)) {
                        // If the foot is too far from the wall end, type "1" is recorded and
                        // scanning continues, so later walls can still be snapped.
                        if (!(endLen > 0 && endLen < ((w.length + len) / 2.0F))) {
                            resultMap.put("centerPoint", null);
                            resultMap.put("type", "1");
                            continue;
                        }
                        intersectWall.add(w);
                    }
                }

            }
        }

        // A wall beside p1 plus an end-near wall blocks snapping: type "0" with no center.
        if (intersectWall != null && intersectWall.size() > 0 && tempWall != null) {
            resultMap.put("centerPoint", null);
            resultMap.put("type", "0");
        } else if ("1".equals(resultMap.get("type")) && returnWall == null) {
            resultMap.put("centerPoint", null);
            resultMap.put("type", "1");
        } else {
            PointF centerPoint = p1;
            if (returnWall != null) {

                // With several candidate walls, the one whose line is nearest to the dangling
                // corner replaces the nearest-to-p1 choice. Without a dangling corner the earlier
                // choice stays.
                if (parallelWall.size() > 1) {

                    CornerPoint danglingPoint = findDanglingPoint();
                    if (danglingPoint != null) {
                        float finTmpDist = 1E10F;
                        for (int i = 0; i < parallelWall.size(); i++) {
                            WallModel temp = parallelWall.get(i);

                            PointF finMidPoint = GeometryUtil.projectPointOntoLine(danglingPoint.toPointF(),
                                    temp.startCorner.toPointF(), temp.endCorner.toPointF());
                            float dist = GeometryUtil.distance(finMidPoint, danglingPoint.toPointF());

                            if (dist < finTmpDist) {
                                finTmpDist = dist;
                                returnWall = parallelWall.get(i);
                            }
                        }

                    }
                }

                PointF midPoint = null;
                if (0 == 0) {
                    midPoint = new PointF(p1.x, p1.y);
                }

                PointF tp = GeometryUtil.projectPointOntoLine(midPoint, returnWall.startCorner.toPointF(),
                        returnWall.endCorner.toPointF());
                PointF moveP2PByWall1 = GeometryUtil.perpendicularOffset(returnWall.startCorner.toPointF(), p2, p1),
                        moveP2PByWall2 = GeometryUtil.perpendicularOffset(returnWall.endCorner.toPointF(), p2, p1);
                boolean isOverLap = overlapsOnAxis(returnWall.startCorner.toPointF(), returnWall.endCorner.toPointF(), p2, p1);
                // When both perpendicular offsets are (0,0) and the segments don't overlap on the
                // axis, p1 is moved onto the wall line at the foot tp, and p2 is dragged by the
                // same vector.
                if (moveP2PByWall1.equals(0.0f, 0.0f) && moveP2PByWall2.equals(0.0f, 0.0f) && !isOverLap) {
                    Vector2D mva = new Vector2D(tp.x - midPoint.x, tp.y - midPoint.y);
                    midPoint.x += mva.x;
                    midPoint.y += mva.y;

                    PointF mvpp = new PointF(p2.x + mva.x, p2.y + mva.y);
                    // centerPoint changes only if dragEndpoint accepts moving p2; otherwise p1 is
                    // returned unchanged.
                    if (dragEndpoint(p2, mvpp)) {
                        centerPoint = midPoint;
                    }
                } else {
                    float centerLen = 0.05f;
                    // Pushes p1 away from the wall until it sits exactly at the snap threshold.
                    // Example: returnWall.length 240 and len 120 give 180 units, times 0.05 is 9
                    // dp, converted to px; minDist (px) is then subtracted so only the missing
                    // distance is added.
                    float dlen = ScreenUtil.doubleDimension(((returnWall.length + len) / 2.0F) * centerLen, MeasureApi.mContext)
                            - minDist;

                    Vector2D mva = new Vector2D(midPoint.x - tp.x, midPoint.y - tp.y);
                    Vector2D mvb = mva.normalize().scale(dlen);

                    midPoint.x += mvb.x;
                    midPoint.y += mvb.y;

                    PointF mvpp = new PointF(p2.x + mvb.x, p2.y + mvb.y);

                    if (dragEndpoint(p2, mvpp)) {
                        centerPoint = midPoint;
                    }
                }

            } else {
                centerPoint = null;
            }
            resultMap.put("centerPoint", centerPoint);
            resultMap.put("type", "0");
        }
        return resultMap;

    }

    /**
     * Returns the wall and point of the hit nearest to p1 along p1-p2, or an empty map when
     * nothing is hit.
     */
    public HashMap findNearestWallHit(PointF p1, PointF p2, ArrayList<WallModel> list) {
        HashMap hs = new HashMap();

        BoxModel base = new BoxModel();
        BoxModel temp = new BoxModel();

        base.start = new PointF(p1.x, p1.y);
        base.end = new PointF(p2.x, p2.y);

        ArrayList<PointF> vs = new ArrayList<PointF>();
        ArrayList<WallModel> ws = new ArrayList<WallModel>();
        for (int i = 0; i < list.size(); i++) {
            WallModel w = list.get(i);
            temp.start = new PointF(w.startCorner.posX, w.startCorner.posY);
            temp.end = new PointF(w.endCorner.posX, w.endCorner.posY);

            PointF cp = GeometryUtil.intersection(base, temp);
            // (0,0) and (-1,-1) mean no intersection
            if (!cp.equals(0.0f, 0.0f) && !cp.equals(-1.0f, -1.0f) && !GeometryUtil.isSamePoint(cp, p1)) {
                vs.add(cp);
                ws.add(w);
            }
        }

        PointF finVf = new PointF();
        // vs and ws are filled together, so finVi indexes both.
        int finVi = 0;
        if (vs.size() > 0) {
            finVf = vs.get(0);
            float dist = GeometryUtil.distance(p1, finVf);
            for (int j = 1; j < vs.size(); j++) {
                PointF vf = vs.get(j);
                float dist2 = GeometryUtil.distance(p1, vf);
                if (dist2 < dist) {
                    dist = dist2;
                    finVf = vf;
                    finVi = j;
                }
            }
        }

        if (ws.size() > 0) {
            hs.put("returnWall", ws.get(finVi));
            hs.put("returnPoint", finVf);
        }

        return hs;
    }

    /**
     * Always returns "tempWall", which is the given wall unless a room edge covered by several
     * walls contains it (by name, and lying on that edge). In that case the result spans the whole edge.
     */
    public HashMap findWallOnRoomEdge(Room room, WallModel wall) {

        HashMap hs = new HashMap();
        hs.put("tempWall", wall);

        ArrayList<PointF> pfs = removeCollinearCorners(room);
        for (int i = 0; i < pfs.size(); i++) {

            PointF f1 = pfs.get(i);
            PointF f2;
            // The last corner pairs with the first so the room outline is closed.
            if (i == pfs.size() - 1) {
                f2 = pfs.get(0);
            } else {
                f2 = pfs.get(i + 1);
            }
            ArrayList<WallModel> ws = findWallsAlongLine(f1, f2, room);
            if (ws.size() > 1) {
                boolean isWallFinded = false;
                for (WallModel w : ws) {
                    // segmentsOverlap compares only the ranges, so the wall must also lie on this edge
                    if (w.name.equals(wall.name) && GeometryUtil.bothOnSegment(f1, f2, w.startCorner.toPointF(), w.endCorner.toPointF())) {
                        isWallFinded = true;
                        break;
                    }
                }
                if (isWallFinded) {

                    WallModel tempWall = new WallModel();
                    tempWall.name = wall.name;
                    tempWall.startCorner = new CornerPoint(f1.x, f1.y);
                    tempWall.endCorner = new CornerPoint(f2.x, f2.y);
                    hs.put("tempWall", tempWall);
                    hs.put("p1", f1);
                    hs.put("p2", f2);
                    hs.put("walls", ws);
                    return hs;
                }

            }
        }

        return hs;
    }

    /**
     * flag "0" is invalid input, "1" accepted, "2" overlaps others (names in "conflitRooms"), "3"
     * has wall errors in "errorWall".
     */
    public HashMap<String, Object> checkRoom(Room room, boolean isFinish) {
        HashMap<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.put("flag", "0");
        if (room == null || room.points == null) {
            return returnMap;
        } else if (getCorners().size() <= 1) {
            normalizeRoom(room);
            returnMap.put("flag", "1");
        }

        // normalizeRoom runs here only when room.opening is non-null.
        if (room.opening != null && normalizeRoom(room)) {

            ArrayList<Room> overlapRooms = findOverlappingRooms(room);
            if (overlapRooms != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < overlapRooms.size(); i++) {
                    Room temp = overlapRooms.get(i);
                    sb.append(temp.funcName);
                    if (i != overlapRooms.size() - 1) {
                        sb.append(",");
                    }
                }

                returnMap.put("conflitRooms", sb.toString());
                returnMap.put("flag", "2");
            } else {

                if (isFinish) {
                    ArrayList<ArrayList<WallModel>> errorWallArrays = groupWallsBySide(room);
                    if (errorWallArrays != null) {
                        returnMap.put("flag", "3");
                        returnMap.put("errorWall", errorWallArrays);
                        return returnMap;
                    }

                }
                returnMap.put("flag", "1");
            }
        }

        return returnMap;
    }

    public HashMap placeOpening(WallModel wall, Opening opening) {
        return placeOpening(wall, opening, null);
    }


    /**
     * flag "0" rejects, "2" placed, "1" conflicts, "3" outer edge not on a room wall. Later checks
     * overwrite earlier flags.
     */
    public HashMap placeOpening(WallModel wall, Opening opening, Room room) {

        HashMap hs = new HashMap();

        // Model units are scaled by 0.05 to dp, then to px; width 1800 becomes 90 dp.
        float openingW = ScreenUtil.doubleDimension(opening.width * 0.05f, MeasureApi.mContext);

        float offsetW = ScreenUtil.doubleDimension(opening.step * 0.05f, MeasureApi.mContext);

        // Height values are compared with wall.height in model units without conversion.
        float openingH = opening.height;

        float openingY = opening.offGroundHeight;


        // Used as the opening's extent across the wall, half to each side of the wall line.
        float openingLen = ScreenUtil.doubleDimension(wall.length * 0.05f, MeasureApi.mContext);

        PointF[] pfs = new PointF[6];

        PointF wp1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
        PointF wp2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);

        boolean isCl = false;
        float dd1 = GeometryUtil.distance(opening.anchorPoint, wp1);
        float dd2 = GeometryUtil.distance(opening.anchorPoint, wp2);
        // On equal distances the opening is measured from the end corner.
        if (dd1 < dd2)
            isCl = true;
        else
            isCl = false;

        // The step may change here, so offsetW is recomputed.
        if (updateWallOffset(opening, isCl)) {
            offsetW = ScreenUtil.doubleDimension(opening.step * 0.05f, MeasureApi.mContext);
        }

        if (openingW < 10) {
            hs.put("flag", "0");
        } else if (openingH + openingY > wall.height) {
            hs.put("flag", "0");

        } else {

            float maxOpenLen = ScreenUtil.doubleDimension(MeasureConfig.minWallLength * 0.05f, MeasureApi.mContext);
            float tmpOpenLen = GeometryUtil.distance(wp1, wp2);
            // Overshoot past the wall end is trimmed when within the minWallLength tolerance and
            // rejected beyond it. Example: wall 200 px, offset 50, width 170 gives 20 px
            // overshoot, so width becomes 150 px.
            if (openingW + offsetW - tmpOpenLen > maxOpenLen) {
                hs.put("flag", "0");
                return hs;
            }

            // shrink the opening so it ends at the wall end
            if (openingW + offsetW - tmpOpenLen > 0) {
                openingW = tmpOpenLen - offsetW;

                // The trimmed width is written back to the opening in model units.
                opening.width = ScreenUtil.pxToDp(openingW, MeasureApi.mContext) / 0.05f;
            }

            // measure from the wall end nearest to the anchor point
            if (isCl) {
                Vector2D tempW = new Vector2D(wp2.x - wp1.x, wp2.y - wp1.y);

                Vector2D tempV1 = tempW.unit(tempW);
                Vector2D newTempV1 = tempV1.scale(offsetW);

                Vector2D tempV2 = tempW.unit(tempW);
                Vector2D newTempV2 = tempV2.scale(openingW + offsetW);
                PointF A = new PointF(newTempV1.x + wp1.x, newTempV1.y + wp1.y);
                PointF B = new PointF(newTempV2.x + wp1.x, newTempV2.y + wp1.y);
                if (!GeometryUtil.isOnSegment(wp1, wp2, A) || !GeometryUtil.isOnSegment(wp1, wp2, B)) {
                    hs.put("flag", "0");
                    return hs;
                }

                // AB rotated gives one normal, and BA rotated gives its opposite. So wb and we lie
                // on one side, and wc and wd on the other.
                Vector2D tempWidth = new Vector2D(B.x - A.x, B.y - A.y).rotate(90);
                Vector2D newTempWidth = tempWidth.normalize().scale(openingLen / 2);

                PointF wb = new PointF(A.x + newTempWidth.x, A.y + newTempWidth.y);

                Vector2D wcWc = newTempWidth.negate(newTempWidth);
                PointF wc = new PointF(A.x + wcWc.x, A.y + wcWc.y);

                Vector2D tempWidth2 = new Vector2D(A.x - B.x, A.y - B.y).rotate(90);
                Vector2D newTempWidth2 = tempWidth2.normalize().scale(openingLen / 2);
                PointF wd = new PointF(B.x + newTempWidth2.x, B.y + newTempWidth2.y);

                Vector2D weWe = newTempWidth2.negate(newTempWidth2);
                PointF we = new PointF(B.x + weWe.x, B.y + weWe.y);

                pfs[0] = A;
                pfs[1] = B;
                pfs[2] = wd;
                pfs[3] = wc;
                pfs[4] = we;
                pfs[5] = wb;

            } else {

                Vector2D tempW = new Vector2D(wp1.x - wp2.x, wp1.y - wp2.y);

                Vector2D tempV1 = tempW.unit(tempW);
                Vector2D newTempV1 = tempV1.scale(offsetW);

                Vector2D tempV2 = tempW.unit(tempW);
                Vector2D newTempV2 = tempV2.scale(openingW + offsetW);

                PointF A = new PointF(newTempV1.x + wp2.x, newTempV1.y + wp2.y);
                PointF B = new PointF(newTempV2.x + wp2.x, newTempV2.y + wp2.y);
                if (!GeometryUtil.isOnSegment(wp1, wp2, A) || !GeometryUtil.isOnSegment(wp1, wp2, B)) {
                    hs.put("flag", "0");
                    return hs;
                }

                Vector2D tempWidth = new Vector2D(B.x - A.x, B.y - A.y).rotate(90);
                Vector2D newTempWidth = tempWidth.normalize().scale(openingLen / 2);

                PointF wb = new PointF(A.x + newTempWidth.x, A.y + newTempWidth.y);
                Vector2D wcWc = newTempWidth.negate(newTempWidth);
                PointF wc = new PointF(A.x + wcWc.x, A.y + wcWc.y);

                Vector2D tempWidth2 = new Vector2D(A.x - B.x, A.y - B.y).rotate(90);
                Vector2D newTempWidth2 = tempWidth2.normalize().scale(openingLen / 2);
                PointF wd = new PointF(B.x + newTempWidth2.x, B.y + newTempWidth2.y);

                Vector2D weWe = newTempWidth2.negate(newTempWidth2);
                PointF we = new PointF(B.x + weWe.x, B.y + weWe.y);

                pfs[0] = A;
                pfs[1] = B;
                pfs[2] = wd;
                pfs[3] = wc;
                pfs[4] = we;
                pfs[5] = wb;
            }

            // offsetPoint1 keeps its direction from the anchor but takes the anchor-to-A distance.
            Vector2D moVV = new Vector2D(opening.asymptotePoint1.x - opening.anchorPoint.x,
                    opening.asymptotePoint1.y - opening.anchorPoint.y);
            float finDist = GeometryUtil.distance(pfs[0], opening.anchorPoint);
            Vector2D moV = moVV.normalize().scale(finDist);
            opening.asymptotePoint1 = new PointF(moV.x + opening.anchorPoint.x, moV.y + opening.anchorPoint.y);

            ArrayList<Room> geo = new ArrayList<Room>();
            if (wall != null)
                geo = findRoomsContainingWall(wall);


            HashMap<String, Object> room1Map = findRoomAt(geo, pfs[5]);
            HashMap<String, Object> room2Map = findRoomAt(geo, pfs[4]);
            Vector2D rv;
            // The whole outline is shifted by half its depth toward one side, chosen by which
            // rooms contain the corner points.
            if (!"0".equals(room1Map.get("type")) && !"0".equals(room2Map.get("type"))) {
                rv = new Vector2D(pfs[3].x - pfs[0].x, pfs[3].y - pfs[0].y);
            } else {
                rv = new Vector2D(pfs[5].x - pfs[0].x, pfs[5].y - pfs[0].y);
            }
            opening.points.clear();

            for (int i = 0; i < pfs.length; i++) {
                pfs[i] = new PointF(pfs[i].x + rv.x, pfs[i].y + rv.y);
            }

            // Points 0-1 and 4-5 are always the two long edges and 2-3 the centre line. Later
            // checks read these indices.
            if ("0".equals(room1Map.get("type")) && "0".equals(room2Map.get("type"))) {
                opening.points.add(pfs[3]);
                opening.points.add(pfs[2]);
                opening.points.add(pfs[0]);
                opening.points.add(pfs[1]);
                opening.points.add(pfs[5]);
                opening.points.add(pfs[4]);
            } else {
                opening.points.add(pfs[5]);
                opening.points.add(pfs[4]);
                opening.points.add(pfs[0]);
                opening.points.add(pfs[1]);
                opening.points.add(pfs[3]);
                opening.points.add(pfs[2]);
            }

            hs.put("flag", "2");
            hs.put("openModel", opening);


            // Walls whose ends are both type-3 corners flag the placement.
            if ((wall.startCorner.type == 3)
                    && (wall.endCorner.type == 3)) {
                hs.put("flag", "1");
            }

            PointF pf1 = pfs[2];
            PointF pf2 = pfs[3];

            ArrayList<Opening> wallOpenings = groupsByName(wall.name);
            if (wallOpenings != null || wallOpenings.size() != 0) {
                for (int i = 0; i < wallOpenings.size(); i++) {
                    Opening window = wallOpenings.get(i);
                    // For these types both long edges of the other opening are tested against the
                    // edge pf1-pf2. Otherwise only the other opening's first edge is tested
                    // against this opening's edges.
                    if (window.openingType == 1003
                            || window.openingType == 1005
                            || window.openingType == 1001 || opening.openingType == 1005
                            ) {
                        ArrayList<PointF> windowPoints = window.points;
                        PointF cf1 = windowPoints.get(0);
                        PointF cf2 = windowPoints.get(1);
                        boolean b1 = GeometryUtil.isOnSegment(pf1, pf2, cf1) || GeometryUtil.isOnSegment(pf1, pf2, cf2)
                                || GeometryUtil.isOnSegment(cf1, cf2, pf1) || GeometryUtil.isOnSegment(cf1, cf2, pf2);
                        PointF cf3 = windowPoints.get(4);
                        PointF cf4 = windowPoints.get(5);
                        boolean b2 = GeometryUtil.isOnSegment(pf1, pf2, cf3) || GeometryUtil.isOnSegment(pf1, pf2, cf4)
                                || GeometryUtil.isOnSegment(cf3, cf4, pf1) || GeometryUtil.isOnSegment(cf3, cf4, pf2);
                        if (b1 || b2) {
                            hs.put("flag", "1");
                            continue;
                        }
                    } else {
                        ArrayList<PointF> windowPoints = window.points;
                        PointF cf1 = windowPoints.get(0);
                        PointF cf2 = windowPoints.get(1);
                        boolean b1 = GeometryUtil.isOnSegment(cf1, cf2, opening.points.get(0))
                                || GeometryUtil.isOnSegment(cf1, cf2, opening.points.get(1));
                        boolean b2 = GeometryUtil.isOnSegment(cf1, cf2, opening.points.get(4))
                                || GeometryUtil.isOnSegment(cf1, cf2, opening.points.get(5));
                        if (b1 || b2) {
                            hs.put("flag", "1");

                        }

                    }

                }
            }

            opening.wallName = wall.name;
            // A new name is generated on every call.
            opening.name = CommonUtils.generateUuid();
            opening.openingName = "门洞";
            if (opening.openingType == 1001) {
                opening.openingName = "直窗";
            } else if (opening.openingType == 1005) {
                opening.openingName = "垭口";
            }
            if (overlapsOpening(opening, wall)) {
                hs.put("flag", "1");
            }

            // the outer edge has to lie on one of the room's walls
            if (room != null) {
                ArrayList<WallModel> eachWalls = room.realityWalls;
                if (eachWalls != null) {
                    PointF p1 = opening.points.get(4);
                    PointF p2 = opening.points.get(5);
                    PointF middlePoint = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
                    boolean flag = false;
                    for (WallModel wm : eachWalls) {
                        // Only the first wall whose line holds the edge midpoint is tested. Both
                        // edge ends must lie on that wall segment; an empty wall list gives flag
                        // "3".
                        boolean contains = GeometryUtil.isOnSegment(wm.startCorner.toPointF(), wm.endCorner.toPointF(), middlePoint);
                        if (contains) {
                            boolean res1 = GeometryUtil.isOnSegment(wm.startCorner.toPointF(), wm.endCorner.toPointF(), p1);
                            boolean res2 = GeometryUtil.isOnSegment(wm.startCorner.toPointF(), wm.endCorner.toPointF(), p2);
                            if (res1 && res2) {
                                flag = true;
                            }
                            break;
                        } else {
                            flag = false;
                        }
                    }
                    if (!flag)
                        hs.put("flag", "3");
                }
            }
        }
        return hs;
    }
    
    
    /***
     * @Title: validateWallMove 
     * @Description: 平移墙体 
     * @param: @param modifyWall 修改的墙体
     * @param: @param newWall 调整后的墙体
     * @param: @return
     * @return: HashMap
     * @throws
     */
    public HashMap validateWallMove(WallModel modifyWall,WallModel newWall){
        HashMap hashMap=new HashMap();
        //判断，平行
        if(!isWallAligned(newWall)){
            hashMap.put("flag", "1");
            return hashMap;
        }
        float doubled = ScreenUtil.doubleDimension(newWall.distance*0.05f, MeasureApi.mContext);//间距
        float step = ScreenUtil.doubleDimension(newWall.step*0.05f, MeasureApi.mContext);
        float stretch = ScreenUtil.doubleDimension(newWall.stretchLength*0.05f, MeasureApi.mContext);
        PointF point2=new PointF(modifyWall.startCorner.posX,modifyWall.startCorner.posY);
        PointF point4=new PointF(modifyWall.endCorner.posX,modifyWall.endCorner.posY);
        // The end of modifyWall nearer newWall.asymptotePoint2 is the origin. The new span runs
        // from step to step+distance along the wall from that end. For example, step 40 and
        // distance 60 give offsets of 2 and 5 before ScreenUtil.doubleDimension converts them.
        boolean pointOnLeft=GeometryUtil.distance(newWall.asymptotePoint2, point2)<GeometryUtil.distance(newWall.asymptotePoint2, point4);
        PointF startPoint;
        PointF endPoint;
        if(pointOnLeft){
            Vector2D lineAxis = new Vector2D(point4.x - point2.x, point4.y - point2.y);
            Vector2D startPointMove=lineAxis.unit(lineAxis).scale(step);
            startPoint = new PointF(startPointMove.x+ point2.x, startPointMove.y+ point2.y);
            Vector2D endPointMove=lineAxis.unit(lineAxis).scale(doubled+step);
            endPoint = new PointF(endPointMove.x+ point2.x, endPointMove.y+ point2.y);
            // Both new endpoints must stay on the original wall line, otherwise flag "0" rejects
            // the move.
            if(GeometryUtil.isOnSegment(point2, point4, startPoint)&&
                    GeometryUtil.isOnSegment(point2, point4, endPoint)){
                
            }else {
                hashMap.put("flag", "0");
                return hashMap;
            }
        }else {
            Vector2D lineAxis = new Vector2D(point2.x - point4.x, point2.y - point4.y);
            Vector2D startPointMove=lineAxis.unit(lineAxis).scale(step);
            startPoint = new PointF(startPointMove.x+ point4.x, startPointMove.y+ point4.y);
            Vector2D endPointMove=lineAxis.unit(lineAxis).scale(doubled+step);
            endPoint = new PointF(endPointMove.x+ point4.x, endPointMove.y+ point4.y);
            if(GeometryUtil.isOnSegment(point2, point4, startPoint)&&
                    GeometryUtil.isOnSegment(point2, point4, endPoint)){
                
            }else {
                hashMap.put("flag", "0");
                return hashMap;
            }
        }
        //判断是否跟相邻的墙体有重合部分
        CornerPoint cornerPoint1=modifyWall.startCorner;
        CornerPoint cornerPoint2=modifyWall.endCorner;
        // Flag "4" is set when a new endpoint lands on an existing corner and another wall at that
        // corner overlaps modifyWall.
        if((GeometryUtil.isSamePoint(cornerPoint1.toPointF(), startPoint)||
                GeometryUtil.isSamePoint(cornerPoint1.toPointF(), endPoint))&&
                hasOverlappingWall(cornerPoint1.name, modifyWall)){
            hashMap.put("flag", "4");
            return hashMap;
        }
        if((GeometryUtil.isSamePoint(cornerPoint2.toPointF(), startPoint)||
                GeometryUtil.isSamePoint(cornerPoint2.toPointF(), endPoint))&&
                hasOverlappingWall(cornerPoint2.name, modifyWall)){
            hashMap.put("flag", "4");
            return hashMap;
        }
        //判断重叠
        ArrayList<Opening> openingList = groupsByName(modifyWall.name);
        for(Opening opening : openingList){
            // Only opening types 1001, 1002, 1003 and 1005 block the move, with flag "3". Other
            // types are ignored. Their first two points form the base edge that is tested.
            if(opening.openingType==1001||
                    opening.openingType==1002||
                    opening.openingType==1003||
                    opening.openingType==1005){
                PointF pa = opening.points.get(0);  //底边
                PointF pb = opening.points.get(1);
                if(GeometryUtil.segmentsOverlap(pa, pb, startPoint, endPoint)){
                    hashMap.put("flag", "3");
                    return hashMap;
                }
            }
        }
        //可以移动，判断尺寸标注线

        Vector2D axis = new Vector2D(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
        PointF centerPoint = new PointF((startPoint.x+endPoint.x)/2, (startPoint.y+endPoint.y)/2);
        Vector2D aAxis = axis.rotate(90).normalize();
        PointF checkPoint = new PointF(centerPoint.x+aAxis.scale(5).x, centerPoint.y+aAxis.scale(5).y);
        Vector2D centerPos =  aAxis.scale(stretch);
        PointF anchorPoint = new PointF(centerPos.x+centerPoint.x, centerPos.y+centerPoint.y);
        Room room=findRoomByWall(modifyWall);
        // checkPoint lies 5 units along the wall normal from the centre. If that side is inside
        // the room, the control point is pushed out to twice stretch instead of once.
        if(room!=null&&containsPoint(checkPoint, room)){
            anchorPoint =new PointF(centerPoint.x+centerPos.add(centerPos).x,centerPoint.y+centerPos.add(centerPos).y);//算中心点的时候要用中心点当起点
        }
        //计算渐近线point1
        //计算startPoint与asymptotePoint2的距离，沿渐近线方向求交点
        Vector2D addAxis=new Vector2D(newWall.asymptotePoint1.x-newWall.asymptotePoint2.x,newWall.asymptotePoint1.y-newWall.asymptotePoint2.y);
        // asymptotePoint1 is placed along the old asymptote direction, at the same distance from
        // asymptotePoint2 as the new startPoint. endPoint plays no part in it.
        float newDistance=GeometryUtil.distance(startPoint,newWall.asymptotePoint2);
        Vector2D addPosX=addAxis.normalize().scale(newDistance);//上面说的交点对应的矢量
        float newAsymptotePointX=addPosX.x+newWall.asymptotePoint2.x;//实际交点
        float newAsymptotePointY=addPosX.y+newWall.asymptotePoint2.y;
        //计算完毕
        PointF anchorPoint1 = new PointF(0,stretch);
        //更新墙体的渐近线点、端点、控制点和锚点
        newWall.asymptotePoint1=new PointF(newAsymptotePointX,newAsymptotePointY);
        newWall.startCorner = new CornerPoint(startPoint.x, startPoint.y);
        newWall.endCorner = new CornerPoint(endPoint.x, endPoint.y);
        newWall.arcControlPoint=anchorPoint;
        newWall.arcwallAnchorPoint=anchorPoint1;
        newWall.height=modifyWall.height;
        // Flag "2" is the only outcome for which this method writes to newWall.
        hashMap.put("flag", "2");
        return hashMap;
    }
    
    /***
     * @Title: findRoomAt 
     * @Description: 判断点在哪个区域,在区域内 
     * @param: @param points
     * @param: @param tempPoints
     * @param: @return
     * @return: HashMap
     * @throws
     */
    public HashMap findRoomAt(ArrayList<Room>rooms,PointF point){
        HashMap hashMap=new HashMap();
        // The first matching room wins, so list order decides between overlapping rooms. A room
        // matches if the point is in its polygon or inside its outline.
        for (int i = 0; i < rooms.size(); i++) {
            Room room=rooms.get(i);
            if(GeometryUtil.isPointInPolygon(point, room.points)){
                hashMap.put("room", room);
                hashMap.put("type", "1");
                hashMap.put("roomName", room.name);
                return hashMap; 
            }else if(GeometryUtil.isPointInPolygon(getRoomOutline(room), point)){
                hashMap.put("room", room);
                hashMap.put("type", "1");
                hashMap.put("roomName", room.name);
                return hashMap;
            }
        }
        // On a miss there is no "room" key, so callers must check "type" before reading it.
        hashMap.put("type", "0");
        hashMap.put("roomName", "");
        return hashMap;
        
    }
    
    /***
     * @Title: mergeLines 
     * @Description: 合并线段 
     * @param: @param lines1
     * @param: @param lines2
     * @param: @return
     * @return: HashMap
     * @throws
     */
    public HashMap mergeLines(HashMap lines1,HashMap lines2){
        HashMap mlines=new HashMap();
        ArrayList<BoxModel> oLines=(ArrayList<BoxModel>) lines1.get("lines");
        ArrayList<BoxModel> mLines=(ArrayList<BoxModel>) lines2.get("lines");
        ArrayList<BoxModel> tempLines=new ArrayList<BoxModel>();
        // oLines and mLines are the caller's own lists and are changed in place. size() is read on
        // every pass, so pieces appended during the loop are tested against mLines in the same
        // pass.
        for (int i = 0; i < oLines.size(); i++) {
            BoxModel line1=oLines.get(i);
            for (int j = 0; j < mLines.size(); j++) {
                BoxModel line2=mLines.get(j);
                PointF opoint1=new PointF(line1.start.x,line1.start.y);
                PointF opoint2=new PointF(line1.end.x,line1.end.y);
                PointF mpoint1=new PointF(line2.start.x,line2.start.y);
                PointF mpoint2=new PointF(line2.end.x,line2.end.y);
                PointF tempPoint=GeometryUtil.segmentIntersectionPoint(opoint1, opoint2, mpoint1,mpoint2);
                // intersection reports no crossing as (0,0) and collinear overlap as (-1,-1). Any
                // other value is the crossing point itself.
                if(tempPoint.equals(0, 0)){
                    //不相交
                }else if(tempPoint.equals(-1, -1)||
                        !opoint1.equals(mpoint1)&&!opoint1.equals(mpoint2)&&!opoint2.equals(mpoint1)&&!opoint2.equals(mpoint2)){
                    //共线重叠，或相交且没有共同端点
                    if(tempPoint.equals(-1, -1)){
                        // In the collinear case only line1 is dropped. Its pieces up to the
                        // matching endpoint of line2 take its place.
                        tempLines.add(line1);
                        
                        if(GeometryUtil.isOnSegment(opoint1, opoint2, mpoint1)){
                            if(!GeometryUtil.isSamePoint(opoint1, mpoint1)){
                                BoxModel line3=new BoxModel(opoint1, mpoint1);
                                if(!oLines.contains(line3))oLines.add(line3);
                            }
                            if(!GeometryUtil.isSamePoint(opoint2, mpoint1)){
                                BoxModel line3=new BoxModel(opoint2, mpoint1);
                                if(!oLines.contains(line3))oLines.add(line3);
                            }
                        }else {
                            if(!GeometryUtil.isSamePoint(opoint1, mpoint2)){
                                BoxModel line3=new BoxModel(opoint1, mpoint2);
                                if(!oLines.contains(line3))oLines.add(line3);
                            }
                            if(!GeometryUtil.isSamePoint(opoint2, mpoint2)){
                                BoxModel line3=new BoxModel(opoint2, mpoint2);
                                if(!oLines.contains(line3))oLines.add(line3);
                            }
                        }
                    }else {
                        //切割线
                        if(!GeometryUtil.isSamePoint(opoint1, tempPoint)){ 
                            BoxModel line3=new BoxModel(opoint1, tempPoint);
                            if(!oLines.contains(line3))oLines.add(line3);
                            if(!GeometryUtil.isSamePoint(opoint2, tempPoint))tempLines.add(line1);
                        } 
                        if(!GeometryUtil.isSamePoint(opoint2, tempPoint)){ //线段
                            BoxModel line3=new BoxModel(tempPoint, opoint2);
                            if(!oLines.contains(line3))oLines.add(line3);
                            if(!GeometryUtil.isSamePoint(opoint1, tempPoint)) tempLines.add(line1);
                        }
                    }
                }
            }
        }
        // Removal waits until here because the loops above walk oLines by index and also append
        // split pieces to it. Removing inside the loop would shift indexes and skip lines.
        for (BoxModel line : tempLines){
            oLines.remove(line);
        }
        tempLines.clear();
        for (int i = 0; i < mLines.size(); i++) {
            BoxModel line1=mLines.get(i);
            for (int j = 0; j < oLines.size(); j++) {
                BoxModel line2=oLines.get(j);
                PointF opoint1=new PointF(line1.start.x,line1.start.y);
                PointF opoint2=new PointF(line1.end.x,line1.end.y);
                PointF mpoint1=new PointF(line2.start.x,line2.start.y);
                PointF mpoint2=new PointF(line2.end.x,line2.end.y);
                PointF tempPoint=GeometryUtil.segmentIntersectionPoint(opoint1, opoint2, mpoint1,mpoint2);
                if(tempPoint.equals(0, 0)){
                    //不相交
                }else if(tempPoint.equals(-1, -1)||
                        !opoint1.equals(mpoint1)&&!opoint1.equals(mpoint2)&&!opoint2.equals(mpoint1)&&!opoint2.equals(mpoint2)){
                    //相交或者内嵌套
                    //共线重叠，或相交且没有共同端点
                    if(tempPoint.equals(-1, -1)){
                        // In this pass, new pieces from a collinear overlap or a cut go into
                        // mLines, not oLines.
                        tempLines.add(line1);
                        tempLines.add(line2);
                        if(GeometryUtil.isOnSegment(opoint1, opoint2, mpoint1)){
                            if(!GeometryUtil.isSamePoint(opoint1, mpoint1)){
                                BoxModel line3=new BoxModel(opoint1, mpoint1);
                                if(!mLines.contains(line3))mLines.add(line3);
                            }
                            if(!GeometryUtil.isSamePoint(opoint2, mpoint1)){
                                BoxModel line3=new BoxModel(opoint2, mpoint1);
                                if(!mLines.contains(line3))mLines.add(line3);
                            }
                        }else {
                            if(!GeometryUtil.isSamePoint(opoint1, mpoint2)){
                                BoxModel line3=new BoxModel(opoint1, mpoint2);
                                if(!mLines.contains(line3))mLines.add(line3);
                            }
                            if(!GeometryUtil.isSamePoint(opoint2, mpoint2)){
                                BoxModel line3=new BoxModel(opoint2, mpoint2);
                                if(!mLines.contains(line3))mLines.add(line3);
                            }
                        }
                    }else {
                        //切割线
                        if(!GeometryUtil.isSamePoint(opoint1, tempPoint)){ //整体要向mLines移动
                            BoxModel line3=new BoxModel(opoint1, tempPoint);
                            if(!mLines.contains(line3)) {
                                mLines.add(line3);
                                tempLines.add(line1);
                            }
                        } 
                        if(!GeometryUtil.isSamePoint(opoint2, tempPoint)){ //整体要向mLines移动
                            BoxModel line3=new BoxModel(tempPoint, opoint2);
                            if(!mLines.contains(line3)) {
                                mLines.add(line3);
                                tempLines.add(line1);
                            }
                        }
                    }
                }
            }
        }
        for (BoxModel line : tempLines){
            mLines.remove(line);
        }
        ArrayList<BoxModel> lines=new ArrayList<BoxModel>();
        lines.addAll(oLines);
        lines.addAll(mLines);
        mlines.put("lines", lines);
        // "points" is always the empty string, so only "lines" carries data.
        mlines.put("points", "");
        return mlines;
    }
    
    public Map snapToWall(PointF points, PointF tempPoints,int measureDistance,int magneticDistance) {
        LogUtil2.logDebug("points", corners.toString());
        LogUtil2.logDebug("points", "startPoints:---"+tempPoints.toString());
        Map tempMap=new HashMap();
        // snap is the expected distance from tempPoints: measureDistance scaled by 0.05, then
        // converted by ScreenUtil.doubleDimension. A hit passes only if its distance is within 1
        // of snap.
        float snap=ScreenUtil.doubleDimension(measureDistance*0.05f, context);
        ArrayList<PointF> arrayList = new ArrayList<PointF>();
        PointF pointF=null;
        for (int i = 0; i < walls.size(); i++) {
            PointF point1=new PointF(walls.get(i).startCorner.posX,walls.get(i).startCorner.posY);
            PointF point2=new PointF(walls.get(i).endCorner.posX,walls.get(i).endCorner.posY);
            // The stroke counts as a line (the finger need not reach the wall; the typed length
            // decides), the wall as its segment: a crossing of another wall's extension is no hit.
            PointF tempPoint=GeometryUtil.computeIntersection(tempPoints, points, point1, point2);
            if (tempPoint.equals(0, 0)||GeometryUtil.isSamePoint(tempPoints, tempPoint)||tempPoint.equals(-1, -1)
                    ||!GeometryUtil.isOnSegment(point1, point2, tempPoint)) {
            }else{
                arrayList.add(tempPoint);
                
                float a=GeometryUtil.distance(tempPoint,point1);
                float b=GeometryUtil.distance(tempPoint,point2);
                // If the hit is within 5 of a wall end, that end is used when the length is
                // measured. With several walls, the last one checked wins.
                if(a<5)pointF= point1;
                if(b<5) pointF=point2;
            }
            
        }
        if(arrayList.size()==0){
            //中点未命中任何一面墙
            tempMap.put("flag", "1");
        }else {
            //中点命中至少一面墙
            boolean inWall=true;
            if(arrayList.size()>1){
                for (int i = 0; i < arrayList.size()-1; i++) {
                    if(!GeometryUtil.isSamePoint(arrayList.get(i), arrayList.get(i+1))){
                        inWall=false;
                        // This flag is the string "3 ", with a trailing space.
                        tempMap.put("flag", "3 ");
                        break;
                    }
                }
            }
            
            if(inWall){
                //未含在门窗里，与墙体重复,或者距离不一致
                for (int i = 0; i < openings.size(); i++) {
                    Opening opening=openings.get(i);
                    if(GeometryUtil.isOnSegment(opening.points.get(0), opening.points.get(1), arrayList.get(0))){
                        //重合在开口上
                        tempMap.put("flag", "0");
                        return tempMap;
                    }
                }
                float distance=GeometryUtil.distance(arrayList.get(0), tempPoints);
                if(Math.abs(snap-distance)>1){
                    tempMap.put("flag", "1");
                    return tempMap;
                }else {
                    tempMap.put("flag", "2");
                    tempMap.put("centerPoint", arrayList.get(0));
                    if(pointF!=null){
                        LogUtil2.logDebug("points",pointF.toString());
                        distance=GeometryUtil.distance(pointF,tempPoints);
                    }
                    
                    // The distance is mapped back through halveDimension and the 0.05 factor, then
                    // rounded to a whole number.
                    tempMap.put("length", (float)Math.round(ScreenUtil.halveDimension(distance, MeasureApi.mContext)/0.05f));
                    
                    LogUtil2.logDebug("points", corners.toString());
                    LogUtil2.logDebug("tempPoints", arrayList.get(0).toString());
                    return tempMap;
                }
            }
            
        }
        
        return tempMap;
    }
    
    /****
     * @Title: checkNewWall 
     * @Description: 检测导航虚拟墙体 
     * @param: @param centerPoint 中点
     * @param: @param tempPoints    起点
     * @param: @param distance 距离
     * @param: @param wallOffset 偏移
     * @param: @param mType 吸附查找的类型
     * @param: @param isCorner 是否合并顶点
     * @param: @return
     * @return: Map
     * @throws
     */
    public Map checkNewWall(PointF centerPoint, PointF tempPoints,int distance,int wallOffset,int mType,boolean isCorner) {
        Map tempMap=new HashMap();
        float snap=ScreenUtil.doubleDimension(distance*0.05f, context);
        
        PointF point=offsetPoint(centerPoint, tempPoints, snap, wallOffset);
        BoxModel newWall=new BoxModel(point, tempPoints);
        tempMap.put("flag", "1");
        ArrayList<WallModel> mArrayList=new ArrayList<WallModel>();
        // A proper crossing anywhere except at tempPoints rejects the new wall at once with "0".
        // Collinear walls, reported as (-1,-1), are kept for the checks below.
        for (int i = 0; i < walls.size(); i++) {
            PointF point1=new PointF(walls.get(i).startCorner.posX,walls.get(i).startCorner.posY);
            PointF point2=new PointF(walls.get(i).endCorner.posX,walls.get(i).endCorner.posY);
            PointF tempPoint=GeometryUtil.segmentIntersectionPoint(tempPoints, point, point1, point2);
            if(tempPoint.equals(-1, -1)){
                mArrayList.add(walls.get(i));
            }else if (tempPoint.equals(0, 0)||GeometryUtil.isSamePoint(tempPoints, tempPoint)) {
                
            }else{
                tempMap.put("flag", "0");
                return tempMap;
            }
        }
        // The flag is overwritten for each wall without stopping on "0" or "1". The last collinear
        // wall checked decides, unless one sets "2" and breaks.
        for (int i = 0; i < mArrayList.size(); i++) {
            PointF point1=new PointF(mArrayList.get(i).startCorner.posX,mArrayList.get(i).startCorner.posY);
            PointF point2=new PointF(mArrayList.get(i).endCorner.posX,mArrayList.get(i).endCorner.posY);
            WallModel wallModel=mArrayList.get(i);
            
            if(GeometryUtil.isOnSegment(point1, point2, point)){
                ArrayList<Opening> openingList = groupsByName(wallModel.name);
                if(openingList.size()==0){
                    tempMap.put("flag", "2");
                    break;
                }
                //选取最近的门窗来获取能够延伸的最大距离
                Opening fag=new Opening();
                float distanceFirst=-1;
                for (int j = 0; j < openingList.size(); j++) {
                    float tempDistance=GeometryUtil.distancePointToSegment(tempPoints, openingList.get(j).points.get(0), openingList.get(j).points.get(1));
                    if(distanceFirst==-1) {
                        distanceFirst=tempDistance;
                        fag=openingList.get(j);
                    }else if (tempDistance<distanceFirst) {
                        distanceFirst=tempDistance;
                        fag=openingList.get(j);
                    }
                }
                PointF flag1=fag.points.get(0);
                PointF flag2=fag.points.get(1);
                float dis1=GeometryUtil.distance(tempPoints, flag1);
                float dis2=GeometryUtil.distance(tempPoints, flag2);
                if(dis1>dis2) flag1=fag.points.get(1);
                float dis3=GeometryUtil.distance(tempPoints, point);
                float dis4=GeometryUtil.distance(tempPoints, flag1);
                // Flag "0" is set when the new end reaches beyond the nearer edge of the nearest
                // opening on this wall.
                if(dis3>dis4){
                    tempMap.put("flag", "0");
                }else {
                    tempMap.put("flag", "2");
                    break;
                }
            }else {
                BoxModel oWall=new BoxModel(point1, point2);
                if(GeometryUtil.containsSegment(oWall, newWall)||GeometryUtil.containsSegment(newWall, oWall)){
                    tempMap.put("flag", "2");
                    break;
                }else {
                    tempMap.put("flag", "1");
                }
            }
        }
        PointF resultPoint=point;
        // Snapping runs only for flags "1" or "2" and only when isCorner is set. A snap centre
        // replaces point; otherwise a snap type of "1" is passed on as "check".
        if((tempMap.get("flag").equals("1")||tempMap.get("flag").equals("2"))&&isCorner){
            HashMap<String, Object> snapResult=findSnapPoint(point, tempPoints, mType, false);

            //查找点和顶点，墙体的吸附点
            PointF centerPointAgain=(PointF) snapResult.get("centerPoint");
            if(centerPointAgain!=null){
                resultPoint=centerPointAgain;
            }else if("1".equals((String) snapResult.get("type"))) {
                tempMap.put("check", "1");
            }
        }
        tempMap.put("centerPoint",resultPoint);
        return tempMap;
    }
    
    
    /***
     * @Title: buildSegmentData 
     * @Description: 构造分段数据 
     * @param: @param wall
     * @param: @param boxModel
     * @param: @return
     * @return: Map
     * @throws
     */
    public Map buildSegmentData(WallModel wall,StructureModel boxModel){
        // Types 2001 and 2004 share checkPlacement. Any other unlisted type returns null.
        switch (boxModel.boxesType) {
        case 2001:
            return checkPlacement(wall, boxModel);
        case 2002:
            return computeBoxModel(wall, boxModel);
        case 2003:
            return fitBeamOnWall(boxModel);
        case 2004:
            return checkPlacement(wall, boxModel);
        default:
            break;
        }
        return null;
    }
    
    
    /**
     * 构造开口的数据
     * @param modifyWall
     * @param tempOpeing
     * @param isDoubleWindow 是否为双层飘窗
     * @return
     */
    public Map buildOpeningData(WallModel modifyWall,Opening tempOpeing,boolean isDoubleWindow){
        // Types 1001, 1003 and 1005 share checkOpeningFit. Any unlisted type falls through to
        // placeStraightWindow instead of failing.
        switch (tempOpeing.openingType) {
        case 1001:
            return placeOpening(modifyWall, tempOpeing);
        case 1002:
            return placeBayWindow(modifyWall, tempOpeing,isDoubleWindow);
        case 1003:
            return placeOpening(modifyWall, tempOpeing);
        case 1004:
            return placeFixture(modifyWall, tempOpeing);
        case 1005:
            return placeOpening(modifyWall, tempOpeing);
        default:
            return placeStraightWindow(modifyWall, tempOpeing);
        }
        
    }

    // ==================== JSON序列化 ============================

    /**
     * 序列化为JSON
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("settings", settings.toJSON(0));

            JSONArray _corners = new JSONArray();

            for (CornerPoint c : corners) {
                _corners.put(c.toJson(0));
            }

            json.put("corners", _corners);

            JSONArray _walls = new JSONArray();

            for (WallModel wall : walls) {
                _walls.put(wall.toJson(0));
            }

            json.put("walls", _walls);

            JSONArray _openings = new JSONArray();

            for (Opening opening : openings) {
                _openings.put(opening.toJSON(0));
            }

            json.put("openings", _openings);

            JSONArray _boxes = new JSONArray();

            for(StructureModel box : boxes) {
                _boxes.put(box.toJson(0));
            }

            json.put("boxes", _boxes);

            JSONArray _labels = new JSONArray();

            for(TextLabel label : markers) {
                _labels.put(label.toJSON());
            }

            // markers are written under the key "texts".
            json.put("texts", _labels);

            JSONArray _rooms = new JSONArray();
            for(Room room : rooms) {
                ArrayList<WallModel> arrayList=room.realityWalls;
                // Serializing changes the model: updateWallNormals runs on each room's own
                // realityWalls list before the room is written.
                updateWallNormals(arrayList, room);
                _rooms.put(room.toJSON(arrayList, 0));
            }
            json.put("rooms", _rooms);
            
            JSONArray _boxWalls=new JSONArray();
            ArrayList<BoxModel> boxArrayList=getOutsideWalls();
            for (BoxModel line : boxArrayList) {
                _boxWalls.put(line.toJson());
            }
            json.put("out_walls", _boxWalls);
            

        } catch (JSONException ex) {
            ex.printStackTrace();
            // Any JSONException makes the whole result null rather than a partial object.
            json = null;
        }

        return json;
    }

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
        float dd = ScreenUtil.doubleDimension(range, MeasureApi.mContext);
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
                if (GeometryUtil.isOnSegment(tempPoint1, tempPoint2, nowPoint)) {
                    splitWall(startPoint, nowPoint, line);
                }
                returnValue = true;
            }
        }
        return returnValue;
    }

    public boolean containsPoint(PointF point, Room room) {
        ArrayList<PointF> points = getRoomOutline(room);
        return room.points != null && GeometryUtil.isPointInPolygon(points, point);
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
                removeWall(line);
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
                if (GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(0)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(1)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(2)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(3))) {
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
                if (GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(0)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(1)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(2)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(3))) {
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
        if (GeometryUtil.isOnSegment(new PointF(line.startCorner.posX, line.startCorner.posY), new PointF(line.endCorner.posX, line.endCorner.posY), points.get(0))) {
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
                if (GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(0)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(1)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(2)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(3))) {
                    if (box.offGroundHeight < (gate.height + gate.offGroundHeight)) {
                        result = true;
                        break;
                    }
                }
            } else if (box.boxesType == 2002) {
                if (!box.referWall1.name.equals(gate.wallName)) {
                    continue;
                }
                if (GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(0)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(1)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(2)) ||
                        GeometryUtil.isOnSegment(line1p1, line1p2, box.points.get(3))) {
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
        if (temp == null)
            return result;
        corner1 = gate.points.get(2);
        corner2 = temp.startCorner.toPointF();
        corner3 = temp.endCorner.toPointF();
        PointF cross = GeometryUtil.projectPointOntoLine(corner1, corner2, corner3);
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
                PointF res = GeometryUtil.computeIntersection(p3, p4, p5, p6);
                // A (0, 0) result is treated as no intersection, and (−1, −1) counts as overlap at
                // once. Otherwise the point must lie on both edges. A polygon lying wholly inside
                // the other, with no edges meeting, is not reported.
                if (!res.equals(0, 0) && !res.equals(-1, -1)) {
                    if (GeometryUtil.isOnSegment(p3, p4, res) && GeometryUtil.isOnSegment(p5, p6, res)) {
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
            startFlag = GeometryUtil.isPointInPolygon(tempPoints, testPoint);
            stopFlag = GeometryUtil.isPointInPolygon(tempPoints, tempp2);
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
                    v.rotate(angle);
                } else {
                    v.rotateReverse(angle);
                }
                result = new PointF(p1.x + v.x, p1.y);
            }
        } else {
            float angle = (float) (v.angleTo(new Vector2D(0, 5 * v.y)) / Math.PI * 180.0);
            if (angle < 15) {
                if (v.y / v.x < 0) {
                    v.rotate(angle);
                } else {
                    v.rotateReverse(angle);
                }
                result = new PointF(p1.x, p1.y + v.y);
            }
        }
        return result;
    }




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
    public HashMap<String, Object> probeArcWall(PointF point) {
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
            PointF verticalPoint = GeometryUtil.projectPointOntoLine(point, wallPoint1, wallPoint2);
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
                        vector = vector.negate(vector);
                        arcWallModel.asymptotePoint1 = new PointF(point2.x + vector.x, point2.y + vector.y);
                        arcWallModel.asymptotePoint2 = new PointF(wallPoint2.x + vector.x, wallPoint2.y + vector.y);
                    }
                    // The two points coincide when the arc is anchored at this wall end, which
                    // would give a zero-length asymptote, so the opposite end is used instead.
                    if (arcWallModel.asymptotePoint1.equals(arcWallModel.asymptotePoint2)) {
                        //两点重合时改用弧墙另一端
                        vector = vector1.rotateReverse(90).normalize().scale(10);
                        arcWallModel.asymptotePoint1 = new PointF(point1.x + vector.x, point1.y + vector.y);
                        arcWallModel.asymptotePoint2 = new PointF(wallPoint1.x + vector.x, wallPoint1.y + vector.y);
                        hashMap1 = findRoomContaining(arcWallModel.asymptotePoint1, arrayList);
                        if (!"0".equals(hashMap1.get("type"))) {
                            //落在墙所在房间内，翻向另一侧
                            vector = vector.negate(vector);
                            arcWallModel.asymptotePoint1 = new PointF(point1.x + vector.x, point1.y + vector.y);
                            arcWallModel.asymptotePoint2 = new PointF(wallPoint1.x + vector.x, wallPoint1.y + vector.y);
                        }
                    }
                } else {
                    Vector2D vector = vector1.rotateReverse(90).normalize().scale(10);
                    arcWallModel.asymptotePoint1 = new PointF(point1.x + vector.x, point1.y + vector.y);
                    arcWallModel.asymptotePoint2 = new PointF(wallPoint1.x + vector.x, wallPoint1.y + vector.y);
                    HashMap hashMap1 = findRoomContaining(arcWallModel.asymptotePoint1, arrayList);
                    if (!"0".equals(hashMap1.get("type"))) {
                        //落在墙所在房间内，翻向另一侧
                        vector = vector.negate(vector);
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
                            vector = vector.negate(vector);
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
                    vector23 = vector23.negate(vector23);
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
    public JSONObject toMergedJson() {
        JSONObject floorPlanJson = null;
        // Wall merging runs on a copy, so exporting never changes this plan.
        FloorPlan floorPlan = copy();
        WallMerger wallMerger = new WallMerger(floorPlan);
        FloorPlan floorPlan2 = wallMerger.copy();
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
            removeWall(ownwall);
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
            if (GeometryUtil.isOnSegment(point1, point2, point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 墙体合并
     * @param from 待合并墙体
     * @param to 目标墙体
     */
    public boolean mergeLine(WallModel from, WallModel to) {
        // Returns false only when either wall is null; every other path rewrites the plan and
        // returns true.
        if (from != null && to != null) {
            // Exact float match. With equal lengths, `from` itself becomes the arc in place,
            // taking `to`'s arc geometry, and no wall is split.
            if (from.distance == to.distance) {
                from.arcControlPoint = to.arcControlPoint;
                // This shares `to`'s arcVector object, so the flip below also changes
                // `to.arcVector`.
                from.vector = to.vector;
                from.stretchLength = to.stretchLength;
                from.arcRadius = to.arcRadius;
                from.asymptotePoint1 = to.asymptotePoint1;
                from.asymptotePoint2 = to.asymptotePoint2;
                from.status = 1;
                from.isArcwall = to.isArcwall;
                Vector2D v1 = new Vector2D(from.endCorner.posX - from.startCorner.posX, from.endCorner.posY - from.startCorner.posY);
                Vector2D v2 = new Vector2D(from.arcControlPoint.x - from.startCorner.posX, from.arcControlPoint.y - from.startCorner.posY);
                // The sign of the cross product tells which side of start->end the arc center lies
                // on; the y of arcVector is mirrored for the positive side.
                float cross = v2.cross(v1);
                if (cross > 0) {
                    from.vector.y = -from.vector.y;
                }

                // Finds the room that holds `from` by wall id. The break only leaves the inner
                // loop, so the last matching room wins.
                Room group = null;
                Iterator<Room> it = getRooms().iterator();
                while (it.hasNext()) {
                    Room r = it.next();
                    if (r.walls != null) {
                        Iterator<WallModel> lt = r.walls.iterator();
                        while (lt.hasNext()) {
                            WallModel l = lt.next();
                            if (from.name.equals(l.name)) {
                                group = r;
                                break;
                            }
                        }
                    }
                }
                // The room's points are cleared so that rebuildRooms recomputes them from the
                // changed wall.
                if (group != null) {
                    group.points.clear();
                    rebuildRooms();
                }
                return true;
            } else if (to.stretchLength == 0) {
                PointF l1p1 = from.startCorner.toPointF();
                PointF l1p2 = from.endCorner.toPointF();
                PointF l2p1 = to.startCorner.toPointF();
                PointF l2p2 = to.endCorner.toPointF();
                // True when `to.start` lies on the line through `from`.
                boolean isInline = GeometryUtil.isOnSegment(l1p1, l1p2, l2p1);
                float dis = GeometryUtil.distance(l2p1, l2p2);
                if (isInline) {
                    // `to` runs backwards from its start to `from.start`, within 1 unit of length.
                    // It is re-anchored at `from.start`, and the new corner c takes `to.start`'s
                    // position.
                    if (Math.abs(dis - GeometryUtil.distance(l1p1, l2p1)) <= 1 && GeometryUtil.isSamePoint(l1p1, l2p2)) {
                        CornerPoint c = new CornerPoint();
                        c.name = CommonUtils.generateUuid();
                        c.posX = l2p1.x;
                        c.posY = l2p1.y;
                        to.startCornerName = from.startCornerName;
                        to.startCorner = from.startCorner;
                        to.endCorner = c;
                        to.stopCornerName = c.name;
                        to.name = CommonUtils.generateUuid();
                        to.status = 1;
                        Vector2D v1 = new Vector2D(to.endCorner.posX - to.startCorner.posX, to.endCorner.posY - to.startCorner.posY);
                        Vector2D v2 = new Vector2D(to.arcControlPoint.x - to.startCorner.posX, to.arcControlPoint.y - to.startCorner.posY);
                        float cross = v2.cross(v1);
                        // Unlike the other branches, a zero cross product (center on the line)
                        // also flips here.
                        if (cross >= 0) {
                            to.vector.y = -to.vector.y;
                        }

                        WallModel wall = new WallModel();
                        wall.name = CommonUtils.generateUuid();
                        wall.startCorner = c;
                        wall.startCornerName = c.name;
                        wall.endCorner = from.endCorner;
                        wall.stopCornerName = from.endCorner.name;
                        wall.length = from.length;
                        wall.height = from.height;
                        // The remainder keeps the rest of `from`'s length, e.g. 500 - 200 = 300.
                        // No arc fields are set on it.
                        wall.distance = from.distance - to.distance;
                        addWall(to);
                        addWall(wall);
                        // `from` is removed only after its replacements are added. Its id is still
                        // passed below to move its openings.
                        removeWall(from);
                        addPoint(c);
                        ArrayList<WallModel> list = new ArrayList<>();
                        list.add(wall);
                        // Openings of `from` move only to the straight remainder, never onto `to`.
                        changeOpeningWall(from.name, list);
                        rebuildRooms();
                    } else {
                        // All other in-line cases: `to` ends at `from.end`, and the remainder runs
                        // from `from.start` to c.
                        CornerPoint c = new CornerPoint();
                        c.name = CommonUtils.generateUuid();
                        c.posX = l2p1.x;
                        c.posY = l2p1.y;
                        to.startCornerName = c.name;
                        to.startCorner = c;
                        to.endCorner = from.endCorner;
                        to.stopCornerName = from.endCorner.name;
                        to.name = CommonUtils.generateUuid();
                        to.status = 1;
                        Vector2D v1 = new Vector2D(to.endCorner.posX - to.startCorner.posX, to.endCorner.posY - to.startCorner.posY);
                        Vector2D v2 = new Vector2D(to.arcControlPoint.x - to.startCorner.posX, to.arcControlPoint.y - to.startCorner.posY);
                        float cross = v2.cross(v1);
                        if (cross > 0) {
                            to.vector.y = -to.vector.y;
                        }

                        WallModel wall = new WallModel();
                        wall.name = CommonUtils.generateUuid();
                        wall.startCorner = from.startCorner;
                        wall.startCornerName = from.startCorner.name;
                        wall.endCorner = c;
                        wall.stopCornerName = c.name;
                        wall.length = from.length;
                        wall.height = from.height;
                        wall.distance = from.distance - to.distance;
                        addWall(to);
                        addWall(wall);
                        removeWall(from);
                        addPoint(c);
                        ArrayList<WallModel> list = new ArrayList<>();
                        list.add(wall);
                        changeOpeningWall(from.name, list);
                        rebuildRooms();
                    }
                    return true;
                } else {
                    // Same split as above, but using `to.end` as the split point, for when
                    // `to.start` is not on `from`'s line.
                    if (Math.abs(dis - GeometryUtil.distance(l1p1, l2p2)) <= 1 && GeometryUtil.isSamePoint(l1p1, l2p1)) {
                        CornerPoint c = new CornerPoint();
                        c.name = CommonUtils.generateUuid();
                        c.posX = l2p2.x;
                        c.posY = l2p2.y;
                        to.startCornerName = from.startCornerName;
                        to.startCorner = from.startCorner;
                        to.endCorner = c;
                        to.stopCornerName = c.name;
                        to.name = CommonUtils.generateUuid();
                        to.status = 1;
                        Vector2D v1 = new Vector2D(to.endCorner.posX - to.startCorner.posX, to.endCorner.posY - to.startCorner.posY);
                        Vector2D v2 = new Vector2D(to.arcControlPoint.x - to.startCorner.posX, to.arcControlPoint.y - to.startCorner.posY);
                        float cross = v2.cross(v1);
                        if (cross > 0) {
                            to.vector.y = -to.vector.y;
                        }

                        WallModel wall = new WallModel();
                        wall.name = CommonUtils.generateUuid();
                        wall.startCorner = c;
                        wall.startCornerName = c.name;
                        wall.endCorner = from.endCorner;
                        wall.stopCornerName = from.endCorner.name;
                        wall.length = from.length;
                        wall.height = from.height;
                        wall.distance = from.distance - to.distance;
                        addWall(to);
                        addWall(wall);
                        removeWall(from);
                        addPoint(c);
                        ArrayList<WallModel> list = new ArrayList<>();
                        list.add(wall);
                        changeOpeningWall(from.name, list);
                        rebuildRooms();
                    } else {
                        CornerPoint c = new CornerPoint();
                        c.name = CommonUtils.generateUuid();
                        c.posX = l2p2.x;
                        c.posY = l2p2.y;
                        to.startCornerName = c.name;
                        to.startCorner = c;
                        to.endCorner = from.endCorner;
                        to.stopCornerName = from.endCorner.name;
                        to.name = CommonUtils.generateUuid();
                        to.status = 1;
                        Vector2D v1 = new Vector2D(to.endCorner.posX - to.startCorner.posX, to.endCorner.posY - to.startCorner.posY);
                        Vector2D v2 = new Vector2D(to.arcControlPoint.x - to.startCorner.posX, to.arcControlPoint.y - to.startCorner.posY);
                        float cross = v2.cross(v1);
                        if (cross > 0) {
                            to.vector.y = -to.vector.y;
                        }

                        WallModel wall = new WallModel();
                        wall.name = CommonUtils.generateUuid();
                        wall.startCorner = from.startCorner;
                        wall.startCornerName = from.startCorner.name;
                        wall.endCorner = c;
                        wall.stopCornerName = c.name;
                        wall.length = from.length;
                        wall.height = from.height;
                        wall.distance = from.distance - to.distance;
                        addWall(to);
                        addWall(wall);
                        removeWall(from);
                        addPoint(c);
                        ArrayList<WallModel> list = new ArrayList<>();
                        list.add(wall);
                        changeOpeningWall(from.name, list);
                        rebuildRooms();
                    }
                    return true;
                }
            } else {
                // Arc target with nonzero height. `to` is placed inside `from`, which is split
                // into head, `to` and tail.
                PointF l1p1 = from.startCorner.toPointF();
                PointF l2p1 = to.startCorner.toPointF();
                PointF l2p2 = to.endCorner.toPointF();

                float a1 = GeometryUtil.distance(l1p1, l2p1);
                float a2 = GeometryUtil.distance(l1p1, l2p2);
                // Makes `to.start` the endpoint nearer `from.start`, swapping the ends onto new
                // corners if needed.
                if (a1 > a2) {
                    CornerPoint c1 = new CornerPoint();
                    c1.name = CommonUtils.generateUuid();
                    c1.posX = l2p2.x;
                    c1.posY = l2p2.y;

                    CornerPoint c2 = new CornerPoint();
                    c2.name = CommonUtils.generateUuid();
                    c2.posX = l2p1.x;
                    c2.posY = l2p1.y;

                    to.startCorner = c1;
                    to.startCornerName = c1.name;
                    to.endCorner = c2;
                    to.stopCornerName = c2.name;
                    to.status = 1;
                    to.name = CommonUtils.generateUuid();
                } else {
                    // The existing corner objects are kept and only get new ids, so every other
                    // holder of them sees the new ids too.
                    to.startCorner.name = CommonUtils.generateUuid();
                    to.startCornerName = to.startCorner.name;
                    to.endCorner.name = CommonUtils.generateUuid();
                    to.stopCornerName = to.endCorner.name;

                    to.name = CommonUtils.generateUuid();
                    to.status = 1;
                }

                // The pixel distance from `from.start` to `to.start` becomes wall length units.
                // For example, 40 dp / 0.05 = 800.
                float offset = ScreenUtil.pxToDp(GeometryUtil.distance(l1p1, to.startCorner.toPointF()), MeasureApi.mContext) / 0.05F;
                WallModel head = new WallModel();
                head.name = CommonUtils.generateUuid();
                head.startCorner = from.startCorner;
                head.startCornerName = from.startCorner.name;

                head.endCorner = to.startCorner;
                head.stopCornerName = to.startCorner.name;

                head.length = from.length;
                head.height = from.height;
                head.distance = offset;
                head.status = 0;

                WallModel tail = new WallModel();
                tail.name = CommonUtils.generateUuid();
                tail.startCorner = to.endCorner;
                tail.startCornerName = to.endCorner.name;

                tail.endCorner = from.endCorner;
                tail.stopCornerName = from.endCorner.name;

                tail.length = from.length;
                tail.height = from.height;
                // The tail gets what is left, e.g. 1000 - 800 - 150 = 50.
                tail.distance = from.distance - offset - to.distance;
                tail.status = 0;

                Vector2D v1 = new Vector2D(to.endCorner.posX - to.startCorner.posX, to.endCorner.posY - to.startCorner.posY);
                Vector2D v2 = new Vector2D(to.arcControlPoint.x - to.startCorner.posX, to.arcControlPoint.y - to.startCorner.posY);
                float cross = v2.cross(v1);
                if (cross > 0) {
                    to.vector.y = -to.vector.y;
                }
                addWall(to);
                addWall(head);
                addWall(tail);
                removeWall(from);
                // Both ends of `to` are registered as corners, because head and tail attach to
                // them.
                addPoint(to.startCorner);
                addPoint(to.endCorner);

                ArrayList<WallModel> list = new ArrayList<>();
                list.add(head);
                list.add(tail);
                changeOpeningWall(from.name, list);
                rebuildRooms();

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 计算两点连线与x夹角
     */
    public float angleBetween(PointF c1, PointF c2) {

        // Returns the angle in radians in [0, 6.28), measured from +x toward +y, using 3.14 as an
        // approximation of pi.
        float deltaY = c2.y - c1.y;
        float deltaX = c2.x - c1.x;
        // Vertical and horizontal lines are handled first so atan never divides by zero.
        // Coincident points give 1.57.
        if (GeometryUtil.isNearlyEqual(c1.x, c2.x)) {
            if (deltaY >= 0)
                return 1.57F;
            else
                return 4.71F;
        } else if (GeometryUtil.isNearlyEqual(c1.y, c2.y)) {
            if (deltaX >= 0)
                return 0;
            else
                return 3.14F;
        } else {
            if (deltaX >= 0) {
                if (deltaY >= 0)
                    return (float) (Math.atan(Math.abs(deltaY / deltaX)));
                else
                    return 6.28F - (float) Math.atan(Math.abs(deltaY / deltaX));
            } else {
                // For example, from (0,0) to (-1,1) gives 3.14 - 0.785 = 2.355.
                if (deltaY >= 0)
                    return 3.14F - (float) Math.atan(Math.abs(deltaY / deltaX));
                else
                    return 3.14F + (float) Math.atan(Math.abs(deltaY / deltaX));
            }
        }
    }

    /**
     * Needs at least three points and uses points 1 and 2. The result is in degrees and turned by
     * 180, e.g. 1.57 rad gives 90 + 180 = 270.
     */
    public float arcAngle(StructureModel arcWall) {
        PointF c0 = arcWall.points.get(1);
        PointF c1 = arcWall.points.get(2);
        return (angleBetween(c0, c1) / 3.14F * 180 + 180) % 360;
    }

    public CornerPoint findDanglingPoint() {
        // Scans from the last corner down to index 1, so index 0 is never checked. Returns the
        // last type-3 corner with exactly one wall.
        for (int i = corners.size() - 1; i > 0; i--) {
            CornerPoint c = getCorners().get(i);
            if (c.type == 3) {
                List<WallModel> walls = wallsWithCorner(c.name);
                if (walls != null && walls.size() == 1) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first stored corner at the same spot. A new corner (type 1) is not added to
     * corners, so the caller must add it.
     */
    public CornerPoint getOrCreatePoint(PointF p) {
        Iterator<CornerPoint> it = corners.iterator();
        while (it.hasNext()) {
            CornerPoint c = it.next();
            if (isSamePoint(c, new CornerPoint(p.x, p.y))) {
                return c;
            }
        }
        CornerPoint c = new CornerPoint();
        c.posX = p.x;
        c.posY = p.y;
        c.name = CommonUtils.generateUuid();
        c.type = 1;
        return c;
    }

    public ArrayList<WallModel> linesAt(CornerPoint p) {
        ArrayList<WallModel> lines = new ArrayList<>();
        // Walks backwards, so the result lists the walls in reverse order. A wall object listed
        // twice appears only once.
        for (int i = walls.size() - 1; i >= 0; i--) {
            WallModel line = walls.get(i);
            if ((isSamePoint(p, line.startCorner) || isSamePoint(p, line.endCorner)) && !lines.contains(line)) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * 查找wallId等于name的开口
     */
    public ArrayList groupsByName(String name) {
        // Every opening must have a non-null wallId, or equals throws. The list is raw and holds
        // Opening objects.
        ArrayList c = new ArrayList();
        for (int i = 0; i < openings.size(); i++) {
            if (openings.get(i).wallName.equals(name)) {
                c.add(openings.get(i));
            }
        }
        return c;
    }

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
                if (GeometryUtil.isPointInPolygon(room2.points, centerPoint)) {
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
                PointF p0 = GeometryUtil.projectPointOntoLine(point, door.points.get(4), door.points.get(5));
                boolean onLine = GeometryUtil.isOnSegment(door.points.get(4), door.points.get(5), p0);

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
                    Vector2D vector2D1 = new Vector2D((door.points.get(4).x - p0.x), (door.points.get(4).y - p0.y)).normalize().scale(rl);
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

                Vector2D offset = normal.scale(rl * 2.0f);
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

                offset = normal.scale(rl * 2.0f);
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
    public void addRoomModel(Room room, boolean sizesFromPoints) {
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

        if (sizesFromPoints) {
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
            if (GeometryUtil.isOnSegment(s, e, start) && GeometryUtil.isOnSegment(s, e, end)) {
                // Radians to degrees with 3.14, then turned 180 degrees: an angle of 1.57 gives 90
                // + 180 = 270.
                angle = (angleBetween(e, s) / 3.14f * 180 + 180) % 360;
                break;
            }
        }

        return angle;
    }

    public CornerPoint findCornerAt(PointF pt) {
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

    public ArrayList<WallModel> getWallsOfCorner(CornerPoint point) {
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
    public HashMap<String, Object> detectRoom() {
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
            endPoint = GeometryUtil.projectPointOntoLine(startPoint, new PointF(lastWall.startCorner.posX, lastWall.startCorner.posY), new PointF(lastWall.endCorner.posX, lastWall.endCorner.posY));

            if (!endPoint.equals(0.0f, 0.0f)) {


                // The last wall is left out, and walls touching the start point are skipped.
                for (int i = 0; i < walls.size() - 1; i++) {
                    WallModel wall = walls.get(i);
                    PointF ws = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                    PointF we = new PointF(wall.endCorner.posX, wall.endCorner.posY);

                    if (startPoint.equals(ws) || startPoint.equals(we)) {
                        continue;
                    }
                    PointF p = GeometryUtil.segmentIntersectionPoint(startPoint, endPoint, ws, we);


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

    /**
     * Builds an eight-point opening at curPoint. "flag" is "0" when the opening is left
     * free-standing at the point, "1" when it is fitted to a nearby wall ("wall" and "openModel"
     * are set), and "2" when that wall belongs to exactly two rooms (no "openModel" is put).
     */
    public HashMap buildOpeningModel(PointF curPoint, int type) {
        float windowWidth = 50;
        float windowHeight = 22.5f;
        float windonwHig = 7.5f;
        float inwindoncube = 5;
        float openingWidth = ScreenUtil.doubleDimension(windowWidth, context);
        float openingHeight = ScreenUtil.doubleDimension(windowHeight, context);
        float cubeDepth = ScreenUtil.doubleDimension(windonwHig, context);
        float cubeDepthInner = ScreenUtil.doubleDimension(inwindoncube, context);

        HashMap resultMap = new HashMap();
        // This shifts the caller's point in place, so the caller sees the shifted coordinates
        // after the call.
        curPoint.x = curPoint.x - 120f;
        curPoint.y = curPoint.y - 80f;
        Opening openModel = new Opening(type);
        // Walls with wallType 1 skip the room lookup, so nearRoom stays empty and the
        // free-standing branch runs.
        WallModel nearWall = findWallWithinDistance(curPoint, 30f, walls, false);
        ArrayList nearRoom = new ArrayList();
        if (nearWall != null && nearWall.isArcwall != 1) {
            nearRoom = findRoomsContainingWall(nearWall);
        }
        if (nearWall == null || nearRoom == null || nearRoom.size() <= 0) {
            openModel.points.clear();
            openModel.anchorPoint = curPoint;
            // The point order here matches the wall-fitted branch: [0],[1] outer edge, [2],[3]
            // inset by cubeDepth, [4],[5] at full height, [6],[7] at height minus cubeDepthInner.
            // Consumers index points by that order.
            PointF p1 = new PointF(curPoint.x - openingWidth / 2, curPoint.y);
            openModel.points.add(p1);
            PointF p2 = new PointF(curPoint.x + openingWidth / 2, curPoint.y);
            openModel.points.add(p2);
            PointF p3 = new PointF(curPoint.x + cubeDepth - openingWidth / 2, curPoint.y);
            openModel.points.add(p3);
            PointF p4 = new PointF(curPoint.x - cubeDepth + openingWidth / 2, curPoint.y);
            openModel.points.add(p4);
            PointF p5 = new PointF(curPoint.x - openingWidth / 2, curPoint.y - openingHeight);
            openModel.points.add(p5);
            PointF p6 = new PointF(curPoint.x + openingWidth / 2, curPoint.y - openingHeight);
            openModel.points.add(p6);
            PointF p7 = new PointF(curPoint.x + cubeDepth - openingWidth / 2, curPoint.y - (openingHeight - cubeDepthInner));
            openModel.points.add(p7);
            PointF p8 = new PointF(curPoint.x - cubeDepth + openingWidth / 2, curPoint.y - (openingHeight - cubeDepthInner));
            openModel.points.add(p8);
            resultMap.put("flag", "0");
            resultMap.put("openModel", openModel);
        } else {
            PointF p11, p12, p21, p22, p31, p32, p33, p34;
            PointF[] openPoints = new PointF[8];
            PointF startWallPoint = new PointF(nearWall.startCorner.posX, nearWall.startCorner.posY);
            PointF endWallPoint = new PointF(nearWall.endCorner.posX, nearWall.endCorner.posY);

            LogUtil2.log("tempWall", "startWallPoint = " + startWallPoint.toString() + "endWallPoint = " + endWallPoint.toString());

            // (0,0) is the no-projection result. A projection landing exactly on the origin also
            // falls back to the free-standing layout.
            PointF hql = GeometryUtil.closestPointOnSegment(curPoint, startWallPoint, endWallPoint);
            boolean    isNormal=true;
            if (!hql.equals(0f, 0f)) {
                float wallLength = GeometryUtil.distance(startWallPoint, endWallPoint);
                // The opening is capped at 80% of the wall. For example, a wall of length 100
                // allows a width of at most 80.
                if (openingWidth > wallLength * 0.8) {
                    openingWidth = (float) (0.8 * wallLength);
                }
                p11 = new PointF(0f, 0f);
                p12 = new PointF(0f, 0f);
                Vector2D tempv;
                // The projection lies on the wall, so its distances to both ends add up to the
                // wall length. With the 80% cap, it cannot be within half a width of both ends, so
                // at most one of these two clamps runs.
                if (GeometryUtil.distance(startWallPoint, hql) < openingWidth / 2) {
                    float tempx = endWallPoint.x - startWallPoint.x;
                    float tempy = endWallPoint.y - startWallPoint.y;
                    tempv = new Vector2D(tempx, tempy);
                    tempv = tempv.normalize().scale(openingWidth);
                    p12 = new PointF(startWallPoint.x + tempv.x, startWallPoint.y + tempv.y);
                    p11 = startWallPoint;
                    isNormal = false;
                }
                if (GeometryUtil.distance(endWallPoint, hql) < openingWidth / 2) {
                    float tempx2 = startWallPoint.x - endWallPoint.x;
                    float tempy2 = startWallPoint.y - endWallPoint.y;
                    tempv = new Vector2D(tempx2, tempy2);
                    tempv = tempv.normalize().scale(openingWidth);
                    p11 = new PointF(endWallPoint.x + tempv.x, endWallPoint.y + tempv.y);
                    p12 = endWallPoint;
                    isNormal = false;
                }
                // When neither clamp ran, the opening is centred on the projection with half its
                // width on each side.
                if (isNormal) {

                    float tempx2 = startWallPoint.x - hql.x;
                    float tempy2 = startWallPoint.y - hql.y;
                    tempv = new Vector2D(tempx2, tempy2);
                    tempv = tempv.normalize().scale(openingWidth / 2);
                    p11 = new PointF(hql.x + tempv.x, hql.y + tempv.y);

                    tempx2 = endWallPoint.x - hql.x;
                    tempy2 = endWallPoint.y - hql.y;
                    tempv = new Vector2D(tempx2, tempy2);
                    tempv = tempv.normalize().scale(openingWidth / 2);
                    p12 = new PointF(hql.x + tempv.x, hql.y + tempv.y);
                }
                openPoints[0] = p11;
                openPoints[1] = p12;
                PointF lll2 = new PointF((p11.x + p12.x) / 2, (p11.y + p12.y) / 2);
                float ll1 = GeometryUtil.distance(lll2, startWallPoint);
                float ll2 = GeometryUtil.distance(lll2, endWallPoint);
                Vector2D v = new Vector2D(openPoints[1].x - openPoints[0].x, openPoints[1].y - openPoints[0].y);
                Vector2D v1 = v.negate(v);
                Vector2D vTemp = v1.rotate(90).normalize();
                // This is a probe point one opening height off the opening's midpoint. It is used
                // only to ask which room lies on that side.
                PointF basePoint = new PointF(lll2.x + (vTemp.x * openingHeight), lll2.y + (vTemp.y * openingHeight));
                LogUtil2.log("basePoint", basePoint.toString());
                LogUtil2.log("basePoint", basePoint.toString());
                // Only walls found in a number of rooms other than two are fitted. A wall shared
                // by two rooms yields flag "2".
                if (nearRoom.size() != 2) {
                    int normalOffset = 1;
                    // When the room found at the probe reports type "0", every perpendicular
                    // offset below flips to the other side of the wall.
                    Map roomTypeMap = findRoomContaining(basePoint, nearRoom);
                    Object roomType = roomTypeMap.get("type");
                    if ("0".equals(roomType)) {
                        normalOffset = -1;
                    }
                    float tempx = p12.x - p11.x;
                    float tempy = p12.y - p11.y;
                    Vector2D ddd = new Vector2D(tempx, tempy);
                    vTemp = v.normalize();
                    // [2] and [3] are pulled inward along the wall by cubeDepth from each end of
                    // the opening.
                    p21 = new PointF(p11.x + vTemp.x * cubeDepth, p11.y + vTemp.y * cubeDepth);
                    openPoints[2] = p21;
                    Vector2D v1Unit = v1.normalize();
                    p22 = new PointF(p12.x + v1Unit.x * cubeDepth, p12.y + v1Unit.y * cubeDepth);
                    openPoints[3] = p22;
                    vTemp = v.rotate(90 * normalOffset).normalize();
                    // [4] and [5] sit one opening height off the wall, on the side chosen by
                    // normalOffset.
                    p31 = new PointF(p11.x + vTemp.x * openingHeight, p11.y + vTemp.y * openingHeight);
                    openPoints[4] = p31;
                    vTemp = v1Unit.rotateReverse(90 * normalOffset).normalize();
                    p32 = new PointF(p12.x + vTemp.x * openingHeight, p12.y + vTemp.y * openingHeight);
                    openPoints[5] = p32;
                    vTemp = v1Unit.rotateReverse(90 * normalOffset).normalize();
                    p33 = openPoints[2];
                    p34 = openPoints[3];
                    Vector2D hxxx = new Vector2D(p34.x - p33.x, p34.y - p33.y);
                    Vector2D hxxx1 = hxxx.negate(hxxx);
                    Vector2D vTemp1 = hxxx.rotate(90 * normalOffset).normalize();
                    // [6] and [7] sit slightly lower than [4],[5]. With the unscaled constants,
                    // that is 22.5 - 5 = 17.5 instead of 22.5.
                    p33 = new PointF(p33.x + vTemp1.x * (openingHeight - cubeDepthInner), p33.y + vTemp1.y * (openingHeight - cubeDepthInner));
                    openPoints[6] = p33;
                    vTemp = hxxx1.rotateReverse(90 * normalOffset).normalize();
                    p34 = new PointF(p34.x + vTemp.x * (openingHeight - cubeDepthInner), p34.y + vTemp.y * (openingHeight - cubeDepthInner));
                    openPoints[7] = p34;
                    // The corner markers go on the longer free stretch of wall beside the opening,
                    // offset by a fifth of the opening height.
                    if (ll1 > ll2) {
                        vTemp = v1Unit.rotateReverse(90 * normalOffset).normalize();
                        openModel.asymptotePoint1 = new PointF(p12.x + vTemp.x * openingHeight/5, p12.y + vTemp.y * openingHeight/5);
                        openModel.asymptotePoint2 = new PointF(endWallPoint.x + vTemp.x * openingHeight/5, endWallPoint.y + vTemp.y * openingHeight/5);
                        // Equal corners mean the opening is flush with that wall end and the
                        // stretch has no length, so the other side is used.
                        if(openModel.asymptotePoint1.equals(openModel.asymptotePoint2)){
                            vTemp = v.rotate(90 * normalOffset).normalize();
                            openModel.asymptotePoint1 = new PointF(p11.x + vTemp.x * openingHeight/5, p11.y + vTemp.y * openingHeight/5);
                            openModel.asymptotePoint2 = new PointF(startWallPoint.x + vTemp.x * openingHeight/5, startWallPoint.y + vTemp.y * openingHeight/5);
                        }
                    } else {
                        vTemp = v1Unit.rotateReverse(90 * normalOffset).normalize();
                        openModel.asymptotePoint1 = new PointF(p11.x + vTemp.x * openingHeight/5, p11.y + vTemp.y * openingHeight/5);
                        openModel.asymptotePoint2 = new PointF(startWallPoint.x + vTemp.x * openingHeight/5, startWallPoint.y + vTemp.y * openingHeight/5);
                        if(openModel.asymptotePoint1.equals(openModel.asymptotePoint2)){
                            vTemp = v.rotate(90 * normalOffset).normalize();
                            openModel.asymptotePoint1 = new PointF(p12.x + vTemp.x * openingHeight/5, p12.y + vTemp.y * openingHeight/5);
                            openModel.asymptotePoint2 = new PointF(endWallPoint.x + vTemp.x * openingHeight/5, endWallPoint.y + vTemp.y * openingHeight/5);
                        }
                    }

                    PointF startCorner = new PointF(openModel.asymptotePoint1.x, openModel.asymptotePoint1.y);
                    PointF endCorner = new PointF(openModel.asymptotePoint2.x, openModel.asymptotePoint2.y);
                    // The probe runs 1.2 times the corner-to-corner distance, so a wall that
                    // starts exactly at corner2 is still crossed.
                    Vector2D vxxx = new Vector2D(endCorner.x - startCorner.x, endCorner.y - startCorner.y);
                    vxxx = vxxx.scale(1.2f);
                    PointF rayEnd = new PointF(startCorner.x + vxxx.x, startCorner.y + vxxx.y);
                    PointF cp = new PointF(0f, 0f);
                    WallModel newLine1 = new WallModel();
                    // first wall crossed by the segment through the two corners
                    for (WallModel lll : walls) {
                        PointF ppp = new PointF(lll.startCorner.posX, lll.startCorner.posY);
                        PointF qqq = new PointF(lll.endCorner.posX, lll.endCorner.posY);
                        cp = GeometryUtil.segmentIntersectionPoint(ppp, qqq, startCorner, rayEnd);
                        // The first wall hit in list order wins, so the order of walls decides
                        // targetWall when several are crossed.
                        if (!cp.equals(0f, 0f)) {
                            newLine1 = lll;
                            break;
                        }
                    }
                    // Neither wall was crossed, so a second probe is built from the opening
                    // endpoint nearer startCorner and cast the same way.
                    if (cp.equals(0f, 0f)) {
                        PointF gg1, gg2;
                        if (GeometryUtil.distance(openPoints[0], startCorner) > GeometryUtil.distance(openPoints[1], startCorner)) {
                            tempx = startCorner.x - openPoints[1].x;
                            tempy = startCorner.y - openPoints[1].y;
                            vxxx = new Vector2D(tempx, tempy);
                            vxxx = vxxx.negate(vxxx);
                            gg1 = new PointF(openPoints[1].x + vxxx.x, openPoints[1].y + vxxx.y);
                            vxxx = vxxx.scale(2f);
                            gg2 = new PointF(endCorner.x + vxxx.x, endCorner.y + vxxx.y);
                        } else {
                            tempx = startCorner.x - openPoints[0].x;
                            tempy = startCorner.y - openPoints[0].y;
                            vxxx = new Vector2D(tempx, tempy);
                            vxxx = vxxx.negate(vxxx);
                            gg1 = new PointF(openPoints[0].x + vxxx.x, openPoints[0].y + vxxx.y);
                            vxxx = vxxx.scale(2f);
                            gg2 = new PointF(endCorner.x + vxxx.x, endCorner.y + vxxx.y);
                        }
                        vxxx = new Vector2D(gg2.x - gg1.x, gg2.y - gg1.y);
                        vxxx = vxxx.scale(1.2f);
                        PointF gg3 = new PointF(gg1.x + vxxx.x, gg1.y + vxxx.y);
                        for (WallModel lll : walls) {
                            PointF ppp = new PointF(lll.startCorner.posX, lll.startCorner.posY);
                            PointF qqq = new PointF(lll.endCorner.posX, lll.endCorner.posY);
                            cp = GeometryUtil.segmentIntersectionPoint(ppp, qqq, gg1, gg3);
                            if (!cp.equals(0f, 0f)) {
                                newLine1 = lll;
                                break;
                            }
                        }
                    }
                    // If neither probe hits, targetWall is a fresh, unconnected WallModel.
                    openModel.scaleReferWall = newLine1;

                    for (int i = 0; i < 8; i++) {
                        openModel.points.add(openPoints[i]);
                    }
                    openModel.wallName = nearWall.name;
                    openModel.name = CommonUtils.generateUuid();
                    // The anchor is the midpoint of [0] and [3].
                    openModel.anchorPoint = new PointF((openPoints[0].x + openPoints[3].x) / 2, (openPoints[0].y + openPoints[3].y) / 2);
                    resultMap.put("flag", "1");
                    resultMap.put("wall", nearWall);
                    resultMap.put("openModel", openModel);
                } else {
                    resultMap.put("flag", "2");
                }
            } else {
                // The projection failed, so the free-standing layout from the first branch is
                // reused unchanged.
                openModel.points.clear();
                openModel.anchorPoint = curPoint;
                PointF p111 = new PointF(curPoint.x - openingWidth / 2, curPoint.y);
                openModel.points.add(p111);
                PointF p222 = new PointF(curPoint.x + openingWidth / 2, curPoint.y);
                openModel.points.add(p222);
                PointF p333 = new PointF(curPoint.x + cubeDepth - openingWidth / 2, curPoint.y);
                openModel.points.add(p333);
                PointF p444 = new PointF(curPoint.x - cubeDepth + openingWidth / 2, curPoint.y);
                openModel.points.add(p444);
                PointF p555 = new PointF(curPoint.x - openingWidth / 2, curPoint.y - openingHeight);
                openModel.points.add(p555);
                PointF p666 = new PointF(curPoint.x + openingWidth / 2, curPoint.y - openingHeight);
                openModel.points.add(p666);
                PointF p777 = new PointF(curPoint.x + cubeDepth - openingWidth / 2, curPoint.y - (openingHeight - cubeDepthInner));
                openModel.points.add(p777);
                PointF p888 = new PointF(curPoint.x - cubeDepth + openingWidth / 2, curPoint.y - (openingHeight - cubeDepthInner));
                openModel.points.add(p888);
                resultMap.put("flag", "0");
                resultMap.put("openModel", openModel);
            }
        }
        return resultMap;
    }

    /**
     * 合并墙体
     */
    public void mergeWallSegment(Room curRoom) {
        // Nothing happens without a room or its wall list. Without points, normals are not
        // recomputed either.
        if(curRoom == null || curRoom.realityWalls == null){
            return;
        }
        if(curRoom.points != null){
            int size = curRoom.realityWalls.size();
            int position = -1;
            WallModel curWall = null;
            // Only the first wall with mergeFlag 1 is merged per call.
            for (int j = 0; j < size; j++) {
                curWall = curRoom.realityWalls.get(j);
                if (curWall.mergeFlag == 1) {
                    position = j;
                    break;
                }
            }

            if (curWall != null && position != -1) {
                // Neighbours wrap around the ring. For example, with size 4 and position 0, upLine
                // is index 3 and downLine is index 1.
                WallModel upLine = curRoom.realityWalls.get(((position - 1) + size) % size);
                WallModel downLine = curRoom.realityWalls.get(((position + 1) + size) % size);
                boolean isIntersect = GeometryUtil.areCoincident(upLine.startCorner.toPointF(), upLine.endCorner.toPointF(),
                        curWall.startCorner.toPointF(), curWall.endCorner.toPointF());
                boolean isDownintersect = GeometryUtil.areCoincident(downLine.startCorner.toPointF(), downLine.endCorner.toPointF(),
                        curWall.startCorner.toPointF(), curWall.endCorner.toPointF());
                // This relies on realityWalls[j] spanning points[j] to points[j+1], with the
                // indices wrapping.
                if (isIntersect && isDownintersect) {
                    WallModel newLine = new WallModel();
                    newLine.name = CommonUtils.generateUuid();
                    newLine.length = curWall.length;
                    newLine.height = curWall.height;
                    // The merged distance is the sum of the three recorded distances, not a
                    // remeasured one.
                    newLine.distance = (curWall.distance + upLine.distance + downLine.distance);
                    newLine.startCorner = getOrCreatePoint(curRoom.points.get(((position - 1) + size) % size));
                    newLine.startCornerName = newLine.startCorner.name;
                    newLine.endCorner = getOrCreatePoint(curRoom.points.get(((position + 2) + size) % size));
                    newLine.stopCornerName = newLine.endCorner.name;
                    getWalls().add(newLine);
                    this.getWalls().remove(curWall);
                    this.getWalls().remove(upLine);
                    this.getWalls().remove(downLine);
                    this.getCorners().remove(curWall.startCorner);
                    this.getCorners().remove(curWall.endCorner);
                    PointF oldPoint = curRoom.points.get(position);
                    PointF oldPoint2 = curRoom.points.get(((position + 1) + size) % size);
                    curRoom.points.remove(oldPoint);
                    curRoom.points.remove(oldPoint2);
                    // The new wall is set before the removals so that the indices computed from
                    // position still point at the old entries. The two old walls are then removed
                    // by object.
                    curRoom.realityWalls.set(((position - 1) + size) % size, newLine);
                    WallModel oldWall = curRoom.realityWalls.get(position);
                    WallModel oldWall2 = curRoom.realityWalls.get(((position + 1) + size) % size);
                    curRoom.realityWalls.remove(oldWall);
                    curRoom.realityWalls.remove(oldWall2);
                } else if (isIntersect) {
                    WallModel newLine = new WallModel();
                    newLine.name = CommonUtils.generateUuid();
                    newLine.length = curWall.length;
                    newLine.height = curWall.height;
                    newLine.startCorner = getOrCreatePoint(curRoom.points.get(((position - 1) + size) % size));
                    newLine.startCornerName = newLine.startCorner.name;
                    newLine.endCorner = getOrCreatePoint(curRoom.points.get(((position + 1) + size) % size));
                    newLine.stopCornerName = newLine.endCorner.name;
                    // The recorded sum is kept unless the remeasured distance differs by 10 or more.
                    // For example, a sum of 350 with a remeasure of 355 keeps 350, while a
                    // remeasure of 380 gives 380.
                    float cc = GeometryUtil.distance(newLine.startCorner.toPointF(), newLine.endCorner.toPointF()) * 10f;
                    float bc = (curWall.distance + upLine.distance);
                    if (Math.abs(cc - bc) < 10f) {
                        newLine.distance = bc;
                    } else {
                        newLine.distance = cc;
                    }
                    getWalls().add(newLine);
                    this.getWalls().remove(curWall);
                    this.getWalls().remove(upLine);
                    CornerPoint oldPoint = getOrCreatePoint(curRoom.points.get(position));
                    this.getCorners().remove(oldPoint);
                    // An int argument removes by index here, not by object.
                    curRoom.points.remove(position);
                    curRoom.realityWalls.set(position, newLine);
                    // The new wall is placed at position first. Removing the upLine index
                    // afterwards shifts it down by one, except when position is 0.
                    curRoom.realityWalls.remove(((position - 1) + size) % size);
                } else if (isDownintersect) {
                    WallModel newLine = new WallModel();
                    newLine.name = CommonUtils.generateUuid();
                    newLine.length = curWall.length;
                    newLine.height = curWall.height;
                    newLine.startCorner = getOrCreatePoint(curRoom.points.get(((position) + size) % size));
                    newLine.startCornerName = newLine.startCorner.name;
                    newLine.endCorner = getOrCreatePoint(curRoom.points.get(((position + 2) + size) % size));
                    newLine.stopCornerName = newLine.endCorner.name;
                    float cc = GeometryUtil.distance(newLine.startCorner.toPointF(), newLine.endCorner.toPointF()) * 10f;
                    float bc = (curWall.distance + downLine.distance);
                    if (Math.abs(cc - bc) < 10f) {
                        newLine.distance = bc;
                    } else {
                        newLine.distance = cc;
                    }
                    getWalls().add(newLine);
                    this.getWalls().remove(curWall);
                    this.getWalls().remove(downLine);
                    CornerPoint oldPoint = getOrCreatePoint(curRoom.points.get(((position + 1) + size) % size));
                    this.getCorners().remove(oldPoint);
                    // At the last position this index wraps to 0, removing the room's first point.
                    curRoom.points.remove(((position + 1) + size) % size);
                    curRoom.realityWalls.set(position, newLine);
                    curRoom.realityWalls.remove(((position + 1) + size) % size);
                }
            }
            // Normals are recomputed for every wall of the room, even when nothing was merged.
            for (WallModel testLine : curRoom.realityWalls) {
                testLine.normal = wallNormal(testLine, curRoom);
            }
        }
    }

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
    public WallModel findWallByCornerName(String name) {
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
                        if (GeometryUtil.isOnSegment(new PointF(wallModel.startCorner.posX, wallModel.startCorner.posY),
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
                if (GeometryUtil.isOnSegment(new PointF(wall.startCorner.posX, wall.startCorner.posY), new PointF(wall.endCorner.posX, wall.endCorner.posY), opening.points.get(0)) && GeometryUtil.isOnSegment(new PointF(wall.startCorner.posX, wall.startCorner.posY), new PointF(wall.endCorner.posX, wall.endCorner.posY), opening.points.get(1))) {
                    list.add(opening);
                } else if (GeometryUtil.isOnSegment(new PointF(wall.startCorner.posX, wall.startCorner.posY), new PointF(wall.endCorner.posX, wall.endCorner.posY), opening.points.get(4)) && GeometryUtil.isOnSegment(new PointF(wall.startCorner.posX, wall.startCorner.posY), new PointF(wall.endCorner.posX, wall.endCorner.posY), opening.points.get(5))) {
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
                area = Float.parseFloat(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(Math.abs(((float) sum) / 20000.0f)));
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
                        area = Float.parseFloat(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(area + arcArea));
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
    public float computeRoomWallArea(Room room) {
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
                if (room.samePoints(builder.polygons.get(j))) {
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
            PointF center = pointSet.centroid();
            Room newRoom = new Room();
            newRoom.name = CommonUtils.generateUuid();
            newRoom.funcName = "房间";
            newRoom.labelX = center.x;
            newRoom.labelY = center.y;
            for (int j = 0; j < pointSet.vertices.size(); j++) {
                newRoom.points.add(pointSet.vertices.get(j));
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
            boolean z1 = GeometryUtil.isCollinearPoint(i1 == 0 ? points.get(points.size() - 1) : points.get(i1 - 1), i1 == points.size() - 1 ? points.get(0) : points.get(i1 + 1), current);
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
    public void removeUnsharedCorners(WallModel wall) {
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
     * labels, cornerItems and settings are not cleared.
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
                        && (GeometryUtil.isNear(p1, p3) || GeometryUtil.isNear(p1, p4)
                        || GeometryUtil.isNear(p2, p3) || GeometryUtil.isNear(p2, p4))) {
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
                removeWall(wm);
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
    public float computeAngle(Opening opening) {
        float dx = opening.endCorner.posX - opening.startCorner.posX;
        return (float) ((Math.atan2(opening.endCorner.posY - opening.startCorner.posY, dx) * 180.0d) / Math.PI);
    }
    
    public boolean removeRoom(Room selectedRoom){
        boolean flag = false;
        
        // Any exception returns false and leaves removals already made in place; a null
        // selectedRoom fails at the name check and removes no boxes, corners, walls or room.
        try {
            ArrayList<Opening> dWindows = new ArrayList<Opening>();
            ArrayList<Opening> dDoors = new ArrayList<Opening>();
            
            if (selectedRoom != null && selectedRoom.realityWalls != null) {
                ArrayList<Opening> groups = null;
                ArrayList<Opening> fixtureOps = null;
                for (WallModel wall : selectedRoom.realityWalls) {
                    groups = groupsByName(wall.name);
                    fixtureOps = this.findFixturesOnWall(wall);
                    
                    
                    if (groups != null && groups.size() >0) {
                        dWindows.addAll(groups);
                    }
                    if (fixtureOps.size() > 0) {
                        dDoors.addAll(fixtureOps);
                    }
                }
            }
            
            
            
            for (Opening opening2 : dWindows) {
                deleteLine(opening2);
            }
            for (Opening opening2 : dDoors) {
                // Every opening found by name is deleted, but of the fixtures on the walls only
                // those with openingType 1003 are deleted.
                if (opening2.openingType == 1003) {
                    deleteLine(opening2);
                }
            }
            //del boxes of the room
             ArrayList<StructureModel> listDel = new ArrayList<StructureModel>();
             for (StructureModel box : boxes) {
                if (selectedRoom.name.equals(box.roomName)) {
                    listDel.add(box);
                }
             }
            boxes.removeAll(listDel);
            //del corner
            if (selectedRoom.realityWalls != null) {
                for (WallModel wall : selectedRoom.realityWalls) {
                    removePointFrom(wall.startCorner,corners);
                    removePointFrom(wall.endCorner,corners);
                }
            }
            //del walls
            walls.removeAll(selectedRoom.realityWalls);
            
            //del room
            rooms.remove(selectedRoom);
            
            // When the last wall is gone, leftover corners are dropped as well.
            if (walls.size() == 0) {
                corners.clear();
            }
            flag = true;
        } catch (Exception e) {
        }

        return flag;
    }
    
    public PointF getCenter() {

        // 计算中心点
        float minX = 99999;
        float minY = 99999;
        float maxX = -99999;
        float maxY = -99999;

        for (int i = 0; i < corners.size(); i++) {

            CornerPoint corner = corners.get(i);
            
            // Corners with a coordinate of 1 or less are ignored. If none remain, the sentinels
            // cancel and the center is (0,0); corners (10,20) and (50,80) give (30,50).
            if (corner.posX <= 1 || corner.posY <= 1) {
                continue;
            }
            
            if (corner.posX < minX) {
                minX = corner.posX;
            }

            if (corner.posX > maxX) {
                maxX = corner.posX;
            }

            if (corner.posY < minY) {
                minY = corner.posY;
            }

            if (corner.posY > maxY) {
                maxY = corner.posY;
            }
        }
        
        return new PointF((minX + maxX) / 2, (maxY + minY) / 2);
    }

    /**
     * 计算适应屏幕大小的缩放率，确保图封闭在指定大小内
     * Compute the scale rate to make the floor-plan fit within the given size
     * 
     * @return 缩放的比率
     */
    public float computeFitScale() {
        // 默认缩放率1.0
        // Default Scale factor is 1.0
        float scale = 1.0f;
        
        try {
            WindowManager wm = (WindowManager) MeasureApi.mContext.getSystemService(Context.WINDOW_SERVICE);
                    
            // Usable area is the display less 100 px across and 550 px down, e.g. 1080x1920 gives
            // 980x1370.
            int viewWidth = wm.getDefaultDisplay().getWidth() - 100;
            int viewHeight = wm.getDefaultDisplay().getHeight() - 550;
            
            float[] bounds = getBoundsSize();
            float width = bounds[0];
            float height = bounds[1];
            
            float widthRatio = 1.0f;
            float heightRatio = 1.0f;
            
            // 如果当前图的长或宽大于可以显示的区域
            if (width > viewWidth || height > viewHeight) {
                //计算X和Y的缩放率，取最小的缩放比
                widthRatio = viewWidth / width;
                // A ratio of 0 or less, from a display smaller than the margins, falls back to
                // 1.0.
                if (widthRatio <= 0) {
                    widthRatio = 1.0f;
                }
                heightRatio = viewHeight / height;
                if (heightRatio <= 0) {
                    heightRatio = 1.0f;
                }
                
                if (widthRatio < heightRatio) {
                    scale = widthRatio;
                } else {
                    scale = heightRatio;
                }
            } 
        }catch (Exception e) {
        }
        return scale;
    }
    
    /**
     * 返回当前图的宽度和高度
     * Returns the width and height of the floor-plan
     *
     * @return 表示宽度和高度的浮点型数组
     *         An array of float for width and height.
     */
    public float[] getBoundsSize() {
        float maxX = -99999;
        float minX = 99999;
        float maxY = -99999;
        float minY = 99999;
        
        for (int i = 0; i < corners.size(); i++) {
            CornerPoint corner = corners.get(i);
            
            // Same filter as getCenter; with no usable corners, width and height are both -99999 -
            // 99999 = -199998.
            if (corner.posX <= 1 || corner.posY <= 1) {
                continue;
            }
            if (corner.posX < minX) {
                minX = corner.posX;
            }
            if (corner.posX > maxX) {
                maxX = corner.posX;
            }
            if (corner.posY < minY) {
                minY = corner.posY;
            }
            if (corner.posY > maxY) {
                maxY = corner.posY;
            }
        }
        
        float width = maxX - minX;
        float height = maxY - minY;
        
        return new float[]{ width, height };
    }

    /**
     * 返回当前图的楼层参数
     * Returns the settings of the floor-plan
     *
     * @return 楼层参数
     *         An object of Settings2
     */
    public Settings2 getSettings() {
        return settings;
    }

    /**
     * Return the list of boxes of the current floor-plan
     *
     * @return The list that includes all boxes
     */
    public ArrayList<StructureModel> getLineSegments() {
        return this.boxes;
    }
    
    /**
     * Re-build the wall joints from the computed corner points.
     */
    public void rebuildWallPoints() {
        // Wall joints are rebuilt from the offset corner positions, not from the stored corners.
        List<CornerPoint> cornerPoints = computeCornerPoints();
        computeWallJoints(cornerPoints);
    }
    
    /**
     * 计算房间所有角点的坐标(x,y)
     * Compute the points of each corner of the room
     * @return 点的列表
     *         The list of the points
     */
    public List<CornerPoint> computeCornerPoints() {
        List<CornerPoint> cornerPoints = new ArrayList<CornerPoint>();
        
        for (int i = 0; i < corners.size(); i++) {
            CornerPoint corner = corners.get(i);
            String cornerName = corner.name;
            CornerPoint pointCopy = corner.copy();
            
            ArrayList<Record> records = new ArrayList<Record>();
            
            for (int j = 0; j < walls.size(); j++) {
                WallModel line = walls.get(j);
                // Offset is half of the converted 5% of the wall length, e.g. a length of 200
                // gives 10 before conversion, and half of the converted value is used.
                float offset = ScreenUtil.doubleDimension(line.length * 0.05f, context)/2;
                if (cornerName.equals(line.startCornerName)
                        || cornerName.equals(line.stopCornerName)) {
                    
                    PointF endPoint = new PointF(line.endCorner.posX, line.endCorner.posY);
                    PointF startPoint = new PointF(line.startCorner.posX, line.startCorner.posY);
                    
                    Vector2D direction = new Vector2D(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
                    direction = direction.normalize();
                    
                    BoxModel extend1 = GeometryUtil.offsetLine(offset, startPoint, endPoint, 0);
                    BoxModel extend2 = GeometryUtil.offsetLine(offset, startPoint, endPoint, 1);
                    
                    // 房间内部和外部的偏移的点
                    //offset vertexes inside the room and outside the room
                    Record record = new Record();
                    
                    //两个偏移点的中点
                    //center point of extend1, extend2
                    PointF c1Pt = new PointF((extend1.start.x + extend1.end.x) / 2,
                            (extend1.start.y + extend1.end.y) / 2);
                    PointF c2Pt = new PointF((extend2.start.x + extend2.end.x) / 2,
                            (extend2.start.y + extend2.end.y) / 2);
                    PointF lPt = new PointF((line.startCorner.posX + line.endCorner.posX) / 2,
                            (line.startCorner.posY + line.endCorner.posY) / 2);
                    
                    Vector2D c1Direct = new Vector2D(c1Pt.x - lPt.x, c1Pt.y - lPt.y);
                    c1Direct = c1Direct.normalize();
                    
                    Vector2D c2Direct = new Vector2D(c2Pt.x - lPt.x, c2Pt.y - lPt.y);
                    c2Direct = c2Direct.normalize();
                    
                    float len = 1;
                    
                    PointF p1 = new PointF(lPt.x + (c1Direct.x * len), lPt.y + (c1Direct.y * len));
                    PointF p2 = new PointF(lPt.x + (c2Direct.x * len), lPt.y + (c2Direct.y * len));
                    
                    // A point 1 unit from the wall midpoint toward each offset line is tested, and
                    // the outside offset line becomes thirdExtent; if neither side is outside, the
                    // wall line itself is used.
                    if(isOutsideRoom(p1,line)){
                        //外侧
                        record.thirdExtent = extend1;
                    }else if(isOutsideRoom(p2,line)){
                        record.thirdExtent = extend2;
                    }else{
                        record.thirdExtent = new BoxModel(startPoint, endPoint);
                    }
                    
                    record.wall = line;
                    record.position = direction;
                    
                    records.add(record);
                }
            }
            
            int recordsSize = records.size();
            
            // A corner with one wall is a free line end and keeps its position; a corner with no
            // walls skips the loop below and is also added unchanged.
            if (recordsSize == 1) {
                
                //直线末端只有一根线段
                cornerPoints.add(pointCopy);
                
            } else {
                int nextIndex;
                for (int p = 0; p < recordsSize; p++) {
                    nextIndex = (p + 1) % recordsSize;
                    if (p != nextIndex) {
                        
                        Record record = records.get(p);
                        Record nextRecord = records.get(nextIndex);
                        
                        BoxModel extend1 = record.thirdExtent;
                        BoxModel extend2 = nextRecord.thirdExtent;
                        
                        //计算两个偏移线型的交叉点
                        //compute crossed point of extend1, extend2
                        PointF crossPt = GeometryUtil.intersection(extend1, extend2);
                        
                        PointF tempPt = new PointF(0.0f, 0.0f);
                        PointF unknownPt = new PointF(-1.0f, -1.0f);
                        
                        // Intersection results of (0,0) or (-1,-1) count as no crossing, so a
                        // crossing that lands exactly on either point also falls back to the
                        // shared-endpoint checks.
                        if (crossPt.equals(tempPt)
                                || crossPt.equals(unknownPt)) {
                            if (GeometryUtil.isSamePoint(extend1.start, extend2.start)) {
                                tempPt = extend1.start;
                            } else if (GeometryUtil.isSamePoint(extend1.start, extend2.end)) {
                                tempPt = extend1.start;
                            } else if (GeometryUtil.isSamePoint(extend1.end, extend2.end)) {
                                tempPt = extend1.end;
                            } else if (GeometryUtil.isSamePoint(extend1.end, extend2.start)) {
                                tempPt = extend1.end;
                            } else {
                                // When the two offset lines neither cross nor share an endpoint,
                                // the next wrapped pair is tried; if none works, the corner keeps
                                // its original position.
                                continue;
                            }
                        } else {
                            tempPt = crossPt;
                        }
                        
                        //取得交叉点后,点的交点就是原始交点的偏移量
                        pointCopy.posX = tempPt.x;
                        pointCopy.posY = tempPt.y;
                        pointCopy.name = cornerName;
                        
                        // Only the first usable pair of walls sets the corner, so with three or
                        // more walls the order of walls decides the result.
                        break;
                    }
                }
                
                cornerPoints.add(pointCopy);
            }
        }
        return cornerPoints;
    }
    
    
    
    /**
     * 根据原始墙体的位置，记录每个房间所有的多边形，
     * 点和线用ArrayList保存
     * Build the polygon of each room
     * @return
     *         one HashMap per room with points, lines, insideWalls and insidePoints
     */
    public ArrayList buildRoomPolygons() {
        
        ArrayList rooms2 = new ArrayList();
        
        for (int i = 0 ; i < rooms.size(); i++) {
            ArrayList<BoxModel> allWalls = new ArrayList<BoxModel>();
            ArrayList<PointF> allPoints = new ArrayList<PointF>();
            
            Room room = rooms.get(i);
            ArrayList<WallModel> corners = findWallsForPolygon(room.points);
            
            ArrayList polygonPoints = new ArrayList();
            ArrayList polygonLines = new ArrayList();
            
            int cornerCount = corners.size();
            for (int j = 0; j < cornerCount; j++) {
                WallModel prePt = corners.get(j);
                // Indices wrap, so the last wall pairs with the first and the polygon closes; with
                // a single wall, the wall pairs with itself.
                WallModel nextPt = corners.get((j + 1) % cornerCount);
                
                BoxModel seg1 = collectWallSegment(prePt, allWalls, allPoints);
                BoxModel seg2 = collectWallSegment(nextPt, allWalls, allPoints);
                
                PointF seg1Start = new PointF(seg1.start.x, seg1.start.y);
                PointF seg1End = new PointF(seg1.end.x, seg1.end.y);
                PointF seg2Start = new PointF(seg2.start.x, seg2.start.y);
                PointF seg2End = new PointF(seg2.end.x, seg2.end.y);
                PointF cross = GeometryUtil.computeIntersection(seg1Start, seg1End, seg2Start, seg2End);
                
                // 获取线段的正方向
                ///get the positive direction of the line
                BoxModel positiveLine1, positiveLine2;
                // Line 1 is turned so that it ends at the crossing and line 2 so that it starts
                // there, so consecutive lines chain through each shared corner.
                if (GeometryUtil.isSamePoint(seg1Start, cross)) {
                    positiveLine1 = new BoxModel(seg1End, seg1Start);
                    if (!polygonPoints.contains(seg1End)) {
                        polygonPoints.add(seg1End);
                    }
                    if (!polygonPoints.contains(seg1Start)) {
                        polygonPoints.add(seg1Start);
                    }
                } else {
                    positiveLine1 = new BoxModel(seg1Start, seg1End);
                    if (!polygonPoints.contains(seg1Start)) {
                        polygonPoints.add(seg1Start);
                    }
                    if (!polygonPoints.contains(seg1End)) {
                        polygonPoints.add(seg1End);
                    }
                }
                
                if (GeometryUtil.isSamePoint(seg2Start, cross)) {
                    positiveLine2 = new BoxModel(seg2Start, seg2End);
                    if (!polygonPoints.contains(seg2End)) {
                        polygonPoints.add(seg2End);
                    }
                } else {
                    positiveLine2 = new BoxModel(seg2End, seg2Start);
                    if (!polygonPoints.contains(seg2Start)) {
                        polygonPoints.add(seg2Start);
                    }
                }
                
                if (!polygonLines.contains(positiveLine1)) {
                    polygonLines.add(positiveLine1);
                }
                if (!polygonLines.contains(positiveLine2)) {
                    polygonLines.add(positiveLine2);
                }
            }

            
            HashMap roomInfo = new HashMap();
            roomInfo.put("points", polygonPoints);
            roomInfo.put("lines", polygonLines);
            roomInfo.put("insideWalls", allWalls);
            roomInfo.put("insidePoints", allPoints);
            

            rooms2.add(roomInfo);
        }
        
        return rooms2;
    }
    
    /**
     * Get the walls of the flat view <br/>
     * @return HashMap holding the outsideWalls lines;
     *           without rooms it also holds the insideWalls lines<br/>
     */
    public HashMap getFlatView() {
        HashMap flatView = new HashMap();
        if (rooms.size() == 0) {
            
            ArrayList insideWalls = new ArrayList();
            ArrayList outsideWalls = new ArrayList();
            
            for (WallModel wallModel : walls) {
                // The end whose inner and outer points are farther apart goes to outsideWalls, the
                // other end to insideWalls; on a tie the start is inside and the end outside.
                if (GeometryUtil.distance(wallModel.innerStartPoint, wallModel.outerStartPoint) > GeometryUtil.distance(wallModel.innerEndPoint, wallModel.outerEndPoint)) {
                    insideWalls.add(new BoxModel(wallModel.innerEndPoint, wallModel.outerEndPoint));
                    outsideWalls.add(new BoxModel(wallModel.innerStartPoint, wallModel.outerStartPoint));
                } else {
                    insideWalls.add(new BoxModel(wallModel.innerStartPoint, wallModel.outerStartPoint));
                    outsideWalls.add(new BoxModel(wallModel.innerEndPoint, wallModel.outerEndPoint));
                }
            }
            
            flatView.put("insideWalls", insideWalls);
            flatView.put("outsideWalls", outsideWalls);
        }else{
            // This local list shadows the rooms field.
            ArrayList rooms = this.buildRoomPolygons();
            flatView = getOutsideWalls(rooms);
            LogUtil2.logDebug("caluFlatView", ((ArrayList)flatView.get("outsideWalls")).size()+"");
        }
        
        return flatView;
    }
    
    public ArrayList<TextLabel> getLabels() {
        return markers;
    }

    /**
     * 根据墙体的名字重新连接墙体。<br/>
     * rerelate walls by name
     */
    public void relinkWalls() {
        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            for (int j = 0; j < room.walls.size(); j++) {
                WallModel wall = room.walls.get(j);
                for (int k = 0; k < walls.size(); k++) {
                    WallModel wallTmp = walls.get(k);
                    // Only the first wall with a matching name is used; it replaces the entry at
                    // the same index in realityWalls, and a failed set for one wall is skipped
                    // silently.
                    if (wall.name.equals(wallTmp.name)) {
                        try {
                            room.realityWalls.set(j, wallTmp);
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            }
        }
    }
    public String toAreasJson() {
        Gson json = new Gson();
        ArrayList<HouseArea> areas = new ArrayList<HouseArea>();
        HouseArea totalAreas = getTotalArea();
        ArrayList<HouseArea> roomAreas = getRoomAreas();
        // The total always comes first in the JSON array, followed by one entry per room.
        areas.add(totalAreas);
        if(roomAreas!=null&&roomAreas.size()>0)
            areas.addAll(roomAreas);
        return json.toJson(areas);
    }

    public HouseArea getTotalArea() {
        HouseArea totalArea = new HouseArea();
        float groundArea = 0.f;
        float toparea = 0.f;
        float groundPerim = 0.f;
        float topPerim = 0.f;
        ArrayList<Room> rooms = getRooms();
        for (Room room:rooms) {
            groundArea = groundArea + computeRoomArea(room);
            toparea = toparea + computeRoomWallArea(room);
            groundPerim = groundPerim + computeRoomNetLength(room);
            topPerim = topPerim + computeRoomGrossLength(room);
        }
        // Totals are summed unrounded and then rounded to at most two decimals, e.g. 12.3456
        // becomes 12.35, so the sum of rounded room values can differ from the total by a few
        // hundredths.
        DecimalFormat df=new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        float area = Float.parseFloat(df.format(Math.abs(groundArea)));
        float area2 = Float.parseFloat(df.format(Math.abs(toparea)));
        float wallLen = Float.parseFloat(df.format(Math.abs(groundPerim)));
        float wallLen2 = Float.parseFloat(df.format(Math.abs(topPerim)));
        totalArea.name = "总面积";
        totalArea.groundArea = area;
        totalArea.metopeArea = area2;
        totalArea.groundPerimeter = wallLen;
        totalArea.topPerimeter = wallLen2;
        return totalArea;
    }
    
    public ArrayList<HouseArea> getRoomAreas() {

        ArrayList<HouseArea> areas = null;
        
        ArrayList<Room> rooms = getRooms();
        if (rooms == null) {
            return null;
        } else {
            areas = new ArrayList<HouseArea>();
            for (int i = 0; i < rooms.size(); i++) {

                Room room = rooms.get(i);

                float groundArea = computeRoomArea(room);
                float toparea = computeRoomWallArea(room);
                float groundPerim = computeRoomNetLength(room);
                float topPerim = computeRoomGrossLength(room);
                DecimalFormat df=new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                // Each value is rounded on its own and is never negative because of Math.abs.
                float area = Float.parseFloat(df.format(Math.abs(groundArea)));
                float area2 = Float.parseFloat(df.format(Math.abs(toparea)));
                float wallLen = Float.parseFloat(df.format(Math.abs(groundPerim)));
                float wallLen2 = Float.parseFloat(df.format(Math.abs(topPerim)));
                
                
                HouseArea houseArea = new HouseArea();
                houseArea.name = room.funcName;
                houseArea.groundArea = area;
                houseArea.metopeArea = area2;
                houseArea.groundPerimeter = wallLen;
                houseArea.topPerimeter = wallLen2;
                areas.add(houseArea);

            }
        }
        return areas;
    }
}
