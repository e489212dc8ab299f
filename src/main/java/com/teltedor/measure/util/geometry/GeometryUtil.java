/*
 * Static 2D helpers over PointF and BoxModel for distances, projections, line and segment
 * intersection, and point-in-polygon tests. Most comparisons use isNearlyEqual's absolute
 * tolerance of 0.1. Segment membership uses a distance-sum test with a tolerance of 1 in
 * isOnSegment or 0.01 in isOnSegmentPrecise. computeIntersection classifies a pair of lines as
 * coincident, parallel or crossing, and segmentIntersectionPoint and resolveIntersection then
 * filter its result against the segments. Several methods report "none" as the point (0, 0) rather
 * than null, so callers compare results against it.
 */
package com.teltedor.measure.util.geometry;

import com.teltedor.measure.bean.PointF;

import java.util.ArrayList;

public class GeometryUtil {
    /**
     * The squares are summed in float and only the root is taken in double.
     */
    public static float distance(PointF a, PointF b) {
        return (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
    }

    public static PointF midpoint(float x1, float y1, float x2, float y2) {
        return new PointF((x1 + x2) / 2, (y1 + y2) / 2);
    }

    /**
     * Computes the intersection of two infinite lines.
     * Returns (-1, -1) if the lines are coincident and (0, 0) if they are parallel.
     */
    public static PointF computeIntersection(PointF lp1, PointF lp2, PointF rp1, PointF rp2) {
        float lx1 = lp1.x;
        float ly1 = lp1.y;
        float lx2 = lp2.x;
        float ly2 = lp2.y;

        float rx1 = rp1.x;
        float ry1 = rp1.y;
        float rx2 = rp2.x;
        float ry2 = rp2.y;

        // Coincidence is tested first, so lines lying on top of each other report (-1, -1) even
        // though they would also pass the parallel tests that follow.
        if (areCoincident(lp1, lp2, rp1, rp2)) {
            return new PointF(-1, -1);
        } else if (isNearlyEqual(ly1, ly2) && isNearlyEqual(ry1, ry2)) {
            // both horizontal lines are parallel
            return new PointF(0, 0);
        } else if (isNearlyEqual(lx1, lx2) && isNearlyEqual(rx1, rx2)) {
            // both vertical lines are parallel
            return new PointF(0, 0);
        } else if (!isNearlyEqual(ry1, ry2) && !isNearlyEqual(rx1, rx2)
                && isNearlyEqual((lx2 - lx1) * (ry2 - ry1), (ly2 - ly1) * (rx2 - rx1))) {
            // parallel
            return new PointF(0f, 0f);
        } else {
            float resX = 0;
            float resY = 0;

            // Vertical lines are handled separately because their slope would divide by a
            // near-zero x difference; both cannot be vertical here, since that case returned (0,
            // 0) above.
            boolean leftV = isNearlyEqual(lx1, lx2);
            boolean rightV = isNearlyEqual(rx1, rx2);

            if (leftV) {
                // Example: left (2,0)-(2,5) and right (0,0)-(4,4) give x = 2 and y = 0 +
                // (0-4)/(0-4)·(2-0) = 2.
                resX = lx1;
                resY = ry1 + (ry1 - ry2) / (rx1 - rx2) * (lx1 - rx1);
            } else if (rightV) {
                resX = rx1;
                resY = ly1 + (resX - lx1) * ((ly1 - ly2) / (lx1 - lx2));
            } else {
                float mL = (ly1 - ly2) / (lx1 - lx2);
                float mR = (ry1 - ry2) / (rx1 - rx2);
                // Solves ly1 + mL(x - lx1) = ry1 + mR(x - rx1) for x; for example, left
                // (0,0)-(2,2) with mL = 1 and right (0,4)-(4,0) with mR = -1 give x = (0 - 0 + 4 -
                // 0) / 2 = 2, then y = 2.
                float xx = (mL * lx1 - mR * rx1 + ry1 - ly1) / (mL - mR);
                resX = xx;
                resY = ly1 + (resX - lx1) * mL;
            }

            return new PointF(resX, resY);
        }
    }

    /**
     * Builds a parallel copy of lp1-lp2: the direction vector is passed through normalize, then
     * rotate(90) when scene is 0 or rotateReverse(90) otherwise, then scale(distance), and the
     * result shifts lp1. The new end adds the untouched base vector, so the copy keeps the
     * original length and direction.
     */
    public static BoxModel offsetLine(float distance, PointF lp1, PointF lp2, int scene) {
        Vector2D base = new Vector2D(lp2.x - lp1.x, lp2.y - lp1.y);
        Vector2D rvec;

        if (scene == 0) {
            rvec = base.normalize().rotate(90).scale(distance);
        } else {
            rvec = base.normalize().rotateReverse(90).scale(distance);
        }

        PointF newlp1 = new PointF(lp1.x + rvec.x, lp1.y + rvec.y);
        PointF newlp2 = new PointF(newlp1.x + base.x, newlp1.y + base.y);

        return new BoxModel(newlp1, newlp2);
    }

    /**
     * Absolute and strict: values 0.05 apart pass, values 0.1 apart do not. The same cut-off is
     * applied to coordinates and to the cross products used below, whose size grows with segment
     * length.
     */
    public static boolean isNearlyEqual(float a, float b) {
        return Math.abs(a - b) < 0.1;
    }

    public static boolean isEqualWithin(float a, float b, float delta) {
        return Math.abs(a - b) < delta;
    }

    /**
     * The distances to both ends sum to the length only on the segment; the tolerance of 1 widens
     * this, so point (5,1) against (0,0)-(10,0) gives 2·√26 − 10 ≈ 0.198 and counts as on it.
     */
    public static boolean isOnSegment(PointF lp1, PointF rp1, PointF p) {
        return Math.abs(distance(lp1, p) + distance(p, rp1) - distance(lp1, rp1)) <= 1;
    }

    /**
     * Returns true for coincident lines, or for lines parallel within delta, which are the cases
     * where computeIntersection returns a sentinel. Lines crossing at a single point give false.
     * Here delta replaces 0.1 both for coordinate differences and for the cross products.
     */
    public static boolean intersectsWithTolerance(PointF lp1, PointF lp2, PointF rp1, PointF rp2, float delta) {
        if (areCoincident(lp1, lp2, rp1, rp2)) {
            return true;
        } else {
            float lx1 = lp1.x;
            float ly1 = lp1.y;
            float lx2 = lp2.x;
            float ly2 = lp2.y;

            float rx1 = rp1.x;
            float ry1 = rp1.y;
            float rx2 = rp2.x;
            float ry2 = rp2.y;
            return (isEqualWithin(ly1, ly2, delta) && isEqualWithin(ry1, ry2, delta)) // both horizontal lines are parallel
                    || (isEqualWithin(lx1, lx2, delta) && isEqualWithin(rx1, rx2, delta)) // both vertical lines are parallel
                    || (!isEqualWithin(ry1, ry2, delta) && !isEqualWithin(rx1, rx2, delta)
                    && isEqualWithin((lx2 - lx1) * (ry2 - ry1), (ly2 - ly1) * (rx2 - rx1), delta));
        }
    }

    /**
     * Walks each edge, including the closing edge from the last vertex back to the first, and
     * stops at the first edge holding the point within 0.01; an empty list gives false.
     */
    public static boolean isOnPolygonBoundary(PointF point, ArrayList<PointF> polygonvertices) {
        boolean pointOnBoundary = false;
        for (int i = 0; i < polygonvertices.size(); i++) {
            PointF line1_p0 = polygonvertices.get(i);
            PointF line1_p1 = polygonvertices.get((i + 1) % polygonvertices.size());
            if (isOnSegmentPrecise(line1_p0, line1_p1, point)) {
                pointOnBoundary = true;
                break;
            }
        }
        return pointOnBoundary;
    }

    /**
     * Casts a ray from point towards +x and counts crossed edges, where an odd count means inside.
     * Each edge covers the half-open y range [min, max), so a vertex shared by two edges is
     * counted once. Example: square (0,0),(4,0),(4,4),(0,4) with point (2,2) crosses only the edge
     * at x = 4, giving count 1, inside. An empty list gives false.
     */
    public static boolean isPointInPolygon(ArrayList<PointF> points, PointF point) {
        int size = points.size();
        int intersectCount = 0;//交点个数
        PointF p1;//多边形坐标点
        PointF p2;//邻接多边形坐标点
        float pLon;
        for (int i = 0; i < size; i++) {
            p1 = points.get(i);
            p2 = points.get((i + 1) % size);
            //取多边形任意一个边,做点的水平延长线,求解与当前边的交点个数

            if (p1.y == p2.y) // 平行于X轴
                continue;
            if (point.y < Math.min(p1.y, p2.y)) // 交点在p1p2延长线上
                continue;
            if (point.y >= Math.max(p1.y, p2.y)) // 交点在p1p2延长线上
                continue;

            // 求交点的 X 坐标
            pLon = (point.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;

            if (pLon > point.x) {// 只统计右方交点
                intersectCount++;
            }
        }

        return intersectCount % 2 == 1;
    }

    /**
     * 多边形顶点以 x, y 交替存放在数组中
     */
    public static boolean isPointInPolygon(float[] coords, PointF point) {
        // Null, empty or odd-length input and a null point give false instead of throwing.
        if (coords == null || coords.length <= 0 || coords.length % 2 != 0 || point == null) {
            return false;
        }

        // The two points are reused for every edge, with set overwriting them on each pass.
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        int length = coords.length;
        int intersectCount = 0;
        for (int i = 0; i < length; i += 2) {
            p1.set(coords[i % length], coords[(i + 1) % length]);
            // (i + 2) % length wraps the last pair back to the first, closing the polygon.
            p2.set(coords[(i + 2) % length], coords[(i + 3) % length]);

            if (p1.y == p2.y)
                continue;
            if (point.y < Math.min(p1.y, p2.y))
                continue;
            if (point.y >= Math.max(p1.y, p2.y))
                continue;

            if ((point.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x > point.x) {
                intersectCount++;
            }
        }

        return intersectCount % 2 == 1;
    }

    /**
     * Same value as distance, but takes raw coordinates and squares through Math.pow in double.
     */
    public static float euclideanDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    public static boolean isVeryNearlyEqual(float a, float b) {
        return Math.abs(a - b) < 1e-5;
    }

    /**
     * 判断两个点是否足够接近
     */
    public static boolean isNear(PointF a, PointF b) {
        // Uses a square window with inclusive bounds: points 3 apart on both axes still count,
        // although they are about 4.24 apart.
        return Math.abs(a.x - b.x) <= 3f && Math.abs(a.y - b.y) <= 3f;
    }

    /**
     * 判断一个点是否在一条线段上
     *
     * @param lp1 线段的起点
     * @param rp1 线段的终点
     * @param p   需要判断的点
     */
    public static boolean isOnSegmentPrecise(PointF lp1, PointF rp1, PointF p) {
        // 避免误差
        return Math.abs(distance(lp1, p) + distance(p, rp1) - distance(lp1, rp1)) <= 1e-2;
    }

    /**
     * Returns true only for coincident lines or lines parallel within 0.1, the cases where
     * computeIntersection returns a sentinel; two segments crossing at one point give false.
     */
    public static boolean segmentsIntersect(PointF lp1, PointF lp2, PointF rp1, PointF rp2) {
        float lx1 = lp1.x;
        float ly1 = lp1.y;
        float lx2 = lp2.x;
        float ly2 = lp2.y;

        float rx1 = rp1.x;
        float ry1 = rp1.y;
        float rx2 = rp2.x;
        float ry2 = rp2.y;

        return areCoincident(lp1, lp2, rp1, rp2) // line segments are coincident
                || (isNearlyEqual(ly1, ly2) && isNearlyEqual(ry1, ry2)) // both horizontal lines are parallel
                || (isNearlyEqual(lx1, lx2) && isNearlyEqual(rx1, rx2)) // both vertical lines are parallel
                || (!isNearlyEqual(ry1, ry2) && !isNearlyEqual(rx1, rx2)
                && isNearlyEqual((lx2 - lx1) * (ry2 - ry1), (ly2 - ly1) * (rx2 - rx1)));
    }

    /**
     * True when both ends of l2 lie on l1 within isOnSegment's tolerance of 1.
     */
    public static boolean containsSegment(BoxModel l1, BoxModel l2) {
        return bothOnSegment(l1.start, l1.end, l2.start, l2.end);
    }

    public static PointF segmentIntersection(BoxModel l1, BoxModel l2) {
        return segmentIntersectionPoint(l1.start, l1.end, l2.start, l2.end);
    }

    /**
     * Endpoints are excluded with PointF.equals, not with any tolerance used in this class.
     */
    public static boolean isStrictlyOnSegment(PointF lp1, PointF rp1, PointF p) {
        return isOnSegment(lp1, rp1, p) && !p.equals(lp1) && !p.equals(rp1);
    }

    /**
     * 判断两条线段是否相同（共线）
     */
    public static boolean areCoincident(PointF l1p1, PointF l1p2, PointF l2p1, PointF l2p2) {
        // Checks in order: both horizontal at the same y, then both vertical at the same x, then
        // the right line sloped with matching cross products and lp1 collinear with it. Any other
        // pairing, such as vertical against horizontal, is false. Example: (0,0)-(2,2) and
        // (3,3)-(5,5) pass the third test with 4 = 4, then isCollinearPoint with 15 = 15.
        float lx1 = l1p1.x;
        float ly1 = l1p1.y;
        float lx2 = l1p2.x;
        float ly2 = l1p2.y;

        float rx1 = l2p1.x;
        float ry1 = l2p1.y;
        float rx2 = l2p2.x;
        float ry2 = l2p2.y;

        if (isNearlyEqual(ly1, ly2) && isNearlyEqual(ry1, ry2)) {
            // both horizontal lines are parallel
            return isNearlyEqual(ly1, ry1);
        } else if (isNearlyEqual(lx1, lx2) && isNearlyEqual(rx1, rx2)) {
            // both vertical lines are parallel
            return isNearlyEqual(lx1, rx1);
        } else if (!isNearlyEqual(ry1, ry2) && !isNearlyEqual(rx1, rx2)
                && isNearlyEqual((lx2 - lx1) * (ry2 - ry1), (ly2 - ly1) * (rx2 - rx1))) {
            return isCollinearPoint(l1p1, l2p1, l2p2);
        } else {
            return false;
        }
    }

    public static boolean isCollinearPoint(PointF lp1, PointF rp1, PointF rp2) {
        float lx1 = lp1.x;
        float ly1 = lp1.y;
        float lx2 = rp1.x;
        float ly2 = rp1.y;

        float ry1 = lp1.y;

        float rx2 = rp2.x;
        float ry2 = rp2.y;

        // When lp1 and rp1 share an x, rp2 must share it too, unless lp1 and rp1 also share a y.
        // Otherwise the slopes lp1→rp1 and lp1→rp2 are compared by cross multiplication within 0.1.
        if (isNearlyEqual(lx1, lx2)) {
            return isNearlyEqual(ly1, ly2) || isNearlyEqual(lx1, rx2);
        } else {
            return isNearlyEqual((lx2 - lx1) * (ry2 - ry1), (rx2 - lx1) * (ly2 - ly1));
        }

    }

    /**
     * The arguments are not symmetric: only lp1-lp2 is tested as the containing segment.
     */
    public static boolean bothOnSegment(PointF lp1, PointF lp2, PointF rp1, PointF rp2) {
        return isOnSegment(lp1, lp2, rp1) && isOnSegment(lp1, lp2, rp2);
    }

    /**
     * 计算点到线段的距离
     */
    public static float distancePointToSegment(PointF point, PointF segmentstartpoint, PointF segmentendpoint) {

        float px = point.x;
        float py = point.y;

        float p1x = segmentstartpoint.x;
        float p1y = segmentstartpoint.y;

        float p2x = segmentendpoint.x;
        float p2y = segmentendpoint.y;

        // A product at or below 0 puts the foot at or before the start, which also covers a
        // zero-length segment, so the start distance is returned.
        double S1 = (px - p1x) * (p2x - p1x) + (py - p1y) * (p2y - p1y);//点乘
        if (S1 <= 0) {
            return (float) Math.sqrt((px - p1x) * (px - p1x) + (py - p1y) * (py - p1y));
        }

        double S2 = (p2x - p1x) * (p2x - p1x) + (p2y - p1y) * (p2y - p1y);
        // S2 is the squared length; S1 at or beyond it puts the foot past the end.
        if (S1 >= S2) {
            return (float) Math.sqrt((px - p2x) * (px - p2x) + (py - p2y) * (py - p2y));
        }

        // Example: point (3,4) with segment (0,0)-(10,0) gives S1 = 30, S2 = 100, b = 0.3, foot
        // (3,0) and distance 4; nplx holds the foot's y.
        double b = S1 / S2;

        double np1x = p1x + (p2x - p1x) * b;
        double nplx = (p2y - p1y) * b + p1y;

        return (float) Math.sqrt((py - nplx) * (py - nplx) + (px - np1x) * (px - np1x));
    }

    /**
     * 获取两条线段的交点
     */
    public static PointF segmentIntersectionPoint(PointF lp1, PointF lp2, PointF rp1, PointF rp2) {
        // A (0, 0) result from computeIntersection marks parallel lines and is passed on unchanged
        // as "no intersection".
        PointF intersectionPoint = computeIntersection(lp1, lp2, rp1, rp2);
        if (intersectionPoint.equals(new PointF(0, 0))) {
            // do nothing
        } else if (intersectionPoint.equals(new PointF(-1, -1))) {
            // Coincident lines stay (-1, -1) when rp1 or rp2 lies on the first segment or lp1 lies
            // on the second; otherwise they become (0, 0).
            if (!isOnSegment(lp1, lp2, rp1) && !isOnSegment(lp1, lp2, rp2) && !isOnSegment(rp1, rp2, lp1)
                    && !isOnSegment(rp1, rp2, lp1)) {
                intersectionPoint = new PointF(0, 0);
            }
        } else {
            // A single crossing point is kept only when it lies on both segments within a
            // tolerance of 1.
            if (!isOnSegment(lp1, lp2, intersectionPoint) || !isOnSegment(rp1, rp2, intersectionPoint)) {
                intersectionPoint = new PointF(0, 0);
            }
        }
        return intersectionPoint;
    }

    /**
     * compute the perpendicular distance of a point to a line segment
     *
     * @param point:         the point
     * @param linestartpont: start point of the line
     * @param lineendpoint:  end point of the line
     * @return the distance, or -1 if the foot of the perpendicular is not inside the segment
     */
    public static float perpendicularDistance(PointF point, PointF linestartpont, PointF lineendpoint) {
        float px = point.x;
        float py = point.y;

        float p1x = linestartpont.x;
        float p1y = linestartpont.y;

        float p2x = lineendpoint.x;
        float p2y = lineendpoint.y;

        double S1 = (px - p1x) * (p2x - p1x) + (py - p1y) * (p2y - p1y);//点乘
        // Unlike distancePointToSegment, a foot at or past either end, and any zero-length
        // segment, gives -1 instead of an endpoint distance.
        if (S1 <= 0) {
            return -1f;
        }

        double S2 = (p2x - p1x) * (p2x - p1x) + (p2y - p1y) * (p2y - p1y);
        if (S1 >= S2) {
            return -1f;
        }

        double b = S1 / S2;

        double np1x = p1x + (p2x - p1x) * b;
        double nplx = (p2y - p1y) * b + p1y;

        return (float) Math.sqrt((py - nplx) * (py - nplx) + (px - np1x) * (px - np1x));
    }

    /**
     * Works like segmentIntersectionPoint but resolves collinear overlap. If one segment lies
     * wholly on the other, the result stays (-1, -1). A partial overlap returns an endpoint shared
     * by PointF.equals, checking rp1 before rp2, or (-1, -1) if none is shared. Collinear segments
     * with no endpoint on the other give (0, 0).
     */
    public static PointF resolveIntersection(PointF lp1, PointF lp2, PointF rp1, PointF rp2) {
        PointF intersectionPoint = computeIntersection(lp1, lp2, rp1, rp2);
        if (intersectionPoint.equals(new PointF(0, 0))) {
            // do nothing
        } else if (intersectionPoint.equals(new PointF(-1, -1))) {
            if (isOnSegment(lp1, lp2, rp1) || isOnSegment(lp1, lp2, rp2) || isOnSegment(rp1, rp2, lp1)
                    || isOnSegment(rp1, rp2, lp2)) {

                if (bothOnSegment(lp1, lp2, rp1, rp2) || bothOnSegment(rp1, rp2, lp1, lp2)) {
                    // do nothing
                } else {
                    // The point returned here is the caller's rp1 or rp2 object itself, not a
                    // copy.
                    if (rp1.equals(lp1) || rp1.equals(lp2)) {
                        return rp1;
                    } else if (rp2.equals(lp1) || rp2.equals(lp2)) {
                        return rp2;
                    }
                    return intersectionPoint;
                }
            } else {
                intersectionPoint = new PointF(0, 0);
            }
        } else {
            if (isOnSegment(lp1, lp2, intersectionPoint) && isOnSegment(rp1, rp2, intersectionPoint)) {
                return intersectionPoint;
            } else {
                return new PointF(0, 0);
            }
        }
        return intersectionPoint;
    }

    /**
     * compute the distance of the point p1 to the line through p2 and p
     */
    public static float distanceToLine(PointF p1, PointF p2, PointF p) {
        float px = p1.x;
        float py = p1.y;

        float p1x = p2.x;
        float p1y = p2.y;

        float p2x = p.x;
        float p2y = p.y;

        // k is not clamped, so this measures distance to the infinite line; when p2 and p
        // coincide, k is 0/0 and the result is NaN.
        double k = (double) ((p2x - p1x) * (px - p1x) + (p2y - p1y) * (py - p1y))
                / ((p2x - p1x) * (p2x - p1x) + (p2y - p1y) * (p2y - p1y));
        double md_x = p1x + (p2x - p1x) * k;
        double md_y = (p2y - p1y) * k + p1y;
        return (float) Math.sqrt((py - md_y) * (py - md_y) + (px - md_x) * (px - md_x));
    }

    public static boolean segmentsOverlap(PointF p1, PointF p2, PointF p3, PointF p4) {
        if (p1 == null || p2 == null || p3 == null || p4 == null) {
            return false;
        }

        // Compares along one axis only: y when the first segment is vertical within 0.1, otherwise
        // x. The segments overlap when an endpoint lies strictly inside the other's range or when
        // the ends match pairwise. Ends that merely touch do not count, so (0,0)-(4,0) against
        // (4,0)-(8,0) gives false.
        if (isNearlyEqual(p1.x, p2.x)) {
            float min1 = p1.y < p2.y ? p1.y : p2.y;
            float max1 = p1.y < p2.y ? p2.y : p1.y;

            if ((p3.y > min1 && p3.y < max1)
                    || (p4.y > min1 && p4.y < max1)) {
                return true;
            }

            float min2 = p3.y < p4.y ? p3.y : p4.y;
            float max2 = p3.y < p4.y ? p4.y : p3.y;

            if ((p1.y > min2 && p1.y < max2)
                    || (p2.y > min2 && p2.y < max2)) {
                return true;
            }

            if ((isNearlyEqual(p1.y, p3.y) && isNearlyEqual(p2.y, p4.y))
                    || (isNearlyEqual(p1.y, p4.y) && isNearlyEqual(p2.y, p3.y))) {
                return true;
            }

            return false;
        }

        float min1 = p1.x < p2.x ? p1.x : p2.x;
        float max1 = p1.x < p2.x ? p2.x : p1.x;

        if ((p3.x > min1 && p3.x < max1)
                || (p4.x > min1 && p4.x < max1)) {
            return true;
        }

        float min2 = p3.x < p4.x ? p3.x : p4.x;
        float max2 = p3.x < p4.x ? p4.x : p3.x;

        if ((p1.x > min2 && p1.x < max2)
                || (p2.x > min2 && p2.x < max2)) {
            return true;
        }

        if ((isNearlyEqual(p1.x, p3.x) && isNearlyEqual(p2.x, p4.x))
                || (isNearlyEqual(p1.x, p4.x) && isNearlyEqual(p2.x, p3.x))) {
            return true;
        }

        return false;
    }

    public static PointF projectPointOntoLine( PointF p, PointF a, PointF b )
    {
        float px = p.x;
        float py = p.y;

        float ax = a.x;
        float ay = a.y;

        float bx = b.x;
        float by = b.y;

        // r places the foot along a-b, with 0 at a and 1 at b, and is not clamped; p (3,4) with a
        // (0,0), b (10,0) gives r = 0.3 and (3,0). A zero-length a-b makes r NaN.
        double r1 = (px - ax) * (bx - ax) + (py - ay) * (by - ay);
        double r2 = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
        double r = r1 / r2;

        PointF result = new PointF();
        result.x = (float) (ax + r*(bx-ax));
        result.y = (float) (ay + r*(by-ay));

        return result;

    }

    public static PointF closestPointOnSegment(PointF p, PointF a, PointF b) {
        PointF c = new PointF(0, 0);

        float px = p.x;
        float py = p.y;

        float p1x = a.x;
        float p1y = a.y;
        float p2x = b.x;
        float p2y = b.y;

        // A foot before a or beyond b returns c, which is still (0, 0).
        float dot = (p2x - p1x)*(px - p1x) + (p2y - p1y)*(py - p1y);
        if ( dot < 0f ) return c;
        if ( dot > (((p2x - p1x)*(p2x - p1x)) + ((p2y - p1y)*(p2y - p1y))) ) return c;
        // When dot is within 0.1 of the squared length, b itself (not a copy) is returned if dr,
        // the same measure taken from b's side, is near 0. a is returned if dl is near 0. Example:
        // p (9.995,3) on (0,0)-(10,0) gives dot 99.95, dl -99.95 and dr 0.05, so b is returned.
        if ( isNearlyEqual(dot, (((p2x - p1x)*(p2x - p1x)) + ((p2y - p1y)*(p2y - p1y)))) ) {

            float dl  = (p2x - p1x)*(p1x - px) + (p2y - p1y)*(p1y - py);

            if ( !isNearlyEqual(dl, 0f) ) {

                float dr = (p2x - px)*(p2x - p1x) + (p2y - py)*(p2y - p1y);

                if ( isNearlyEqual(dr, 0f) )
                    return b;

                return c;

            }

            return a;

        }

        double r1 = (px - p1x) * (p2x - p1x) + (py - p1y) * (p2y - p1y);
        double r2 = (p2x - p1x) * (p2x - p1x) + (p2y - p1y) * (p2y - p1y);
        double r = r1 / r2;

        c.x = (float) (p1x + r*(p2x-p1x));
        c.y = (float) (p1y + r*(p2y-p1y));

        return c;
    }

    // Tests the callers use that the ones above do not give.

    /** Both coordinates equal within the 0.1 tolerance. */
    public static boolean isSamePoint(PointF a, PointF b) {
        return isNearlyEqual(a.x, b.x) && isNearlyEqual(a.y, b.y);
    }

    public static PointF projectPoint(PointF p, BoxModel line) {
        return projectPointOntoLine(p, line.start, line.end);
    }

    /** Offset that moves p onto the line through a and b: (0, 0) when p lies on it. */
    public static PointF perpendicularOffset(PointF p, PointF a, PointF b) {
        PointF foot = projectPointOntoLine(p, a, b);
        return new PointF(foot.x - p.x, foot.y - p.y);
    }

    /** Distance from the foot of p on the line through a and b to the nearer of a and b. */
    public static float distanceToSegmentEnd(PointF p, PointF a, PointF b) {
        PointF foot = projectPointOntoLine(p, a, b);
        return Math.min(distance(foot, a), distance(foot, b));
    }

    public static PointF intersection(BoxModel l1, BoxModel l2) {
        return computeIntersection(l1.start, l1.end, l2.start, l2.end);
    }

    /** The two lines run the same or the opposite way, within 0.1 of sine. */
    public static boolean isParallel(PointF l1p1, PointF l1p2, PointF l2p1, PointF l2p2) {
        Vector2D v1 = new Vector2D(l1p2.x - l1p1.x, l1p2.y - l1p1.y).normalize();
        Vector2D v2 = new Vector2D(l2p2.x - l2p1.x, l2p2.y - l2p1.y).normalize();
        return isNearlyEqual(v1.cross(v2), 0);
    }

    /** p1 and p2 both seen from p0 in the same direction, within 0.1 of sine. */
    public static boolean isSameDirection(PointF p0, PointF p1, PointF p2) {
        Vector2D v1 = new Vector2D(p1.x - p0.x, p1.y - p0.y).normalize();
        Vector2D v2 = new Vector2D(p2.x - p0.x, p2.y - p0.y).normalize();
        return isNearlyEqual(v1.cross(v2), 0) && v1.dot(v2) > 0;
    }

    /** Signed area: positive when p0, p1, p2 turn from +x towards +y. */
    public static float triangleArea(PointF p0, PointF p1, PointF p2) {
        // A fresh PointSet is created only to reach its triangleArea; its vertices are not used.
        return new PointSet().triangleArea(p0, p1, p2);
    }

    /**
     * Same ray test as isPointInPolygon(points, point), with the arguments swapped.
     */
    public static boolean isPointInPolygon(PointF point, ArrayList<PointF> points) {
        return isPointInPolygon(points, point);
    }

}
