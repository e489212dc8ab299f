package com.teltedor.measure.floorplan;

import android.content.Context;
import android.text.TextUtils;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.geometry.BoxModel;
import com.teltedor.measure.geometry.GeometryUtil;
import com.teltedor.measure.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.widget.FloorPlanDrawer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        JSONArray corners2;
        JSONArray walls2;
        JSONArray openings2;
        JSONArray rooms2;
        JSONArray boxes2;
        JSONArray markers2;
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
            String settingss = jsonObject.opt("settings").toString();
            settings = new Settings2(settingss);
            // Corners must be parsed before walls, and walls before openings, rooms and boxes,
            // because those constructors resolve their references against the lists built so far.
            corners2 = jsonObject.getJSONArray("corners");
            if (corners2 != null) {
                for (int i2 = 0; i2 < corners2.length(); i2++) {
                    corners.add(new CornerPoint(corners2.get(i2).toString()));
                }
            }

            walls2 = jsonObject.getJSONArray("walls");
            if (walls2 != null) {
                for (int i2 = 0; i2 < walls2.length(); i2++) {
                    walls.add(new WallModel(walls2.get(i2).toString(), corners));
                }
            }

            openings2 = jsonObject.getJSONArray("openings");
            if (openings2 != null) {
                for (int i2 = 0; i2 < openings2.length(); i2++) {
                    openings.add(new Opening(openings2.get(i2).toString(), corners, walls));
                }
            }

            rooms2 = jsonObject.getJSONArray("rooms");
            if (rooms2 != null) {
                for (int i2 = 0; i2 < rooms2.length(); i2++) {
                    Room room = new Room(rooms2.get(i2).toString(), walls);
                    rooms.add(room);
                    room.realityWalls = findRoomWalls(room.points);
                    // A count mismatch means some room points are not wall corners; after
                    // collinear corners are removed, the walls are looked up again for the reduced
                    // point list.
                    if (room.realityWalls.size() != room.points.size()) {
                        //不在一条直线上的点 ；
                        ArrayList<PointF> points2 = removeCollinearCorners(room);
                        room.points = points2;
                        room.realityWalls = findRoomWalls(room.points);
                    }
                }
            }

            boxes2 = jsonObject.getJSONArray("boxes");
            if (boxes2 != null) {
                for (i = 0; i < boxes2.length(); i++) {
                    boxes.add(new StructureModel(boxes2.get(i).toString(), corners, walls));
                }
            }

            markers2 = jsonObject.getJSONArray("texts");
            if (markers2 != null) {
                for (i = 0; i < markers2.length(); i++) {
                    markers.add(new TextLabel(markers2.get(i).toString()));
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

        float dis = GeometryUtil.pointToLineDistance(p3, point1, point2);
        LogUtil2.logDebug("disctance", "dis is " + dis);
        // Parallel walls 0.05 to f apart are handed to classifyRelation; gaps between 0.01 and
        // 0.05 always give 0.
        if (dis > 0.05 && dis < f) {


            int value = classifyRelation(point1, point2, p3, p4);
            if (value == 2)
                return 2;
            else if (value == 1)
                return 1;

        } else if (dis <= 0.01) {
            // A (-1,-1) result from segmentIntersection on collinear segments counts as a full
            // overlap.
            if (GeometryUtil.segmentIntersection(point1, point2, p3, p4).equals(-1.0F, -1.0F)){
                //情况1：完全重合或者两条线多次相交
                return 1;
            }
        }
        return 0;
    }


    private WallModel findNearestWall(ArrayList<WallModel> otherWalls, Vector2D computeVector) {
        WallModel otherWall = null;
        // A single candidate is returned without checking its normal.
        if (otherWalls.size() == 1) {
            otherWall = otherWalls.get(0);
            return otherWall;
        } else {
            // Returns the first wall whose inward normal has a positive dot product with
            // computeVector, otherwise the first wall; an empty list throws
            // IndexOutOfBoundsException.
            for (WallModel wall : otherWalls) {
                Vector2D wallNormal = wallNormal(wall, wall.displayLabel);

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
                resultVector1 = computeVector1.reverse(computeVector1);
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
        removeWall2(item);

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

                        boolean tempBool = GeometryUtil.isPointOnSegment(wall.startCorner.toPointF(), wall.endCorner.toPointF(), checkPoint);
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
                    BoxModel extentBoxOut = GeometryUtil.offsetSegment(extentThickness, spoint, corner, 0);
                    //根据本向量得到墙体的内测延伸线
                    BoxModel extentBoxIn = GeometryUtil.offsetSegment(extentThickness, spoint, corner, 1);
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
                    BoxModel extentBoxOut = GeometryUtil.offsetSegment(extentThickness, corner, spoint, 0);
                    BoxModel extentBoxIn = GeometryUtil.offsetSegment(extentThickness, corner, spoint, 1);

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
                PointF crossPoint = GeometryUtil.lineIntersection(preBox, nextBox);
                //关于内测墙体两延长线的交点计算
                PointF crossPoint1 = GeometryUtil.lineIntersection(preBox, nextBox);
                // (0,0) and (-1,-1) are both taken as "no intersection", so a real crossing at the
                // origin also falls into the open-corner fallback.
                if (crossPoint.equals(new PointF(0F, 0F)) || crossPoint.equals(new PointF(-1F, -1F))) {
                    //如果两边的墙没有交点，即为角没有封闭死的情况
                    if (GeometryUtil.pointsCoincide(preBox.start, nextBox.start)) {
                        crossPoint1 = preBox.start;
                        crossPoint = preBox.start;
                    } else if (GeometryUtil.pointsCoincide(preBox.end, nextBox.end)) {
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
        correctPoints.add(GeometryUtil.edgeIntersection(point, endPoint, pointList.get(3), pointList.get(2)));
        // Indices follow setOpeningCorners: 2 and 3 are the half-height points, 4 and 5 the
        // full-height points.
        correctPoints.add(GeometryUtil.edgeIntersection(point, endPoint, pointList.get(4), pointList.get(2)));
        correctPoints.add(GeometryUtil.edgeIntersection(point, endPoint, pointList.get(4), pointList.get(5)));
        correctPoints.add(GeometryUtil.edgeIntersection(point, endPoint, pointList.get(3), pointList.get(5)));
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
        ArrayList<WallModel> tempWays = (ArrayList<WallModel>) wallsOfRoom(roomFlag);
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
    }}
