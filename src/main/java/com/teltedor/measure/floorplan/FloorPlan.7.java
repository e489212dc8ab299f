package com.teltedor.measure.floorplan;

import android.content.Context;
import android.graphics.RectF;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 户型房间List
 */
public class FloorPlan implements Serializable {

    /**
     * Read once when the class loads, so later changes to MeasureApi.mContext are not seen; being
     * static, it is also not serialized.
     */
    private static Context context = MeasureApi.mContext;
    public ArrayList<String> labels;
    public ArrayList<BoxModel> segments;

    private ArrayList<CornerPoint> corners;
    private ArrayList<WallModel> walls;

    private ArrayList<StructureModel> boxes;// 户型-结构类布置
    private ArrayList<Opening> openings;
    private Settings2 settings;

    private ArrayList<Room> rooms;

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
            PointF droopFoot = GeometryUtil.projectOntoLine(roomCon, WallPFDown, WallPFTop);
            // 连接hit点的线和其他线求距离
            for (WallModel line : findRoomByName(boxModel.roomName).realityWalls) {
                PointF lineP1 = new PointF(line.startCorner.posX, line.startCorner.posY);
                PointF lineP2 = new PointF(line.endCorner.posX, line.endCorner.posY);
                if (GeometryUtil.distanceToSegment(roomCon, lineP1, lineP2) >= disvalue / 2) {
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
                    float d1 = GeometryUtil.distanceToSegment(boxModel.circleCentre,temp.points.get(0),temp.points.get(1));
                    float d2 = GeometryUtil.distanceToSegment(boxModel.circleCentre,temp.points.get(1),temp.points.get(2));
                    float d3 = GeometryUtil.distanceToSegment(boxModel.circleCentre,temp.points.get(2),temp.points.get(3));
                    float d4 = GeometryUtil.distanceToSegment(boxModel.circleCentre,temp.points.get(3),temp.points.get(0));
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
                        float d1 = GeometryUtil.distanceToSegment(boxModel.circleCentre,opening.points.get(0),opening.points.get(1));
                        float d2 = GeometryUtil.distanceToSegment(boxModel.circleCentre,opening.points.get(1),opening.points.get(4));
                        float d3 = GeometryUtil.distanceToSegment(boxModel.circleCentre,opening.points.get(4),opening.points.get(5));
                        float d4 = GeometryUtil.distanceToSegment(boxModel.circleCentre,opening.points.get(5),opening.points.get(0));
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
            PointF cross = GeometryUtil.segmentIntersection(entityLineStart, entityLineEnd, lineStart,
                    lineEnd);

            // A (-1, -1) result from any wall ends the check with false at once.
            if (cross.equals(new PointF(-1, -1))) {
                return false;
            } else if (!GeometryUtil.isSameLocation(cross, new PointF(0, 0))) {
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

}
