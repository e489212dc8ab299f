package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.geometry.BoxModel;
import com.teltedor.measure.geometry.GeometryUtil;
import com.teltedor.measure.geometry.Vector2D;
import com.teltedor.measure.util.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FloorPlan implements Serializable {


    // 墙
    private ArrayList<WallModel> walls;
    // 洞口
    private ArrayList<Opening> openings;

    private Settings2 settings;

    private static Context context = MeasureApi.mContext;

    public ArrayList<String> labels;
    public ArrayList<BoxModel> segments;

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
            PointF magnetPoint = GeometryUtil.projectToSegment(pP, selectedWallStartP, selectedWallEndP);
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
                    v1 = v1.normalize().multiply(width);
                    p4 = selectedWallStartP;
                    p5 = new PointF(p4.x + v1.x, p4.y + v1.y);
                }
                if (GeometryUtil.distance(selectedWallEndP, magnetPoint) < width / 2) {
                    isMidPoint = false;
                    Vector2D v1 = new Vector2D(selectedWallStartP.x - selectedWallEndP.x, selectedWallStartP.y - selectedWallEndP.y);
                    v1 = v1.normalize().multiply(width);
                    p5 = selectedWallEndP;
                    p4 = new PointF(p5.x + v1.x, p5.y + v1.y);
                }

                // Otherwise p4 lies width/2 toward the start and p5 width/2 toward the end from
                // the projected point. Neither direction is zero-length here, because a projection
                // on a corner hit the branches above.
                if (isMidPoint) {
                    Vector2D v1 = new Vector2D(selectedWallStartP.x - magnetPoint.x, selectedWallStartP.y - magnetPoint.y);
                    v1 = v1.normalize().multiply(width / 2);
                    p4 = new PointF(magnetPoint.x + v1.x, magnetPoint.y + v1.y);

                    Vector2D v2 = new Vector2D(selectedWallEndP.x - magnetPoint.x, selectedWallEndP.y - magnetPoint.y);
                    v2 = v2.normalize().multiply(width / 2);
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
                        .multiply(depth / 2);
                pts[4] = new PointF(p5.x + v.x, p5.y + v.y);
                v = dirVertical.rotate(-90).normalize()
                        .multiply(depth / 2);
                pts[2] = new PointF(p5.x + v.x, p5.y + v.y);
                v = dirHorizontal.rotate(90).normalize()
                        .multiply(depth / 2);
                pts[3] = new PointF(p4.x + v.x, p4.y + v.y);
                v = dirHorizontal.rotate(-90).normalize()
                        .multiply(depth / 2);
                pts[5] = new PointF(p4.x + v.x, p4.y + v.y);

                // openModel.anchorPoint 设置为长方形的二分点
                float aX = (pts[0].x + pts[1].x) / 2;
                float aY = (pts[0].y + pts[1].y) / 2;
                PointF anchorPoint = new PointF(aX, aY);
                // The reference line runs from the rectangle corner nearer the closer wall end to
                // that end, offset by depth/2. When its first point falls in a room of type "0",
                // the offset is mirrored.
                if (GeometryUtil.distance(selectedWallStartP, anchorPoint) > GeometryUtil.distance(selectedWallEndP, anchorPoint)) {
                    Vector2D dirVertical1 = dirVertical.rotate(90).normalize().multiply(depth / 2);
                    openModel.asymptotePoint1 = new PointF(pts[1].x + dirVertical1.x, pts[1].y + dirVertical1.y);
                    openModel.asymptotePoint2 = new PointF(selectedWallEndP.x + dirVertical1.x, selectedWallEndP.y + dirVertical1.y);
                    // check asymptotePoint1&asymptotePoint2 validation
                    Object asymType1 = findRoomContaining(openModel.asymptotePoint1, selectedWallRooms).get("type");
                    if ("0".equals(asymType1)) {
                        Vector2D dirVertical2 = dirVertical1.mirror(dirVertical1);
                        openModel.asymptotePoint1 = new PointF(pts[1].x + dirVertical2.x, pts[1].y + dirVertical2.y);
                        openModel.asymptotePoint2 = new PointF(selectedWallEndP.x + dirVertical2.x, selectedWallEndP.y + dirVertical2.y);
                    }
                    // compare asymptotePoint1
                    if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {
                        Vector2D dirVertical1Revert = dirHorizontal.rotateInverse(90).normalize().multiply(depth / 2);
                        openModel.asymptotePoint1 = new PointF(pts[0].x + dirVertical1Revert.x, pts[0].y + dirVertical1Revert.y);
                        openModel.asymptotePoint2 = new PointF(selectedWallStartP.x + dirVertical1Revert.x, selectedWallStartP.y + dirVertical1Revert.y);
                        // check asymptotePoint1&asymptotePoint2 validation
                        Object asymType2 = findRoomContaining(openModel.asymptotePoint1, selectedWallRooms).get("type");
                        if ("0".equals(asymType2)) {
                            Vector2D dirVertical2 = dirVertical1Revert.mirror(dirVertical1Revert);
                            openModel.asymptotePoint1 = new PointF(pts[0].x + dirVertical2.x, pts[0].y + dirVertical2.y);
                            openModel.asymptotePoint2 = new PointF(selectedWallStartP.x + dirVertical2.x, selectedWallStartP.y + dirVertical2.y);
                        }
                    }

                } else {
                    Vector2D dirVertical1Revert = dirHorizontal.rotateInverse(90).normalize().multiply(depth / 2);
                    openModel.asymptotePoint1 = new PointF(pts[0].x + dirVertical1Revert.x, pts[0].y + dirVertical1Revert.y);
                    openModel.asymptotePoint2 = new PointF(selectedWallStartP.x + dirVertical1Revert.x, selectedWallStartP.y + dirVertical1Revert.y);
                    // check asymptotePoint1&asymptotePoint2 validation
                    Object asymType1 = findRoomContaining(openModel.asymptotePoint1, selectedWallRooms).get("type");
                    if ("0".equals(asymType1)) {
                        Vector2D dirVertical2 = dirVertical1Revert.mirror(dirVertical1Revert);
                        openModel.asymptotePoint1 = new PointF(pts[0].x + dirVertical2.x, pts[0].y + dirVertical2.y);
                        openModel.asymptotePoint2 = new PointF(selectedWallStartP.x + dirVertical2.x, selectedWallStartP.y + dirVertical2.y);
                    }
                    // compare asymptotePoint1
                    if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {
                        Vector2D dirVertical1 = dirVertical.rotate(90).normalize().multiply(depth / 2);
                        openModel.asymptotePoint1 = new PointF(pts[1].x + dirVertical1.x, pts[1].y + dirVertical1.y);
                        openModel.asymptotePoint2 = new PointF(selectedWallEndP.x + dirVertical1.x, selectedWallEndP.y + dirVertical1.y);
                        // check asymptotePoint1&asymptotePoint2 validation
                        Object asymType2 = findRoomContaining(openModel.asymptotePoint1, selectedWallRooms).get("type");
                        if ("0".equals(asymType2)) {
                            Vector2D dirVertical2 = dirVertical1.mirror(dirVertical1);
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
                dirVL = dirVL.multiply(vlExtend);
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
                    wallVLIntersection = GeometryUtil.segmentIntersection(st, en, vLP1, vLP2);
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
                        Vector2D other = differLength.mirror(differLength);
                        d1 = new PointF(pts[1].x + other.x, pts[1].y + other.y);
                        other = other.multiply(2);
                        d2 = new PointF(openModel.asymptotePoint2.x + other.x, openModel.asymptotePoint2.y + other.y);
                        Vector2D extNewVL = new Vector2D(d2.x - d1.x, d2.y - d1.y);
                        extNewVL = extNewVL.multiply(vlExtend);
                        float newVLP2x = d1.x + extNewVL.x;
                        float newVLP2y = d1.y + extNewVL.y;
                        vLP1 = d1;
                        vLP2 = new PointF(newVLP2x, newVLP2y);
                    } else {// 和上面相反
                        Vector2D differLength = new Vector2D(vLP1.x - pts[0].x, vLP1.y - pts[0].y);
                        Vector2D other = differLength.mirror(differLength);
                        d1 = new PointF(pts[0].x + other.x, pts[0].y + other.y);
                        other = other.multiply(2);
                        d2 = new PointF(openModel.asymptotePoint2.x + other.x, openModel.asymptotePoint2.y + other.y);
                        Vector2D extNewVL = new Vector2D(d2.x - d1.x, d2.y - d1.y);
                        extNewVL = extNewVL.multiply(vlExtend);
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
                        wallVLIntersection = GeometryUtil.segmentIntersection(st, en, vLP1, vLP2);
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
                Vector2D d = translate.multiply(2);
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

}
