package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.utils.geometry.GeometryUtil;
import com.teltedor.measure.utils.geometry.Shape;
import com.teltedor.measure.utils.geometry.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Whole floor plan: corners, walls, rooms, openings and markers, plus the edit operations that
 * keep them linked by id.
 */
public class FloorPlan implements Serializable {

    /**
     * Read once, when the class is loaded.
     */
    private static Context context = MeasureApi.mContext;
    public ArrayList<String> names;
    private ArrayList<CornerPoint> corners;
    private ArrayList<WallModel> walls;
    private ArrayList<Room> rooms;
    private PlanInfo planInfo;
    private ArrayList<Opening> openings;
    private ArrayList<Marker> markers;
    public ArrayList<Shape> shapes;

    /**
     * 墙体合并
     * @param from 待合并墙体
     * @param to 目标墙体
     */
    public boolean mergeLine(WallModel from, WallModel to) {
        // Returns false only when either wall is null; every other path rewrites the plan and
        // returns true.
        if (from != null && to != null) {
            // Exact float match. With equal lengths, `from` itself becomes the arc in place,
            // taking `to`'s arc geometry, and no wall is split.
            if (from.length == to.length) {
                from.arcCenter = to.arcCenter;
                // This shares `to`'s arcVector object, so the flip below also changes
                // `to.arcVector`.
                from.arcVector = to.arcVector;
                from.arcHeight = to.arcHeight;
                from.arcRadius = to.arcRadius;
                from.arcStart = to.arcStart;
                from.arcEnd = to.arcEnd;
                from.status = 1;
                Vector2D v1 = new Vector2D(from.end.x - from.start.x, from.end.y - from.start.y);
                Vector2D v2 = new Vector2D(from.arcCenter.x - from.start.x, from.arcCenter.y - from.start.y);
                // The sign of the cross product tells which side of start->end the arc center lies
                // on; the y of arcVector is mirrored for the positive side.
                float cross = v2.cross(v1);
                if (cross > 0) {
                    from.arcVector.y = -from.arcVector.y;
                }

                // Finds the room that holds `from` by wall id. The break only leaves the inner
                // loop, so the last matching room wins.
                Room group = null;
                Iterator<Room> it = getRooms().iterator();
                while (it.hasNext()) {
                    Room r = it.next();
                    if (r.walls != null) {
                        Iterator<WallModel> lt = r.walls.iterator();
                        while (lt.hasNext()) {
                            WallModel l = lt.next();
                            if (from.id.equals(l.id)) {
                                group = r;
                                break;
                            }
                        }
                    }
                }
                // The room's points are cleared so that rebuildRooms recomputes them from the
                // changed wall.
                if (group != null) {
                    group.points.clear();
                    rebuildRooms();
                }
                return true;
            } else if (to.arcHeight == 0) {
                PointF l1p1 = from.start.toPointF();
                PointF l1p2 = from.end.toPointF();
                PointF l2p1 = to.start.toPointF();
                PointF l2p2 = to.end.toPointF();
                // True when `to.start` lies on the line through `from`.
                boolean isInline = GeometryUtil.isPointOnLine(l1p1, l1p2, l2p1);
                float dis = GeometryUtil.distance(l2p1, l2p2);
                if (isInline) {
                    // `to` runs backwards from its start to `from.start`, within 1 unit of length.
                    // It is re-anchored at `from.start`, and the new corner c takes `to.start`'s
                    // position.
                    if (Math.abs(dis - GeometryUtil.distance(l1p1, l2p1)) <= 1 && GeometryUtil.isSamePoint(l1p1, l2p2)) {
                        CornerPoint c = new CornerPoint();
                        c.id = CommonUtils.generateUuid();
                        c.x = l2p1.x;
                        c.y = l2p1.y;
                        to.startId = from.startId;
                        to.start = from.start;
                        to.end = c;
                        to.endId = c.id;
                        to.id = CommonUtils.generateUuid();
                        to.status = 1;
                        Vector2D v1 = new Vector2D(to.end.x - to.start.x, to.end.y - to.start.y);
                        Vector2D v2 = new Vector2D(to.arcCenter.x - to.start.x, to.arcCenter.y - to.start.y);
                        float cross = v2.cross(v1);
                        // Unlike the other branches, a zero cross product (center on the line)
                        // also flips here.
                        if (cross >= 0) {
                            to.arcVector.y = -to.arcVector.y;
                        }

                        WallModel wall = new WallModel();
                        wall.id = CommonUtils.generateUuid();
                        wall.start = c;
                        wall.startId = c.id;
                        wall.end = from.end;
                        wall.endId = from.end.id;
                        wall.thickness = from.thickness;
                        wall.height = from.height;
                        // The remainder keeps the rest of `from`'s length, e.g. 500 - 200 = 300.
                        // No arc fields are set on it.
                        wall.length = from.length - to.length;
                        addWall(to);
                        addWall(wall);
                        // `from` is removed only after its replacements are added. Its id is still
                        // passed below to move its openings.
                        removeWall2(from);
                        addPoint(c);
                        ArrayList<WallModel> list = new ArrayList<>();
                        list.add(wall);
                        // Openings of `from` move only to the straight remainder, never onto `to`.
                        changeOpeningWall(from.id, list);
                        rebuildRooms();
                    } else {
                        // All other in-line cases: `to` ends at `from.end`, and the remainder runs
                        // from `from.start` to c.
                        CornerPoint c = new CornerPoint();
                        c.id = CommonUtils.generateUuid();
                        c.x = l2p1.x;
                        c.y = l2p1.y;
                        to.startId = c.id;
                        to.start = c;
                        to.end = from.end;
                        to.endId = from.end.id;
                        to.id = CommonUtils.generateUuid();
                        to.status = 1;
                        Vector2D v1 = new Vector2D(to.end.x - to.start.x, to.end.y - to.start.y);
                        Vector2D v2 = new Vector2D(to.arcCenter.x - to.start.x, to.arcCenter.y - to.start.y);
                        float cross = v2.cross(v1);
                        if (cross > 0) {
                            to.arcVector.y = -to.arcVector.y;
                        }

                        WallModel wall = new WallModel();
                        wall.id = CommonUtils.generateUuid();
                        wall.start = from.start;
                        wall.startId = from.start.id;
                        wall.end = c;
                        wall.endId = c.id;
                        wall.thickness = from.thickness;
                        wall.height = from.height;
                        wall.length = from.length - to.length;
                        addWall(to);
                        addWall(wall);
                        removeWall2(from);
                        addPoint(c);
                        ArrayList<WallModel> list = new ArrayList<>();
                        list.add(wall);
                        changeOpeningWall(from.id, list);
                        rebuildRooms();
                    }
                    return true;
                } else {
                    // Same split as above, but using `to.end` as the split point, for when
                    // `to.start` is not on `from`'s line.
                    if (Math.abs(dis - GeometryUtil.distance(l1p1, l2p2)) <= 1 && GeometryUtil.isSamePoint(l1p1, l2p1)) {
                        CornerPoint c = new CornerPoint();
                        c.id = CommonUtils.generateUuid();
                        c.x = l2p2.x;
                        c.y = l2p2.y;
                        to.startId = from.startId;
                        to.start = from.start;
                        to.end = c;
                        to.endId = c.id;
                        to.id = CommonUtils.generateUuid();
                        to.status = 1;
                        Vector2D v1 = new Vector2D(to.end.x - to.start.x, to.end.y - to.start.y);
                        Vector2D v2 = new Vector2D(to.arcCenter.x - to.start.x, to.arcCenter.y - to.start.y);
                        float cross = v2.cross(v1);
                        if (cross > 0) {
                            to.arcVector.y = -to.arcVector.y;
                        }

                        WallModel wall = new WallModel();
                        wall.id = CommonUtils.generateUuid();
                        wall.start = c;
                        wall.startId = c.id;
                        wall.end = from.end;
                        wall.endId = from.end.id;
                        wall.thickness = from.thickness;
                        wall.height = from.height;
                        wall.length = from.length - to.length;
                        addWall(to);
                        addWall(wall);
                        removeWall2(from);
                        addPoint(c);
                        ArrayList<WallModel> list = new ArrayList<>();
                        list.add(wall);
                        changeOpeningWall(from.id, list);
                        rebuildRooms();
                    } else {
                        CornerPoint c = new CornerPoint();
                        c.id = CommonUtils.generateUuid();
                        c.x = l2p2.x;
                        c.y = l2p2.y;
                        to.startId = c.id;
                        to.start = c;
                        to.end = from.end;
                        to.endId = from.end.id;
                        to.id = CommonUtils.generateUuid();
                        to.status = 1;
                        Vector2D v1 = new Vector2D(to.end.x - to.start.x, to.end.y - to.start.y);
                        Vector2D v2 = new Vector2D(to.arcCenter.x - to.start.x, to.arcCenter.y - to.start.y);
                        float cross = v2.cross(v1);
                        if (cross > 0) {
                            to.arcVector.y = -to.arcVector.y;
                        }

                        WallModel wall = new WallModel();
                        wall.id = CommonUtils.generateUuid();
                        wall.start = from.start;
                        wall.startId = from.start.id;
                        wall.end = c;
                        wall.endId = c.id;
                        wall.thickness = from.thickness;
                        wall.height = from.height;
                        wall.length = from.length - to.length;
                        addWall(to);
                        addWall(wall);
                        removeWall2(from);
                        addPoint(c);
                        ArrayList<WallModel> list = new ArrayList<>();
                        list.add(wall);
                        changeOpeningWall(from.id, list);
                        rebuildRooms();
                    }
                    return true;
                }
            } else {
                // Arc target with nonzero height. `to` is placed inside `from`, which is split
                // into head, `to` and tail.
                PointF l1p1 = from.start.toPointF();
                PointF l2p1 = to.start.toPointF();
                PointF l2p2 = to.end.toPointF();

                float a1 = GeometryUtil.distance(l1p1, l2p1);
                float a2 = GeometryUtil.distance(l1p1, l2p2);
                // Makes `to.start` the endpoint nearer `from.start`, swapping the ends onto new
                // corners if needed.
                if (a1 > a2) {
                    CornerPoint c1 = new CornerPoint();
                    c1.id = CommonUtils.generateUuid();
                    c1.x = l2p2.x;
                    c1.y = l2p2.y;

                    CornerPoint c2 = new CornerPoint();
                    c2.id = CommonUtils.generateUuid();
                    c2.x = l2p1.x;
                    c2.y = l2p1.y;

                    to.start = c1;
                    to.startId = c1.id;
                    to.end = c2;
                    to.endId = c2.id;
                    to.status = 1;
                    to.id = CommonUtils.generateUuid();
                } else {
                    // The existing corner objects are kept and only get new ids, so every other
                    // holder of them sees the new ids too.
                    to.start.id = CommonUtils.generateUuid();
                    to.startId = to.start.id;
                    to.end.id = CommonUtils.generateUuid();
                    to.endId = to.end.id;

                    to.id = CommonUtils.generateUuid();
                    to.status = 1;
                }

                // The pixel distance from `from.start` to `to.start` becomes wall length units.
                // For example, 40 dp / 0.05 = 800.
                float offset = ScreenUtil.pxToDp(GeometryUtil.distance(l1p1, to.start.toPointF()), MeasureApi.mContext) / 0.05F;
                WallModel head = new WallModel();
                head.id = CommonUtils.generateUuid();
                head.start = from.start;
                head.startId = from.start.id;

                head.end = to.start;
                head.endId = to.start.id;

                head.thickness = from.thickness;
                head.height = from.height;
                head.length = offset;
                head.status = 0;

                WallModel tail = new WallModel();
                tail.id = CommonUtils.generateUuid();
                tail.start = to.end;
                tail.startId = to.end.id;

                tail.end = from.end;
                tail.endId = from.end.id;

                tail.thickness = from.thickness;
                tail.height = from.height;
                // The tail gets what is left, e.g. 1000 - 800 - 150 = 50.
                tail.length = from.length - offset - to.length;
                tail.status = 0;

                Vector2D v1 = new Vector2D(to.end.x - to.start.x, to.end.y - to.start.y);
                Vector2D v2 = new Vector2D(to.arcCenter.x - to.start.x, to.arcCenter.y - to.start.y);
                float cross = v2.cross(v1);
                if (cross > 0) {
                    to.arcVector.y = -to.arcVector.y;
                }
                addWall(to);
                addWall(head);
                addWall(tail);
                removeWall2(from);
                // Both ends of `to` are registered as corners, because head and tail attach to
                // them.
                addPoint(to.start);
                addPoint(to.end);

                ArrayList<WallModel> list = new ArrayList<>();
                list.add(head);
                list.add(tail);
                changeOpeningWall(from.id, list);
                rebuildRooms();

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 计算两点连线与x夹角
     */
    public float angleBetween(PointF c1, PointF c2) {

        // Returns the angle in radians in [0, 6.28), measured from +x toward +y, using 3.14 as an
        // approximation of pi.
        float deltaY = c2.y - c1.y;
        float deltaX = c2.x - c1.x;
        // Vertical and horizontal lines are handled first so atan never divides by zero.
        // Coincident points give 1.57.
        if (GeometryUtil.isEqual(c1.x, c2.x)) {
            if (deltaY >= 0)
                return 1.57F;
            else
                return 4.71F;
        } else if (GeometryUtil.isEqual(c1.y, c2.y)) {
            if (deltaX >= 0)
                return 0;
            else
                return 3.14F;
        } else {
            if (deltaX >= 0) {
                if (deltaY >= 0)
                    return (float) (Math.atan(Math.abs(deltaY / deltaX)));
                else
                    return 6.28F - (float) Math.atan(Math.abs(deltaY / deltaX));
            } else {
                // For example, from (0,0) to (-1,1) gives 3.14 - 0.785 = 2.355.
                if (deltaY >= 0)
                    return 3.14F - (float) Math.atan(Math.abs(deltaY / deltaX));
                else
                    return 3.14F + (float) Math.atan(Math.abs(deltaY / deltaX));
            }
        }
    }

    /**
     * Needs at least three points and uses points 1 and 2. The result is in degrees and turned by
     * 180, e.g. 1.57 rad gives 90 + 180 = 270.
     */
    public float arcAngle(StructureModel arcWall) {
        PointF c0 = arcWall.points.get(1);
        PointF c1 = arcWall.points.get(2);
        return (angleBetween(c0, c1) / 3.14F * 180 + 180) % 360;
    }

    public CornerPoint findDanglingPoint() {
        // Scans from the last corner down to index 1, so index 0 is never checked. Returns the
        // last type-3 corner with exactly one wall.
        for (int i = corners.size() - 1; i > 0; i--) {
            CornerPoint c = getCorners().get(i);
            if (c.type == 3) {
                List<WallModel> walls = wallsOfRoom(c.id);
                if (walls != null && walls.size() == 1) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first stored corner at the same spot. A new corner (type 1) is not added to
     * corners, so the caller must add it.
     */
    public CornerPoint getOrCreatePoint(PointF p) {
        Iterator<CornerPoint> it = corners.iterator();
        while (it.hasNext()) {
            CornerPoint c = it.next();
            if (isSamePoint(c, new CornerPoint(p.x, p.y))) {
                return c;
            }
        }
        CornerPoint c = new CornerPoint();
        c.x = p.x;
        c.y = p.y;
        c.id = CommonUtils.generateUuid();
        c.type = 1;
        return c;
    }

    public ArrayList<WallModel> linesAt(CornerPoint p) {
        ArrayList<WallModel> lines = new ArrayList<>();
        // Walks backwards, so the result lists the walls in reverse order. A wall object listed
        // twice appears only once.
        for (int i = walls.size() - 1; i >= 0; i--) {
            WallModel line = walls.get(i);
            if ((isSamePoint(p, line.start) || isSamePoint(p, line.end)) && !lines.contains(line)) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * 查找wallId等于name的开口
     */
    public ArrayList groupsByName(String name) {
        // Every opening must have a non-null wallId, or equals throws. The list is raw and holds
        // Opening objects.
        ArrayList c = new ArrayList();
        for (int i = 0; i < openings.size(); i++) {
            if (openings.get(i).wallId.equals(name)) {
                c.add(openings.get(i));
            }
        }
        return c;
    }

}
