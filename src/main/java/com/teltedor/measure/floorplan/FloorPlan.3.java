package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable model of the whole plan: walls, corners, openings, boxes, rooms and text markers.
 * The static context is not part of the serialized state; it is taken from MeasureApi.mContext
 * when the class loads.
 */
public class FloorPlan implements Serializable {

    private static Context context = MeasureApi.mContext;
    private ArrayList<WallModel> walls;
    private ArrayList<CornerPoint> corners;
    private ArrayList<Opening> openings;    // 门窗模型
    private ArrayList<StructureModel> boxes;
    private ArrayList<Room> rooms;
    private ArrayList<TextLabel> markers;
    private Settings2 settings;

    public ArrayList<String> labels;
    public ArrayList<BoxModel> segments;

    /**
     * 计算box模型
     */
    private Map computeBoxModel(WallModel newWall, StructureModel boxModel) {
        PointF startPoint = null, endPoint = null;
        Map<String, Object> mapvalue = new HashMap<>();
        // Stored sizes are scaled by 0.05 before screen conversion. Example: length 600 becomes 30
        // before doubleDimension.
        float boxLength = ScreenUtil.doubleDimension(1.0f * (boxModel.length) * 0.05F, context);
        float boxDepth = ScreenUtil.doubleDimension(1.0f * (boxModel.depth) * 0.05F, context);
        float boxHeight = ScreenUtil.doubleDimension(1.0f * (boxModel.wallOffset) * 0.05F, context);

        // Dispatch order matters. A nonzero diameter always goes to the round-box path, even when
        // an anchor is set. Only the unanchored rectangular box reaches the size and wall checks
        // below.
        if (boxModel.diameter != 0) {
            Map computOpenBox = computeOpenBoxModel(newWall, boxModel);
            return computOpenBox;
        } else if (boxModel.anchorPoint != null && !boxModel.anchorPoint.equals(0, 0)) {
            Map tempMap = fitBoxOnWall(newWall, boxModel);
            return tempMap;
        } else if ((boxDepth < 15) || (boxLength < 15)) {
            mapvalue.put("flag", "0");
            return mapvalue;
        }
        // When the room is found, the wall is swapped for the one returned under "tempWall". Every
        // later position uses that wall.
        Room mRoom = findRoomByName(boxModel.roomName);
        if (mRoom != null) {
            Map wallFinder = findRoomWallSegment(mRoom, newWall);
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
        if (GeometryUtil.distance(boxModel.basePoint, startPoint) < GeometryUtil.distance(boxModel.basePoint, endPoint)) {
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
        sideVec = sideVec.multiply(sideVec).rotate(90).normalize();    // 单向量垂直于边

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
        Vector2D tempVector = new Vector2D(boxModel.handlePoint.x - boxModel.basePoint.x, boxModel.handlePoint.y -
                boxModel.basePoint.y);

        float sqrt = GeometryUtil.distance(position[0], boxModel.basePoint);

        tempResult = tempVector.normalize().scale(sqrt);
        boxModel.handlePoint = new PointF(tempResult.x + boxModel.basePoint.x, tempResult.y
                + boxModel.basePoint.y);


        boxModel.vertices.clear();

        boxModel.vertices.add(position[0]);
        boxModel.vertices.add(position[1]);
        boxModel.vertices.add(position[2]);
        boxModel.vertices.add(position[3]);

        // Center is the midpoint between the midpoints of edges p0-p1 and p2-p3.
        PointF upmidPoint = new PointF((boxModel.vertices.get(1).x + boxModel.vertices.get(0).x) / 2, (boxModel.vertices.get(1).y + boxModel.vertices.get(0).y) / 2);// 上中点

        PointF down = new PointF((boxModel.vertices.get(2).x + boxModel.vertices.get(3).x) / 2, (boxModel.vertices.get(2).y + boxModel.vertices.get(3).y) / 2);
        boxModel.center = new PointF((upmidPoint.x + down.x) / 2, (upmidPoint.y + down.y) / 2);


        // Length and depth are swapped only when the first edge is exactly vertical, since the
        // float comparison is exact.
        if (boxModel.vertices.get(0).x == boxModel.vertices.get(1).x) {
            float temp = boxModel.length;
            boxModel.length = boxModel.depth;
            boxModel.depth = temp;
        }

        // A fresh id is generated on every call, so recomputing an existing box changes its id.
        boxModel.id = CommonUtils.generateUuid();// 生成id
        boxModel.wall = newWall;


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
            if (openModel.type == 1004) {
                if (!boxModel.roomName.equals(openModel.roomName)) {
                    continue;
                }
            }
            if (openModel.type == 1003 || openModel.type == 1001 || openModel.type == 1005) {
                ArrayList<PointF> vertexs = openModel.vertices;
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
            if (boxModel1.type == 2001 || boxModel1.type == 2004) {
                if (GeometryUtil.containsPoint(boxModel.vertices, boxModel1.center)) {
                    mapvalue.put("flag", "1");
                    return mapvalue;
                }

                float temp = GeometryUtil.distanceToSegment(boxModel1.center, position[0], position[1]);
                float mradius = boxModel1.diameter / 2;
                // The radius uses the same 0.05 scale as the box sizes. Example: diameter 400
                // gives 10 before doubleDimension.
                float mradius1 = ScreenUtil.doubleDimension(mradius * 0.05F, context);
                float mradius2 = GeometryUtil.distanceToSegment(boxModel1.center, position[2], position[1]);
                float mradius3 = GeometryUtil.distanceToSegment(boxModel1.center, position[2], position[3]);
                float mradius4 = GeometryUtil.distanceToSegment(boxModel1.center, position[0], position[3]);

                if ((temp < mradius1
                        || mradius2 < mradius1
                        || mradius3 < mradius1
                        || mradius4 < mradius1
                )) {
                    mapvalue.put("flag", "1");
                    return mapvalue;
                }

            } else if (boxModel1.type == 2002) {
                // Type 2002 boxes are compared only when they are in the same room or have an
                // empty roomName, and only by their first edge (vertices 0-1).
                if ((boxModel.roomName.equals(boxModel1.roomName) || "".equals(boxModel1.roomName))) {
                    PointF startPoint0 = new PointF(boxModel1.vertices.get(0).x, boxModel1.vertices.get(0).y);
                    PointF endPoint0 = new PointF(boxModel1.vertices.get(1).x, boxModel1.vertices.get(1).y);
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
            float openBox_Dimens2 = ScreenUtil.doubleDimension(box.sideOffset * 0.05F, context);
            float boxHeight = ScreenUtil.doubleDimension(1.0f * (box.wallOffset) * 0.05F, context);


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
                float start_center = GeometryUtil.distance(box.basePoint, start);
                float end_center = GeometryUtil.distance(box.basePoint, end);


                Vector2D leftV1 = tempVector.scale(boxHeight + openBoxRadius / 2);

                Vector2D leftV2;
                if (start_center < end_center) {
                    ret = new PointF(start.x + leftV1.x, start.y + leftV1.y);
                    vec = leftV1.rotate(90).normalize().scale(openBoxRadius / 2);
                } else {
                    leftV2 = leftV1.multiply(leftV1);
                    ret = new PointF(end.x + leftV2.x, end.y + leftV2.y);
                    vec = leftV2.rotate(90).normalize().scale(openBoxRadius / 2);
                }


                newSlicePoint = new PointF(ret.x + vec.x, ret.y + vec.y);

                // 点不在房间内时移到墙体另一侧
                if (!(containsPoint(newSlicePoint, oldRoom))) {
                    leftV2 = vec.multiply(vec).scale(2.0f);
                    newSlicePoint = new PointF(newSlicePoint.x + leftV2.x, newSlicePoint.y + leftV2.y);
                }


                // Still outside after the shift, so the round box cannot fit on this wall.
                if (!containsPoint(newSlicePoint, oldRoom)) {
                    mapValue.put("flag", "0");
                    return mapValue;
                }

                box.center = newSlicePoint;

                // 判断参考点在哪段墙体上
                WallModel pickWall = findWallAt(box.basePoint, oldRoom.realityWalls);
                if (pickWall != null) {
                    newSlicePoint = GeometryUtil.projectPoint(newSlicePoint,
                            pickWall.startCorner.toPointF(), pickWall.endCorner.toPointF());
                    box.handlePoint = box.center;
                    box.basePoint = newSlicePoint;
                }
            } else {

                if (!(containsPoint(box.center, oldRoom))) {
                    mapValue.put("flag", "0");
                    return mapValue;
                }

                PointF drawPoint = box.anchorPoint;

                Vector2D drawVector = new Vector2D(box.center.x - drawPoint.x, box.center.y - drawPoint.y);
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

                returndata = computeFarHit(new PointF(tempPoint.x + myVector.x * length, tempPoint.y + myVector.y * length), tempPoint, findRoomByName(box.roomName).realityWalls);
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
                ret = GeometryUtil.projectPoint(tempPoint1, new PointF(box.wall.startCorner.posX, box.wall.startCorner.posY),
                        new PointF(box.wall.endCorner.posX, box.wall.endCorner.posY));
                drawPoint = tempPoint1;
                for (WallModel wallModel : oldRoom.realityWalls) {
                    PointF tempStart = new PointF(wallModel.startCorner.posX, wallModel.startCorner.posY);
                    PointF tempEnd = new PointF(wallModel.endCorner.posX, wallModel.endCorner.posY);
                    // Reject if any real wall of the room comes closer to the new center than half
                    // of openBoxRadius.
                    if (GeometryUtil.distanceToSegment(drawPoint, tempStart, tempEnd) < openBoxRadius / 2) {
                        mapValue.put("flag", "0");
                        return mapValue;
                    }
                }

                // The box is changed only after every check has passed, so a rejected anchored box
                // keeps its previous geometry.
                box.center = drawPoint;
                box.rayHitPoint = ret1;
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

}
