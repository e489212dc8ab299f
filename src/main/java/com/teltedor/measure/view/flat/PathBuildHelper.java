/*
 * Turns a FloorPlan's rooms, openings and box-like structures into outlines appended to one
 * caller-supplied android.graphics.Path, so the caller can stroke them all in a single draw. Each
 * public builder walks one list of the plan and traces each item into a scratch Path that is reset
 * for each item. It then appends that path with addPath, which copies the contours at call time,
 * so the scratch object can be reused. buildBoxPath routes each structure to diBiaoPath or zhuPath
 * by its type code, and buildRoomPath calls getCtrlPoint for curved walls. No builder clears the
 * target path, so calling them in turn layers their shapes together.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.Path;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.floorplan.StructureModel;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.Room;
import com.teltedor.measure.floorplan.WallModel;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;

import java.util.ArrayList;

public class PathBuildHelper {


    /**
     * 构建地标、柱等物体的path
     */
    public static void buildBoxPath(Path path, FloorPlan mFloorPlan, Context context) {

        // Scratch path lent to diBiaoPath for its line strokes; it is reset at the top of each
        // iteration so strokes of an earlier structure are not appended again.
        Path objectPath = new Path();
        //默认的大小
        float scale = 5.5F;
        // Diameter of the circular symbols, converted from 5.5 dp so marks keep the same physical
        // size across screen densities.
        float size = ScreenUtil.dpToPx(scale, context);

        for (int j = 0; j < mFloorPlan.getLineSegments().size(); j++) {

            objectPath.reset();
            StructureModel arc = mFloorPlan.getLineSegments().get(j);
            String mgName;
            mgName = arc.boxName;

            // Only type codes 2001 and 2002 produce geometry; a structure with any other code adds
            // nothing to the path.
            if (arc.boxesType == 2001) {
                //地标

                diBiaoPath(path, context, objectPath, size, arc, mgName);

            } else if (arc.boxesType == 2002) {//柱
                zhuPath(path, size, arc, mgName);
            }
        }

    }

    /**
     * 创建门和窗的path
     */
    public static void buildOpeningPath(Path path, FloorPlan mFloorPlan) {

        Path wpath = new Path();

        for (int i = 0; i < mFloorPlan.getFixtures().size(); i++) {

            wpath.reset();

            Opening opening = mFloorPlan.getFixtures().get(i);
            // Openings without points are skipped; for the drawn types the list must hold at least
            // six points for codes 1001, 1003 and 1005 and eight for 1002, or get throws.
            if (opening.points == null) {
                continue;
            }

            //生成门的path
            if (opening.openingType == 1001 || opening.openingType == 1003 || opening.openingType == 1005) {

                // These codes give a closed quadrilateral through points 5, 4, 0 and 1, plus a
                // separate open segment from point 2 to point 3.
                wpath.moveTo(opening.points.get(5).x, opening.points.get(5).y);
                wpath.lineTo(opening.points.get(4).x, opening.points.get(4).y);
                wpath.lineTo(opening.points.get(0).x, opening.points.get(0).y);
                wpath.lineTo(opening.points.get(1).x, opening.points.get(1).y);
                wpath.close();
                path.addPath(wpath);

                // Reset after addPath so the 2-3 segment becomes its own contour instead of
                // extending the closed shape.
                wpath.reset();

                wpath.moveTo(opening.points.get(2).x, opening.points.get(2).y);

                wpath.lineTo(opening.points.get(3).x, opening.points.get(3).y);
                path.addPath(wpath);

            } else if (opening.openingType == 1002) {
                // 窗户的路径
                wpath.moveTo(opening.points.get(0).x, opening.points.get(0).y);
                // Windows (code 1002) are two open polylines, 0-4-5-1 and 2-6-7-3; neither is
                // closed, so no edge joins point 1 back to 0 or point 3 back to 2.
                wpath.lineTo(opening.points.get(4).x, opening.points.get(4).y);
                wpath.lineTo(opening.points.get(5).x, opening.points.get(5).y);
                wpath.lineTo(opening.points.get(1).x, opening.points.get(1).y);

                path.addPath(wpath);

                wpath.reset();
                wpath.moveTo(opening.points.get(2).x, opening.points.get(2).y);
                wpath.lineTo(opening.points.get(6).x, opening.points.get(6).y);
                wpath.lineTo(opening.points.get(7).x, opening.points.get(7).y);
                wpath.lineTo(opening.points.get(3).x, opening.points.get(3).y);

                path.addPath(wpath);

            } else if (opening.openingType == 1004) {// 异形窗不生成路径
            }
        }

    }

    /**
     * 构建房间的path
     */
    public static void buildRoomPath(Path path, FloorPlan mFloorPlan) {

        Path wpath = new Path();

        PointF q;
        PointF p;

        for (int i = 0; i < mFloorPlan.getRooms().size(); i++) {

            wpath.reset();

            Room room = mFloorPlan.getRooms().get(i);

            // Points and walls are parallel lists: wall j describes the edge from point j to point
            // j+1, and the last edge wraps to point 0, so walls needs at least as many entries as
            // points.
            ArrayList<PointF> pPointList = room.points;
            int sz = pPointList.size();
            ArrayList<WallModel> pSample = room.walls;
            // An empty point list leaves wpath empty, and that empty path is still appended.
            for (int j = 0; j < sz; j++) {
                if (j == 0) {
                    wpath.moveTo(pPointList.get(j).x, pPointList.get(j).y);
                }
                // 当前边的墙体
                WallModel sr = pSample.get(j);

                // Type 1 walls become a quadratic curve bent toward arcwallAnchorPoint; every
                // other type is a straight line.
                if (sr.type == 1) // 圆弧
                {
                    q = sr.arcwallAnchorPoint;
                    // 获得控制点的坐标
                    p = getCtrlPoint(pPointList.get(j), q,
                            pPointList.get(j + 1 >= sz ? 0 : j + 1));
                    wpath.quadTo(p.x, p.y, pPointList.get(j + 1 >= sz ? 0
                            : j + 1).x, pPointList.get(j + 1 >= sz ? 0
                            : j + 1).y);

                } else {
                    // The final edge ends on point 0, so the outline returns to its start without
                    // an explicit close().
                    wpath.lineTo(pPointList.get(j + 1 >= sz ? 0 : j + 1).x,
                            pPointList.get(j + 1 >= sz ? 0 : j + 1).y);

                }

            }

            path.addPath(wpath);
        }

    }

    /**
     * 获取弧线的控制点
     */
    private static PointF getCtrlPoint(PointF p1, PointF jd, PointF p2) {
        // Algebraically the result is 2*q - middle = jd, so the control point equals the anchor
        // rounded toward zero, and the curve passes through q, halfway between the anchor and the
        // chord midpoint.
        PointF middle = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);

        PointF q = new PointF((jd.x + middle.x) / 2, (jd.y + middle.y) / 2);

        // Example: p1 (0,0), p2 (10,0), jd (5,8) give middle (5,0), q (5,4) and control (5,8); the
        // curve's midpoint height 0.25*0 + 0.5*8 + 0.25*0 = 4 lands on q.
        float x = (float) (2 * q.x - 1 / 2.0 * p1.x - 1 / 2.0 * p2.x);
        float y = (float) (2 * q.y - 1 / 2.0 * p1.y - 1 / 2.0 * p2.y);

        // The (int) casts truncate toward zero, so 5.9 becomes 5 and -5.9 becomes -5.
        return new PointF((int) x, (int) y);
    }

    /**
     * Draws type-2002 structures by mgName: two names become circles around circleCentre, three
     * become the four-point outline in arc.points with different inner marks, and any other name
     * falls back to the outline with both diagonals.
     */
    private static void zhuPath(Path path, float size, StructureModel arc, String mgName) {
        if ("圆柱".equals(mgName) || "裸管道".equals(mgName)) {
            path.addCircle(arc.circleCentre.x, arc.circleCentre.y, size / 2, Path.Direction.CCW);
            //裸管道
            if ("圆柱".equals(mgName)) {

            } else if ("裸管道".equals(mgName)) {
                // Adds a second concentric circle whose radius is 10 px less, so this name draws
                // as a ring.
                path.addCircle(arc.circleCentre.x, arc.circleCentre.y, size / 2 - 10, Path.Direction.CCW);
            }
        } else if ("方柱、风道、包管道".contains(mgName)) {
            // This branch runs when mgName occurs inside the combined text, which covers each of
            // the three names compared below.
            ArrayList<PointF> fourPoints = arc.points;
            //画四个点
            Path temp = new Path();
            temp.moveTo(fourPoints.get(0).x, fourPoints.get(0).y);
            temp.lineTo(fourPoints.get(1).x, fourPoints.get(1).y);
            temp.lineTo(fourPoints.get(2).x, fourPoints.get(2).y);
            temp.lineTo(fourPoints.get(3).x, fourPoints.get(3).y);
            // The outline is closed by a lineTo back to point 0 rather than close(); it needs at
            // least four points.
            temp.lineTo(fourPoints.get(0).x, fourPoints.get(0).y);
            path.addPath(temp);
            //对角线
            if ("方柱".equals(mgName)) {
                Path lineOne = new Path();
                lineOne.moveTo(fourPoints.get(0).x, fourPoints.get(0).y);
                lineOne.lineTo(fourPoints.get(2).x, fourPoints.get(2).y);
                path.addPath(lineOne);

                Path lineTwo = new Path();
                lineTwo.moveTo(fourPoints.get(1).x, fourPoints.get(1).y);
                lineTwo.lineTo(fourPoints.get(3).x, fourPoints.get(3).y);
                path.addPath(lineTwo);
            } else if ("风道".equals(mgName)) {
                // A diagonal from point 0 to 2 followed by the edge from 2 to 3, marking one half
                // of the box.
                Path lineOne = new Path();
                lineOne.moveTo(fourPoints.get(0).x, fourPoints.get(0).y);
                lineOne.lineTo(fourPoints.get(2).x, fourPoints.get(2).y);
                lineOne.lineTo(fourPoints.get(3).x, fourPoints.get(3).y);
                path.addPath(lineOne);
            } else if ("包管道".equals(mgName)) {
                // Circle centred on the midpoint of diagonal 0-2, with radius half the shorter of
                // sides 0-1 and 0-3 minus 2; sides of 40 and 30 give 30 / 2 - 2 = 13.
                float distance = GeometryUtil.distance(fourPoints.get(0), fourPoints.get(1));
                float distance2 = GeometryUtil.distance(fourPoints.get(0), fourPoints.get(3));
                distance = distance < distance2 ? distance : distance2;
                path.addCircle((fourPoints.get(0).x + fourPoints.get(2).x) / 2, (fourPoints.get(0).y + fourPoints.get(2).y) / 2, distance / 2 - 2,
                        Path.Direction.CCW);
            }


        } else {
            // Any other name draws the same outline and crossed diagonals as the "方柱" branch.
            ArrayList<PointF> fourPoints = arc.points;
            //画四个点
            Path temp = new Path();
            temp.moveTo(fourPoints.get(0).x, fourPoints.get(0).y);
            temp.lineTo(fourPoints.get(1).x, fourPoints.get(1).y);
            temp.lineTo(fourPoints.get(2).x, fourPoints.get(2).y);
            temp.lineTo(fourPoints.get(3).x, fourPoints.get(3).y);
            temp.lineTo(fourPoints.get(0).x, fourPoints.get(0).y);
            path.addPath(temp);

            Path lineOne = new Path();
            lineOne.moveTo(fourPoints.get(0).x, fourPoints.get(0).y);
            lineOne.lineTo(fourPoints.get(2).x, fourPoints.get(2).y);
            path.addPath(lineOne);

            Path lineTwo = new Path();
            lineTwo.moveTo(fourPoints.get(1).x, fourPoints.get(1).y);
            lineTwo.lineTo(fourPoints.get(3).x, fourPoints.get(3).y);
            path.addPath(lineTwo);
        }
    }

    /**
     * Draws type-2001 structures centred on circleCentre; objectPath arrives empty from
     * buildBoxPath and is reset between strokes inside a branch, so each addPath appends only the
     * new stroke.
     */
    private static void diBiaoPath(Path path, Context context, Path objectPath, float size, StructureModel arc, String mgName) {
        if (mgName.equals("马桶")) {
            // Horizontal diameter of the circle of diameter size.
            PointF one = new PointF(arc.circleCentre.x - size / 2, arc.circleCentre.y);
            PointF two = new PointF(arc.circleCentre.x + size / 2, arc.circleCentre.y);

            objectPath.moveTo(one.x, one.y);
            objectPath.lineTo(two.x, two.y);

            path.addPath(objectPath);
            path.addCircle(arc.circleCentre.x, arc.circleCentre.y, size / 2, Path.Direction.CCW);

        } else if ("地漏".equals(mgName)) {//地漏

            // A horizontal and a vertical diameter form a cross inside the circle.
            PointF one = new PointF(arc.circleCentre.x - size / 2, arc.circleCentre.y);
            PointF two = new PointF(arc.circleCentre.x + size / 2, arc.circleCentre.y);

            PointF three = new PointF(arc.circleCentre.x, arc.circleCentre.y - size / 2);
            PointF four = new PointF(arc.circleCentre.x, arc.circleCentre.y + size / 2);

            objectPath.moveTo(one.x, one.y);
            objectPath.lineTo(two.x, two.y);
            path.addPath(objectPath);

            objectPath.reset();
            objectPath.moveTo(three.x, three.y);
            objectPath.lineTo(four.x, four.y);

            path.addPath(objectPath);

            path.addCircle(arc.circleCentre.x, arc.circleCentre.y, size / 2, Path.Direction.CCW);

        } else if ("下水位".equals(mgName)) {
            path.addCircle(arc.circleCentre.x, arc.circleCentre.y, size / 2, Path.Direction.CCW);

        } else if ("上水位".equals(mgName)) {
            float width;
            float height;

            // A rectangle 10 dp wide and half as tall, centred on circleCentre, holds two small
            // circles.
            width = ScreenUtil.dpToPx(10.f, context);
            height = width / 2;

            PointF left_up = new PointF(arc.circleCentre.x - width / 2,
                    arc.circleCentre.y - height / 2);

            PointF right_up = new PointF(arc.circleCentre.x + width / 2,
                    arc.circleCentre.y - height / 2);

            PointF right_down = new PointF(arc.circleCentre.x + width / 2,
                    arc.circleCentre.y + height / 2);

            PointF left_down = new PointF(arc.circleCentre.x - width / 2,
                    arc.circleCentre.y + height / 2);

            float a = right_up.x - left_up.x;
            float b = right_up.y - left_up.y;

            Vector2D p1 = new Vector2D(a, b);

            float dis1 = GeometryUtil.distance(left_up, right_up);
            // A quarter of the top edge: starting a quarter in and then stepping half the edge
            // places points at 1/4 and 3/4 of the width.
            Vector2D quarter = p1.normalize().scale(dis1 / 4);

            PointF anodizedPointOne = new PointF(left_up.x + quarter.x, left_up.y + quarter.y);

            Vector2D half = quarter.scale(2);

            PointF anodizedPointTwo = new PointF(anodizedPointOne.x + half.x, anodizedPointOne.y + half.y);

            float c = left_down.x - left_up.x;
            float d = left_down.y - left_up.y;
            Vector2D p2 = new Vector2D(c, d);

            float dis2 = GeometryUtil.distance(left_up, left_down);
            // Half the height moves both points to the vertical centre line; with width 30 px and
            // centre (100,100), the corners span x 85..115 and y 92.5..107.5, and the circles sit
            // at (92.5,100) and (107.5,100) with radius 30 / 2 / 3 = 5.
            Vector2D down = p2.normalize().scale(dis2 / 2);

            PointF anodizedPointThree = new PointF(anodizedPointOne.x + down.x, anodizedPointOne.y + down.y);

            PointF anodizedPointFour = new PointF(anodizedPointTwo.x + down.x, anodizedPointTwo.y + down.y);

            path.addCircle(anodizedPointThree.x, anodizedPointThree.y, width / 2 / 3, Path.Direction.CCW);
            // Using anodizedPointThree.y gives the same value as anodizedPointFour.y, since both
            // were shifted by the same down vector from points on the top edge.
            path.addCircle(anodizedPointFour.x, anodizedPointThree.y, width / 2 / 3,
                    Path.Direction.CCW);


            Path polyPath = new Path();
            polyPath.moveTo(left_up.x, left_up.y);
            polyPath.lineTo(right_up.x, right_up.y);
            polyPath.lineTo(right_down.x, right_down.y);
            polyPath.lineTo(left_down.x, left_down.y);
            polyPath.lineTo(left_up.x, left_up.y);

            path.addPath(polyPath);
        } else if ("地插".equals(mgName)) {//地插

            //绘制一个正方形
            float len = 30.0f;

            // Side length is a fixed 30 px, not converted from dp like the other symbols.
            PointF left_up = new PointF(arc.circleCentre.x - len / 2,
                    arc.circleCentre.y - len / 2);

            PointF right_up = new PointF(arc.circleCentre.x + len / 2,
                    arc.circleCentre.y - len / 2);

            PointF right_down = new PointF(arc.circleCentre.x + len / 2,
                    arc.circleCentre.y + len / 2);

            PointF left_down = new PointF(arc.circleCentre.x - len / 2,
                    arc.circleCentre.y + len / 2);

            float a = right_down.x - left_down.x;
            float b = right_down.y - left_down.y;
            Vector2D p1 = new Vector2D(a, b);

            float dis1 = GeometryUtil.distance(left_down, right_down);
            Vector2D quarterX = p1.normalize().scale(dis1 / 4);

            // 底边的四等分点
            PointF anodizedPointOne = new PointF(left_down.x + quarterX.x, left_down.y + quarterX.y);
            PointF anodizedPointTwo = new PointF(anodizedPointOne.x + quarterX.x, anodizedPointOne.y + quarterX.y);
            PointF anodizedPointThree = new PointF(anodizedPointTwo.x + quarterX.x, anodizedPointTwo.y + quarterX.y);

            //竖直方向
            float c = left_up.x - left_down.x;
            float d = left_up.y - left_down.y;
            Vector2D p2 = new Vector2D(c, d);

            float dis2 = GeometryUtil.distance(left_down, left_up);
            // quarterY points from the bottom edge toward the top edge, one quarter of the height
            // per step (y grows downward on the canvas).
            Vector2D quarterY = p2.normalize().scale(dis2 / 4);

            // Left and right strokes at 1/4 and 3/4 of the width run from a quarter to half the
            // height; with centre (0,0) they are (-7.5,7.5)-(-7.5,0) and (7.5,7.5)-(7.5,0).
            PointF anodizedPointFour = new PointF(anodizedPointOne.x + quarterY.x, anodizedPointOne.y + quarterY.y);
            PointF anodizedPointFive = new PointF(anodizedPointFour.x + quarterY.x, anodizedPointFour.y + quarterY.y);

            PointF anodizedPointSix = new PointF(anodizedPointThree.x + quarterY.x, anodizedPointThree.y + quarterY.y);
            PointF anodizedPointSeven = new PointF(anodizedPointSix.x + quarterY.x, anodizedPointSix.y + quarterY.y);

            //中间的一条线
            Vector2D halfY = quarterY.scale(2);

            // The middle stroke sits higher, from half to three quarters of the height: (0,0) to
            // (0,-7.5) in the same example.
            PointF anodizedPointEight = new PointF(anodizedPointTwo.x + halfY.x, anodizedPointTwo.y + halfY.y);

            Vector2D step = halfY.scale(0.5F);

            PointF anodizedPointNine = new PointF(anodizedPointEight.x + step.x, anodizedPointEight.y + step.y);

            objectPath.moveTo(anodizedPointFour.x, anodizedPointFour.y);
            objectPath.lineTo(anodizedPointFive.x, anodizedPointFive.y);

            path.addPath(objectPath);

            objectPath.reset();
            objectPath.moveTo(anodizedPointEight.x, anodizedPointEight.y);
            objectPath.lineTo(anodizedPointNine.x, anodizedPointNine.y);

            path.addPath(objectPath);

            objectPath.reset();
            objectPath.moveTo(anodizedPointSix.x, anodizedPointSix.y);
            objectPath.lineTo(anodizedPointSeven.x, anodizedPointSeven.y);

            path.addPath(objectPath);

            // Cleared after the last stroke, leaving the shared scratch path empty when control
            // returns to buildBoxPath.
            objectPath.reset();

            Path polyPath = new Path();
            polyPath.moveTo(left_down.x, left_down.y);
            polyPath.lineTo(right_down.x, right_down.y);
            polyPath.lineTo(right_up.x, right_up.y);
            polyPath.lineTo(left_up.x, left_up.y);
            polyPath.lineTo(left_down.x, left_down.y);

            path.addPath(polyPath);

        } else {
            //其他的所有 只绘制一个圆形
            path.addCircle(arc.circleCentre.x, arc.circleCentre.y, size / 2, Path.Direction.CCW);
        }
    }
}
