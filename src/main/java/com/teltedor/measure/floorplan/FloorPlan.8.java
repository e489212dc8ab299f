package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serializable plan state. The walls, rooms and openings lists are used directly by the geometry
 * methods, with no copying.
 */
public class FloorPlan implements Serializable {

    private ArrayList<WallModel> walls;

    public ArrayList<BoxModel> segments;

    public ArrayList<String> labels;

    private ArrayList<RoomModel> rooms;

    private ArrayList<Opening> openings;

    /**
     * Read once, when the class is initialised. computeOpening reads MeasureApi.mContext again at
     * call time.
     */
    private static Context context = MeasureApi.mContext;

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
        PointF p3 = GeometryUtil.projectOntoSegment(model, p1, p2);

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
                    Vector2D difference = k2f.mirror(k2f);
                    openModel.asymptotePoint1 = new PointF(k2.x + difference.x, k2.y + difference.y);
                    openModel.asymptotePoint2 = new PointF(p2.x + difference.x, p2.y + difference.y);
                }
                // The points only coincide when the box was clamped flush against that wall end.
                // Measuring from there would give a zero-length line, so the opposite end is used.
                if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {//两点重合时改用另一端
                    k2f = vecter.turn(90).normalize().scale(openHeight / 2);
                    openModel.asymptotePoint1 = new PointF(k1.x + k2f.x, k1.y + k2f.y);
                    openModel.asymptotePoint2 = new PointF(p1.x + k2f.x, p1.y + k2f.y);
                    if ("0".equals(findRoomContaining(openModel.asymptotePoint1, set).get("type"))) {//此处不存在房间则换到另一边
                        Vector2D difference = k2f.mirror(k2f);
                        openModel.asymptotePoint1 = new PointF(k1.x + difference.x, k1.y + difference.y);
                        openModel.asymptotePoint2 = new PointF(p1.x + difference.x, p1.y + difference.y);
                    }
                }
            } else {
                k2f = vecter.turn(90).normalize().scale(openHeight / 2);
                openModel.asymptotePoint1 = new PointF(k1.x + k2f.x, k1.y + k2f.y);
                openModel.asymptotePoint2 = new PointF(p1.x + k2f.x, p1.y + k2f.y);
                if ("0".equals(findRoomContaining(openModel.asymptotePoint1, set).get("type"))) {//此处不存在房间则换到另一边
                    Vector2D difference = k2f.mirror(k2f);
                    openModel.asymptotePoint1 = new PointF(k1.x + difference.x, k1.y + difference.y);
                    openModel.asymptotePoint2 = new PointF(p1.x + difference.x, p1.y + difference.y);
                }
                if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {//两点重合时改用另一端
                    k2f = vecter2.rotate(90).normalize().scale(openHeight / 2);
                    openModel.asymptotePoint1 = new PointF(k2.x + k2f.x, k2.y + k2f.y);
                    openModel.asymptotePoint2 = new PointF(p2.x + k2f.x, p2.y + k2f.y);
                    if ("0".equals(findRoomContaining(openModel.asymptotePoint1, set).get("type"))) {//此处不存在房间则换到另一边
                        Vector2D difference = k2f.mirror(k2f);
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
                find = GeometryUtil.getIntersection(winPoint1, winPoint2, openPoint1, sPoint);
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
                    ss = ss.mirror(ss);
                    openPoint1 = new PointF(box[1].x + ss.x, box[1].y + ss.y);
                    Vector2D difference = ss.scale(2);
                    openPoint2 = new PointF(openPoint2.x + difference.x, openPoint2.y + difference.y);
                } else {
                    Vector2D ss = new Vector2D(openPoint1.x - box[0].x, openPoint1.y - box[0].y);
                    ss = ss.mirror(ss);
                    openPoint1 = new PointF(box[0].x + ss.x, box[0].y + ss.y);
                    Vector2D difference = ss.scale(2);
                    openPoint2 = new PointF(openPoint2.x + difference.x, openPoint2.y + difference.y);
                }
                Vector2D pl = new Vector2D(openPoint2.x - openPoint1.x, openPoint2.y - openPoint1.y).scale(1.2f);
                PointF cc = new PointF(openPoint1.x + pl.x, openPoint1.y + pl.y);
                for (WallModel wall1 : walls) {
                    PointF l1 = new PointF(wall1.startCorner.posX, wall1.startCorner.posY);
                    PointF l2 = new PointF(wall1.endCorner.posX, wall1.endCorner.posY);//墙
                    PointF pc = GeometryUtil.getIntersection(l1, l2, openPoint1, cc);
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
            PointF model = GeometryUtil.getCrossPoint(model1, model2,
                    new PointF(wall.startCorner.posX, wall.startCorner.posY), new PointF(
                            wall.endCorner.posX, wall.endCorner.posY));
            // A (-1, -1) cross point from any wall makes the whole segment "0" at once, even if
            // later walls would have matched.
            if (model.equals(new PointF(-1, -1))) {
                return map;
            }
            // (0, 0) means that wall is not crossed, so it is not counted.
            if (!GeometryUtil.samePoint(model, new PointF(0, 0))) {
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
    
}
