package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * FloorPlan core model class
 */
public class FloorPlan implements Serializable {

    private ArrayList<CornerPoint> corners;    // 顶点集合
    private ArrayList<WallModel> walls;        // 墙集合
    private ArrayList<Opening> openings;//门窗
    private ArrayList<Room> rooms;             // 房间集合
    public ArrayList<CornerPoint> cornerItems;

    public ArrayList<BoxModel> segments;
    public ArrayList<String> labels;
    private ArrayList<StructureModel> boxes;
    private ArrayList<TextLabel> markers;
    private static Context context = MeasureApi.mContext;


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
            if (!GeometryUtil.isPointOnSegment(wallSP, wallEP, p1)) {
                hashMap.put("flag", "0");
                return hashMap;
            }
            if (!GeometryUtil.isPointOnSegment(wallSP, wallEP, p2)) {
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
            if (!GeometryUtil.isPointOnSegment(wallSP, wallEP, p1)) {
                hashMap.put("flag", "0");
                return hashMap;
            }
            if (!GeometryUtil.isPointOnSegment(wallSP, wallEP, p2)) {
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
        ArrayList<Opening> allOpening = findOpeningsOnWall(wall.name);//把该墙下面的门窗罗列出来，依次与列表中的判断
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
                    if (GeometryUtil.isPointOnSegment(wallSP, wallEP, pointFs.get(0))) {
                        PointF tP0 = pointFs.get(0);
                        PointF tP1 = pointFs.get(1);
                        if (GeometryUtil.isPointOnSegment(OpeningStart, OpeningEnd, tP0)
                                || GeometryUtil.isPointOnSegment(OpeningStart, OpeningEnd, tP1)) {
                            hashMap.put("flag", "1");
                        } else if (GeometryUtil.isPointOnSegment(tP0, tP1, OpeningStart) || GeometryUtil.isPointOnSegment(tP0, tP1, OpeningEnd)) {
                            hashMap.put("flag", "1");
                        }
                    } else {
                        PointF tP1 = pointFs.get(5);
                        PointF tP2 = pointFs.get(4);
                        if (GeometryUtil.isPointOnSegment(OpeningStart, OpeningEnd, tP1)
                                || GeometryUtil.isPointOnSegment(OpeningStart, OpeningEnd, tP2)) {
                            hashMap.put("flag", "1");
                        } else if (GeometryUtil.isPointOnSegment(tP1, tP2, OpeningStart) || GeometryUtil.isPointOnSegment(tP1, tP2, OpeningEnd)) {
                            hashMap.put("flag", "1");
                        }
                    }
                }
                // Every existing opening is also tested by its wall-line ends, whatever its type.
                // This test only checks whether the new window's ends fall inside it.
                PointF tempPSP = tempOpening.points.get(0);
                PointF tempPEP = tempOpening.points.get(1);
                if (GeometryUtil.isPointOnSegment(tempPSP, tempPEP, OpeningStart)
                        || GeometryUtil.isPointOnSegment(tempPSP, tempPEP, OpeningEnd)) {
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
        HashMap roomResultHashMap = isPointInRoom(testPoint, rooms);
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
        HashMap intersectsBox0 = isPointInRoom(points[4], rooms);
        HashMap intersectsBox1 = isPointInRoom(points[5], rooms);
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
        ArrayList<Opening> allOpening = findOpeningsOnWall(wall.name);//把该墙下面的门窗罗列出来，依次与列表中的判断
        if (allOpening != null && allOpening.size() != 0) {
            for (int z = 0; z < allOpening.size(); z++) {

                Opening tempOpening = allOpening.get(z);

                //按门窗类型判断重叠
                if (tempOpening.openingType == 1003 || tempOpening.openingType == 1001
                        || tempOpening.openingType == 1005) {
                    // Unlike the straight window, type 1001 is also compared here by its wall-line
                    // or offset edge.
                    ArrayList<PointF> pointFs = tempOpening.points;
                    if (GeometryUtil.isPointOnSegment(wallSP, wallEP, pointFs.get(0))) {
                        PointF tP0 = pointFs.get(0);
                        PointF tP1 = pointFs.get(1);
                        if (GeometryUtil.isPointOnSegment(OpeningStart, OpeningEnd, tP0)
                                || GeometryUtil.isPointOnSegment(OpeningStart, OpeningEnd, tP1)) {
                            hashMap.put("flag", "1");
                            return hashMap;
                        } else if (GeometryUtil.isPointOnSegment(tP0, tP1, OpeningStart) || GeometryUtil.isPointOnSegment(tP0, tP1, OpeningEnd)) {
                            hashMap.put("flag", "1");
                            return hashMap;

                        }
                    } else {
                        PointF tP1 = pointFs.get(5);
                        PointF tP2 = pointFs.get(4);

                        if (GeometryUtil.isPointOnSegment(OpeningStart, OpeningEnd, tP1)
                                || GeometryUtil.isPointOnSegment(OpeningStart, OpeningEnd, tP2)) {
                            hashMap.put("flag", "1");
                            return hashMap;
                        } else if (GeometryUtil.isPointOnSegment(tP1, tP2, OpeningStart) || GeometryUtil.isPointOnSegment(tP1, tP2, OpeningEnd)) {
                            hashMap.put("flag", "1");
                            return hashMap;
                        }
                    }
                }

                PointF tempPSP = tempOpening.points.get(0);
                PointF tempPEP = tempOpening.points.get(1);
                if (GeometryUtil.isPointOnSegment(tempPSP, tempPEP, OpeningStart)
                        || GeometryUtil.isPointOnSegment(tempPSP, tempPEP, OpeningEnd)) {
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

}
