package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.data.IdUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 户型绘制平面
 */
public class FloorPlan implements Serializable{
    /**
     * Being static, this is not serialized with the plan. It holds MeasureApi.mContext as it was
     * when the class was first loaded.
     */
    private static Context context = MeasureApi.mContext;


    private ArrayList<Opening> openings;
    private ArrayList<CornerPoint> corners;
    private ArrayList<WallModel> walls;
    private PlanSettings settings;
    private ArrayList<TextLabel> markers;
    private ArrayList<Room> rooms;

    private ArrayList<StructureModel> boxes;

    public ArrayList<BoxModel> segments;

    public ArrayList<String> labels;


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
            roomWall = (WallModel) findRoomWallSegment(room, wallModel).get("tempWall");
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
        Vector2D temVektor = doorVektor.projectOnto(doorVektor).rotate(90).normalize();//已经化为单位向量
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
        openModel.name = IdUtil.generateId();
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
                        if (GeometryUtil.pointOnSegment(points[0], points[1], orAX) || GeometryUtil.pointOnSegment(points[0], points[1], orAY) || GeometryUtil.pointOnSegment(orAX, orAY, points[0]) || GeometryUtil.pointOnSegment(orAX, orAY, points[1])) {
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
                        if (GeometryUtil.pointOnSegment(points[0], points[1], orAX) || GeometryUtil.pointOnSegment(points[0], points[1], orAY) || GeometryUtil.pointOnSegment(orAX, orAY, points[0]) || GeometryUtil.pointOnSegment(orAX, orAY, points[1])) {
                            map.put("flag", "1");

                        }
                    }
                } else {

                    ArrayList<PointF> points1 = temOpening.points;
                    // When another opening's first point lies on this wall, its wall edge (points
                    // 0 to 1) is compared. Otherwise its outer edge (points 5 to 4) is compared.
                    // That opening must hold at least six points.
                    if (GeometryUtil.pointOnSegment(startPoint, endPoint, points1.get(0))) {

                        PointF orAX = points1.get(0);
                        PointF orAY = points1.get(1);
                        if (GeometryUtil.pointOnSegment(points[0], points[1], orAX) || GeometryUtil.pointOnSegment(points[0], points[1], orAY) || GeometryUtil.pointOnSegment(orAX, orAY, points[0]) || GeometryUtil.pointOnSegment(orAX, orAY, points[1])) {

                            map.put("flag", "1");

                        }
                    } else {
                        //不在当前墙上时检测外部线段
                        PointF orAX = points1.get(5);
                        PointF orAY = points1.get(4);
                        if (GeometryUtil.pointOnSegment(points[0], points[1], orAX) || GeometryUtil.pointOnSegment(points[0], points[1], orAY) || GeometryUtil.pointOnSegment(orAX, orAY, points[0]) || GeometryUtil.pointOnSegment(orAX, orAY, points[1])) {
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
                    if ((GeometryUtil.pointOnSegment(points[0], points[1], tempboxes.get(0)) || GeometryUtil.pointOnSegment(points[0], points[1], tempboxes.get(1)) || (GeometryUtil.pointOnSegment(points[0], points[1], tempboxes.get(2)) || GeometryUtil.pointOnSegment(points[0], points[1], tempboxes.get(3))))) {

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

                        if (GeometryUtil.pointOnSegment(points[0], points[1], orAX) || GeometryUtil.pointOnSegment(points[0], points[1], orAY)
                                || GeometryUtil.pointOnSegment(orAX, orAY, points[0]) || GeometryUtil.pointOnSegment(orAX, orAY, points[1])) {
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
    private HashMap<String, Objects> findRoutePoints(PointF startPoint, PointF endPoint) {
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

}
