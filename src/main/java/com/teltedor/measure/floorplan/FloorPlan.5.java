package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.util.id.IdUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FloorPlan implements Serializable {
    /**
     * Static, so the context is not part of the serialized plan state.
     */
    private static Context context = MeasureApi.mContext;
    public ArrayList<String> labels;
    private ArrayList<CornerPoint> corners;
    private ArrayList<WallModel> walls;
    private ArrayList<Room> rooms;
    private Settings2 settings;
    private ArrayList<Opening> openings;
    private ArrayList<StructureModel> boxes;
    private ArrayList<TextLabel> markers;
    public ArrayList<BoxModel> segments;

    //把房梁贴在它的参考墙上,求出房梁的4个顶点,flag: 0 不成立, 1 高度冲突, 2 成功
    private Map fitBeamOnWall(StructureModel structureModel) {
        // The result map always carries "flag": "0" when the beam cannot be placed, "1" on a
        // height or overlap conflict, "2" on success.
        HashMap<String, Object> ret = new HashMap<>();
        // Stored sizes are scaled by 0.05 and doubled into screen units, and every comparison
        // below uses these screen values.
        float oriWidth = ScreenUtil.doubleDimension(structureModel.width * 0.05F, context);
        float offset = ScreenUtil.doubleDimension(structureModel.offset * 0.05F, context);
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
                            if (GeometryUtil.isPointOnSegment(pillarPoint0, pillarPoint1, wallStart)
                                    && GeometryUtil.isPointOnSegment(pillarPoint0, pillarPoint1, wallEnd)) {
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
                Vector2D vectorPall = vector1.rotateCounterClockwise(90.0F).normalize();
                float xxx = pointCenter1.x + vectorPall.x * 3000.0F;
                float yyy = vectorPall.y * 3000.0F + pointCenter1.y;
                // Cast a 3000-unit ray perpendicular to the wall from corner 1. If it hits no room
                // wall, cast it the other way. Walls farther than 3000 are never found.
                HashMap map1 = findNearestWallHit(pointCenter1, new PointF(xxx, yyy), roomWalls);
                pillarPoints[2] = (PointF) map1.get("returnPoint");
                if (pillarPoints[2] == null) {  //没有找到点的话,朝反方向寻找
                    Vector2D vector = vector1.rotateCounterClockwise(90.0F);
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
                Vector2D vectorPall2 = vectorReverse.rotateClockwise(90.0F).normalize();
                xxx = pointCenter0.x + vectorPall2.x * 3000.0F;
                yyy = vectorPall2.y * 3000.0F + pointCenter0.y;
                HashMap map2 = findNearestWallHit(pointCenter0, new PointF(xxx, yyy), roomWalls);
                pillarPoints[3] = (PointF) map2.get("returnPoint");
                if (pillarPoints[3] == null) {  //没有找到点的话,朝反方向寻找
                    Vector2D vector = vectorReverse.rotateClockwise(90.0F);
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
                                    PointF p23 = GeometryUtil.intersection(s0, s1, pillarPoints[2], pillarPoints[3]);
                                    PointF p01 = GeometryUtil.intersection(s0, s1, pillarPoints[0], pillarPoints[1]);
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
                                if (GeometryUtil.isPointOnSegment(p1, p2, ps.get(0))) {
                                    PointF b1 = ps.get(1);
                                    PointF b2 = ps.get(0);
                                    if ((GeometryUtil.isPointOnSegment(b1, b2, structureModel.points.get(0))
                                            || GeometryUtil.isPointOnSegment(b1, b2, structureModel.points.get(1))
                                            || GeometryUtil.isPointOnSegment(b1, b2, structureModel.points.get(2))
                                            || GeometryUtil.isPointOnSegment(b1, b2, structureModel.points.get(3)))
                                            && opening.aptHeight + opening.atHeight > oriHeight) {
                                        ret.put("flag", "1");
                                        return ret;
                                    }
                                } else {
                                    PointF b1 = ps.get(5);
                                    PointF b2 = ps.get(4);
                                    if ((GeometryUtil.isPointOnSegment(b1, b2, structureModel.points.get(0))
                                            || GeometryUtil.isPointOnSegment(b1, b2, structureModel.points.get(1))
                                            || GeometryUtil.isPointOnSegment(b1, b2, structureModel.points.get(2))
                                            || GeometryUtil.isPointOnSegment(b1, b2, structureModel.points.get(3)))
                                            && opening.aptHeight + opening.atHeight > oriHeight) {
                                        ret.put("flag", "1");
                                        return ret;
                                    }
                                }
                            }
                            // This check runs for every opening type. It also requires the opening
                            // to sit on one of the three reference walls.
                            PointF p3 = new PointF(opening.startCorner.posX, opening.startCorner.posY);
                            PointF p4 = new PointF(opening.endCorner.posX, opening.endCorner.posY);
                            if ((GeometryUtil.isPointOnSegment(p3, p4, structureModel.points.get(0))
                                    || GeometryUtil.isPointOnSegment(p3, p4, structureModel.points.get(1))
                                    || GeometryUtil.isPointOnSegment(p3, p4, structureModel.points.get(2))
                                    || GeometryUtil.isPointOnSegment(p3, p4, structureModel.points.get(3)))
                                    && opening.aptHeight + opening.atHeight > oriHeight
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
        Vector2D vectorChuiZ = new Vector2D(tempDroopPoint.x - circlePoint.x, tempDroopPoint.y - circlePoint.y).normalize().rotateCounterClockwise(90.0F);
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
        PointF droopPoint = GeometryUtil.footOfPerpendicular(centrePoint,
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
        structureModel.id = IdUtil.generateId();
        ret.put("flag", "2");
        ret.put("boxModel", structureModel);
        return ret;
    }
}
