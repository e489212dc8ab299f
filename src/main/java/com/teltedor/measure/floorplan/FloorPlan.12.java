package com.teltedor.measure.floorplan;

import android.content.Context;
import android.graphics.RectF;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Static fields are not part of the serialized form, so context is not written with a plan.
 */
public class FloorPlan implements Serializable {

    /**
     * Read once, when the class is initialised. A null value at that moment stays null.
     */
    private static Context context = MeasureApi.mContext;
    private PlanSettings settings;
    private ArrayList<CornerPoint> corners;

    private ArrayList<WallModel> walls;
    private ArrayList<StructureModel> boxes;
    public ArrayList<BoxModel> segments;
    public ArrayList<String> labels;
    private ArrayList<Opening> openings;
    private ArrayList<Room> rooms;

    /**
     * A cheap bounding-box pass filters first, then an exact polygon test. Returns null, never an
     * empty list, when nothing overlaps or the input is null or the plan has no rooms.
     */
    private ArrayList<Room> findOverlappingRooms(Room room) {
        if (room != null && this.getRooms().size() > 0) {
            ArrayList<Room> checked = new ArrayList<>();
            RectF bd = this.getAreaBounds(room, true);

            int i;
            Room conflictRoom;
            int size = this.getRooms().size();
            for(i = 0; i < size; ++i) {
                conflictRoom = (Room)this.getRooms().get(i);
                RectF lbd = this.getAreaBounds(conflictRoom, false);
                if (lbd != null && this.rectsIntersect(lbd, bd)) {
                    checked.add(conflictRoom);
                }
            }

            if (checked.size() > 0) {
                ArrayList<Room> exclude = new ArrayList<>();

                for(i = 0; i < checked.size(); ++i) {
                    if (!this.polygonsOverlap(room, (Room)checked.get(i))) {
                        exclude.add(checked.get(i));
                    }
                }

                checked.removeAll(exclude);
            }

            return checked.size() > 0 ? checked : null;
        } else {
            return null;
        }
    }

    /**
     * room.points needs at least four entries. Sides are named by corner pairs: 12 is p0-p1, 23 is
     * p1-p2 and 14 is p0-p3. Each wall joins only the first side that accepts it, tried in the
     * order 23, 14, 12. The result is ordered 12, 23, 14. Returns null when there are no rooms or
     * no side matched.
     */
    private ArrayList<ArrayList<WallModel>> groupWallsBySide(Room room) {
        ArrayList<Room> rooms = this.getRooms();
        PointF p0 = (PointF)room.points.get(0);
        PointF p1 = (PointF)room.points.get(1);
        PointF p2 = (PointF)room.points.get(2);
        PointF p3 = (PointF)room.points.get(3);
        float outRadius = room.thickness;
        boolean isBig23 = true;
        ArrayList<WallModel> walls23 = new ArrayList<>();
        boolean isBig14 = true;
        ArrayList<WallModel> walls14 = new ArrayList<>();
        boolean isBig12 = true;
        ArrayList<WallModel> walls12 = new ArrayList<>();
        if (rooms != null && rooms.size() > 0) {
            for(int i = 0; i < rooms.size(); ++i) {
                ArrayList<WallModel> roomWalls = ((Room)rooms.get(i)).realityWalls;
                if (roomWalls != null && roomWalls.size() > 0) {
                    for(int j = 0; j < roomWalls.size(); ++j) {
                        WallModel wall = (WallModel)roomWalls.get(j);
                        float wallLen = wall.length;
                        PointF startcorner = wall.startCorner.toPointF();
                        PointF endcorner = wall.endCorner.toPointF();
                        // This runs for every scanned wall of every room, matched or not.
                        wall.displayLabel = ((Room)rooms.get(i)).name;
                        // Half of the wall length plus the room thickness, passed through
                        // CommonUtils.divideByTen. For example, length 300 and thickness 20 give
                        // 160 before that call.
                        float rWall = CommonUtils.divideByTen((wallLen + outRadius) / 2.0F);
                        int result;
                        // A result of 2 keeps only this wall for the side and stops collecting for it
                        if (isBig23) {
                            result = this.classifyOverlap(startcorner, endcorner, p1, p2, rWall);
                            if (result != 0) {
                                if (result == 2) {
                                    walls23.clear();
                                    walls23.add(wall);
                                    isBig23 = false;
                                    continue;
                                }

                                walls23.add(wall);
                                continue;
                            }
                        }

                        if (isBig14) {
                            result = this.classifyOverlap(startcorner, endcorner, p0, p3, rWall);
                            if (result != 0) {
                                if (result == 2) {
                                    walls14.clear();
                                    walls14.add(wall);
                                    isBig14 = false;
                                    continue;
                                }

                                walls14.add(wall);
                                continue;
                            }
                        }

                        if (isBig12) {
                            result = this.classifyOverlap(startcorner, endcorner, p0, p1, rWall);
                            if (result != 0) {
                                if (result == 2) {
                                    walls12.clear();
                                    walls12.add(wall);
                                    isBig12 = false;
                                    continue;
                                }

                                walls12.add(wall);
                            }
                        }
                    }
                }
            }

            if (walls12.size() == 0 && walls23.size() == 0 && walls14.size() == 0) {
                return null;
            } else {
                if (walls12.size() > 1) {
                    // Runs from the midpoint of p0-p1 to the midpoint of p2-p3, scaled to length
                    // 5. For p0(0,0), p1(10,0), p2(10,8), p3(0,8) it gives (0,8), which becomes
                    // (0,5). Only one wall per side survives.
                    Vector2D v = new Vector2D((p2.x + p3.x - p0.x - p1.x) / 2.0F, (p2.y + p3.y - p0.y - p1.y) / 2.0F);
                    v = v.normalize().scale(5.0F);
                    WallModel nearest = this.findWallInDirection(walls12, v);
                    walls12.clear();
                    walls12.add(nearest);
                }

                if (walls14.size() > 1) {
                    // Runs from the midpoint of p0-p3 to the midpoint of p1-p2.
                    Vector2D v = new Vector2D((p2.x + p1.x - p0.x - p3.x) / 2.0F, (p2.y + p1.y - p0.y - p3.y) / 2.0F);
                    v = v.normalize().scale(5.0F);
                    WallModel nearest = this.findWallInDirection(walls14, v);
                    walls14.clear();
                    walls14.add(nearest);
                }

                if (walls23.size() > 1) {
                    // Runs from the midpoint of p1-p2 to the midpoint of p0-p3.
                    Vector2D v = new Vector2D((p0.x + p3.x - p2.x - p1.x) / 2.0F, (p0.y + p3.y - p2.y - p1.y) / 2.0F);
                    v = v.normalize().scale(5.0F);
                    WallModel nearest = this.findWallInDirection(walls23, v);
                    walls23.clear();
                    walls23.add(nearest);
                }

                ArrayList<ArrayList<WallModel>> result = new ArrayList<>();
                result.add(walls12);
                result.add(walls23);
                result.add(walls14);
                return result;
            }
        } else {
            return null;
        }
    }

    /**
     * opening.points needs at least six entries. A room without an opening counts as unobstructed.
     */
    private boolean isUnobstructed(Room room) {
        if (room.opening != null) {
            PointF ap = (PointF)room.opening.points.get(4);
            PointF bp = (PointF)room.opening.points.get(5);
            PointF p2 = (PointF)room.points.get(2);
            PointF p3 = (PointF)room.points.get(3);
            return !GeometryUtil.isOnSegment(ap, bp, p2) && !GeometryUtil.isOnSegment(ap, bp, p3);
        } else {
            return true;
        }
    }

    /**
     * The outside walls come from a simplified copy. Its points are rebuilt before its walls are
     * relinked, and both passes run before the flat view is read. A missing "outsideWalls" entry
     * becomes an empty list.
     */
    private ArrayList<BoxModel> getOutsideWalls() {
        FloorPlan layout = this.simplifyWalls(this);
        layout.rebuildWallPoints();
        layout.relinkWalls();
        ArrayList<BoxModel> bigBaseEdges = (ArrayList<BoxModel>)layout.getFlatView().get("outsideWalls");
        if (bigBaseEdges == null) {
            bigBaseEdges = new ArrayList<>();
        }

        bigBaseEdges = this.splitRoomsByWalls(bigBaseEdges);
        return bigBaseEdges;
    }

    /**
     * Area of a circular segment, where width is the chord and height is the rise. r comes from
     * the chord and the rise, beta is half the central angle, and d is the centre-to-chord
     * distance. For width 2 and height 1: r = 1, beta = pi/2, d = 0, so the area is about 1.571, a
     * half circle. A height of zero gives NaN.
     */
    public float arcSegmentArea(float width, float height) {
        float r = width * width / (8.0F * height) + height / 2.0F;
        float beta = (float) Math.asin(width / (2.0F * r));
        float d = r - height;
        return beta * r * r - 0.5F * width * d;
    }

    /**
     * Cross product of p1->p2 and p2->p3. Positive gives 2 and negative gives 1. Collinear points
     * and null input both give -1.
     */
    public int orientation(PointF p1, PointF p2, PointF p3) {
        if (p1 != null && p2 != null && p3 != null) {
            float res = (p2.x - p1.x) * (p3.y - p2.y) - (p2.y - p1.y) * (p3.x - p2.x);
            return res > 0.0F ? 2 : (res < 0.0F ? 1 : -1);
        } else {
            return -1;
        }
    }

    /**
     * The cast truncates toward zero, so 89.9 degrees gives 89. Null input gives -1.
     */
    public int angleBetweenSegments(PointF A, PointF B, PointF C, PointF D) {
        if (A != null && C != null && B != null && D != null) {
            Vector2D a1 = new Vector2D(B.x - A.x, B.y - A.y);
            Vector2D a2 = new Vector2D(D.x - C.x, D.y - C.y);
            double angle = a1.angleTo(a2);
            int iAngle = (int)Math.toDegrees(angle);
            return iAngle;
        } else {
            return -1;
        }
    }

    public PointF offsetPoint(PointF center, PointF edge, float length, int angle) {
        Vector2D v = new Vector2D(center.x - edge.x, center.y - edge.y);
        Vector2D nv = v.direction(v);
        // Rotation applies only when the plan has more than two corners and angle is positive.
        if (this.corners.size() > 2 && angle > 0) {
            nv = nv.rotate(angle);
        }

        nv = nv.scale(length);
        PointF point = new PointF(nv.x + edge.x, nv.y + edge.y);
        return point;
    }

    /**
     * Returns null unless distance, radius1 and radius2 form a strict triangle. The result always
     * lies radius1 away from pointA. It is left unrotated when pointC is collinear with pointA and
     * pointB.
     */
    public PointF circleIntersection(PointF pointA, PointF pointB, PointF pointC, float distance, float radius1, float radius2) {
        if (!(distance >= radius1 + radius2) && !(distance + radius1 <= radius2) && !(distance + radius2 <= radius1)) {
            float cosC = (radius1 * radius1 + radius2 * radius2 - distance * distance) / (2.0F * radius1 * radius2);
            // Converted to degrees for rotate.
            float angle = (float)(Math.acos((double)cosC) * 180.0D / 3.141592653589793D);
            Vector2D vd1 = new Vector2D(pointB.x - pointA.x, pointB.y - pointA.y);
            Vector2D vd2 = new Vector2D(pointC.x - pointA.x, pointC.y - pointA.y);
            // Turn towards the side on which pointC lies
            float angleDir = vd1.cross(vd2);
            if (angleDir > 0.0F) {
                vd1 = vd1.rotate(angle);
            } else if (angleDir < 0.0F) {
                vd1 = vd1.rotateReverse(angle);
            }

            vd1 = vd1.normalize();
            vd1 = vd1.scale(radius1);
            PointF intersectionPoint = new PointF(pointA.x + vd1.x, pointA.y + vd1.y);
            return intersectionPoint;
        } else {
            return null;
        }
    }

    /**
     * An unknown name yields (0,0), the same as a corner at the origin.
     */
    public PointF findPointByName(String name, List<CornerPoint> corners) {
        for(int i = 0; i < corners.size(); ++i) {
            CornerPoint corner = (CornerPoint)corners.get(i);
            if (corner.name.equals(name)) {
                PointF p = new PointF(corner.posX, corner.posY);
                return p;
            }
        }

        PointF p = new PointF(0.0F, 0.0F);
        return p;
    }

    /**
     * Works on ly.copy() and returns that copy. For each triple from findTriples, the middle wall
     * is removed and its neighbours are rejoined. A non-empty triple must hold three names.
     * Triples whose walls are not all found are skipped.
     */
    public FloorPlan simplifyWalls(FloorPlan ly) {
        FloorPlan layout = ly.copy();

        for(int k = 0; k < layout.rooms.size(); ++k) {
            Room room = (Room)layout.rooms.get(k);
            room.walls = layout.buildRoomWalls(room);
            ArrayList<ArrayList<String>> triples = room.findTriples();

            for(int i = 0; i < triples.size(); ++i) {
                ArrayList<String> triple = (ArrayList<String>)triples.get(i);
                if (triple.size() > 0) {
                    WallModel wall2 = room.findWallByName((String)triple.get(1));
                    WallModel wall1 = room.findWallByName((String)triple.get(0));
                    WallModel wall3 = room.findWallByName((String)triple.get(2));
                    if (wall2 != null && wall1 != null && wall3 != null) {
                        float angle1 = GeometryUtil.distance(wall1.startCorner.toPointF(), wall1.endCorner.toPointF());
                        float angle2 = GeometryUtil.distance(wall3.startCorner.toPointF(), wall3.endCorner.toPointF());
                        BoxModel bm3;
                        // angle1 and angle2 hold the lengths of wall1 and wall3. The shorter of
                        // the two is dropped, and its neighbour is extended to the intersection.
                        if (!GeometryUtil.nearlyEqual(angle1, angle2)) {
                            if (!(angle1 > angle2)) {
                                WallModel wall0 = room.findPrevWall(wall1);
                                BoxModel bm0 = new BoxModel();
                                bm0.start = wall0.startCorner.toPointF();
                                bm0.end = wall0.endCorner.toPointF();
                                bm3 = new BoxModel();
                                bm3.start = wall3.startCorner.toPointF();
                                bm3.end = wall3.endCorner.toPointF();
                                PointF newp = GeometryUtil.intersection(bm0, bm3);
                                // Moving posX/posY changes the CornerPoint object itself, so every
                                // wall holding that object moves with it. wall3 then takes the
                                // same object, so both walls stay joined at the new point.
                                wall0.endCorner.posX = newp.x;
                                wall0.endCorner.posY = newp.y;
                                wall3.startCorner = wall0.endCorner;
                                wall1.startCornerName = wall0.startCorner.name;
                                room.walls.remove(wall1);
                            } else {
                                WallModel wall4 = room.findNextWall(wall3);
                                bm3 = new BoxModel();
                                bm3.start = wall1.startCorner.toPointF();
                                bm3.end = wall1.endCorner.toPointF();
                                BoxModel bm4 = new BoxModel();
                                bm4.start = wall4.startCorner.toPointF();
                                bm4.end = wall4.endCorner.toPointF();
                                PointF newPoint = GeometryUtil.intersection(bm4, bm3);
                                wall4.startCorner.posX = newPoint.x;
                                wall4.startCorner.posY = newPoint.y;
                                wall1.endCorner = wall4.startCorner;
                                wall1.stopCornerName = wall4.startCorner.name;
                                room.walls.remove(wall3);
                            }
                        } else {
                            WallModel wall4 = room.findNextWall(wall3);
                            WallModel wall0 = room.findPrevWall(wall1);
                            if (GeometryUtil.isCollinear(wall4.startCorner.toPointF(), wall4.endCorner.toPointF(), wall0.startCorner.toPointF(), wall0.endCorner.toPointF())) {
                                wall0.endCorner = wall4.endCorner;
                                wall0.stopCornerName = wall4.endCorner.name;
                                // The joined wall's length is the average of the two, e.g. 300 and
                                // 200 give 250.
                                wall0.length = (wall0.length + wall4.length) / 2.0F;
                                room.walls.remove(wall2);
                                room.walls.remove(wall1);
                                room.walls.remove(wall3);
                                room.walls.remove(wall4);
                            } else {
                                BoxModel bm0 = new BoxModel();
                                bm0.start = wall0.startCorner.toPointF();
                                bm0.end = wall0.endCorner.toPointF();
                                BoxModel bm4 = new BoxModel();
                                bm4.start = wall4.startCorner.toPointF();
                                bm4.end = wall4.endCorner.toPointF();
                                PointF newPoint = GeometryUtil.intersection(bm0, bm4);
                                wall0.endCorner.posX = newPoint.x;
                                wall0.endCorner.posY = newPoint.y;
                                wall4.startCorner = wall0.endCorner;
                                wall4.startCornerName = wall0.endCorner.name;
                                room.walls.remove(wall2);
                                room.walls.remove(wall1);
                                room.walls.remove(wall3);
                            }
                        }

                        // Every matched triple loses its middle wall. In the equal-length branches
                        // wall2 is already gone, and a second List.remove returns false without
                        // effect.
                        room.walls.remove(wall2);
                    }
                }
            }
        }

        // After merging, both plan lists are rebuilt from the rooms. Each wall adds only its start
        // corner, so a closed room adds each corner once. A corner shared by two rooms is added
        // once per room.
        layout.walls.clear();
        layout.corners.clear();

        for(int i = 0; i < layout.rooms.size(); ++i) {
            Room room = (Room)layout.rooms.get(i);
            room.points.clear();

            for(int j = 0; j < room.walls.size(); ++j) {
                WallModel wall = (WallModel)room.walls.get(j);
                // Merges reassign corner objects without always updating the names, so the names
                // are copied back from the corners here.
                wall.startCornerName = wall.startCorner.name;
                wall.stopCornerName = wall.endCorner.name;
                layout.walls.add(wall);
                layout.corners.add(wall.startCorner);
                room.points.add(wall.startCorner.toPointF());
            }
        }

        return layout;
    }

    /**
     * Returns the first room with this name, or null.
     */
    public Room findRoomByName(String name) {
        for(int i = 0; i < this.rooms.size(); ++i) {
            if (((Room)this.rooms.get(i)).name.equals(name)) {
                return (Room)this.rooms.get(i);
            }
        }

        return null;
    }

    /**
     * distance is an exclusive upper bound that tightens as nearer walls are found. With
     * forceFlag, an arc wall is hit-tested against the triangle start, control point, end, and the
     * first hit returns at once. Without forceFlag, an arc wall is measured as its straight chord.
     */
    public WallModel findWallWithinDistance(PointF point, float distance, ArrayList<WallModel> walls, boolean forceFlag) {
        WallModel nearestWall = null;

        for(int i = 0; i < walls.size(); ++i) {
            WallModel wall = (WallModel)walls.get(i);
            PointF p1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
            PointF p2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);
            if (wall.isArcwall == 1 && forceFlag) {
                if (forceFlag) {
                    ArrayList<PointF> a = new ArrayList<>();
                    a.add(p1);
                    a.add(wall.arcControlPoint);
                    a.add(p2);
                    if (GeometryUtil.containsPoint(a, point)) {
                        return wall;
                    }
                }
            } else {
                float distTemp = GeometryUtil.pointToSegmentDistance(point, p1, p2);
                if (distTemp < distance) {
                    distance = distTemp;
                    nearestWall = wall;
                }
            }
        }

        return nearestWall;
    }

    public WallModel findNearestWall(PointF p, ArrayList<WallModel> walls) {
        WallModel nearestWall = null;
        // Walls 10000 or more away are never picked. An empty list gives null.
        float dist = 10000.0F;

        for(int i = 0; i < walls.size(); ++i) {
            WallModel wall = (WallModel)walls.get(i);
            PointF p1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
            PointF p2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);
            float distTemp = GeometryUtil.pointToSegmentDistance(p, p1, p2);
            if (distTemp < dist) {
                dist = distTemp;
                nearestWall = wall;
            }
        }

        return nearestWall;
    }

    /**
     * Returns the first wall in this.walls that touches the corner by name and is not equal to
     * currentWall. Returns null when there is none.
     */
    public WallModel findConnectedWall(CornerPoint corner, WallModel currentWall) {
        ArrayList<WallModel> relatedWalls = new ArrayList<>();
        Iterator<WallModel> iterator = this.walls.iterator();

        WallModel wall;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            wall = (WallModel)iterator.next();
        } while(!wall.startCorner.name.equals(corner.name) && !wall.endCorner.name.equals(corner.name) || wall.equals(currentWall));

        return wall;
    }

    /**
     * Adds the centre line and its two ends to the lists unless equal ones are already there.
     * Returns the start cap or the end cap, whichever forms the larger triangle with the start
     * corner. A tie picks the end cap.
     */
    public BoxModel collectWallSegment(WallModel currentWall, ArrayList<BoxModel> newLines, ArrayList<PointF> newPoints) {
        BoxModel bm0 = new BoxModel(currentWall.innerStartPoint, currentWall.outerStartPoint);
        BoxModel bm1 = new BoxModel(currentWall.innerEndPoint, currentWall.outerEndPoint);
        PointF cp1 = new PointF(currentWall.startCorner.posX, currentWall.startCorner.posY);
        PointF cp2 = new PointF(currentWall.endCorner.posX, currentWall.endCorner.posY);
        BoxModel bm = new BoxModel(cp1, cp2);
        float area0 = GeometryUtil.triangleArea(cp1, currentWall.innerStartPoint, currentWall.outerStartPoint);
        float area1 = GeometryUtil.triangleArea(cp1, currentWall.outerEndPoint, currentWall.innerEndPoint);
        BoxModel b = area0 > area1 ? bm0 : bm1;

        if (!newLines.contains(bm)) {
            newLines.add(bm);
        }

        if (!newPoints.contains(bm.start)) {
            newPoints.add(bm.start);
        }

        if (!newPoints.contains(bm.end)) {
            newPoints.add(bm.end);
        }

        return b;
    }

    /**
     * A non-zero wall.vector is reused as is. Otherwise the result is computed, cached on the wall
     * and returned. A room with this name must exist, because its points are read.
     */
    public Vector2D getWallNormal(WallModel wall, String name) {
        Vector2D v;
        if (wall.vector != null && !wall.vector.equals(new Vector2D(0.0F, 0.0F))) {
            v = wall.vector;
            return v;
        } else {
            Room r = this.findRoomByName(name);
            // Half of the end-to-start vector, normalized to length 5 and turned 90 degrees. The
            // midpoint plus this vector is the probe tested against the room polygon.
            v = new Vector2D((wall.startCorner.posX - wall.endCorner.posX) / 2.0F, (wall.startCorner.posY - wall.endCorner.posY) / 2.0F);
            v = v.normalize();
            v = v.scale(5.0F);
            v = v.rotate(90.0F);
            PointF p = new PointF((wall.startCorner.posX + wall.endCorner.posX) / 2.0F + v.x, (wall.startCorner.posY + wall.endCorner.posY) / 2.0F + v.y);
            boolean inRoom = GeometryUtil.containsPoint(r.points, p);
            if (inRoom) {
                wall.vector = v;
                return v;
            } else {
                // The normal must point into the room
                wall.vector = v.opposite(v);
                return wall.vector;
            }
        }
    }

    public ArrayList<WallModel> findWallsAlongLine(PointF a, PointF b, Room room) {
        ArrayList<WallModel> walls = this.findWallsForPolygon(room.points);
        ArrayList<WallModel> targetWalls = new ArrayList<>();

        for(int i = 0; i < walls.size(); ++i) {
            WallModel wall = (WallModel)walls.get(i);
            PointF target1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
            PointF target2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);
            if (GeometryUtil.segmentsOverlap(a, b, target1, target2)) {
                targetWalls.add(wall);
            }
        }

        return targetWalls;
    }

    /**
     * Returns null only when realityWalls is set and points is null. realityWalls must not be
     * empty, since index 0 is the fallback. Output walls follow the outline order, and the last
     * edge wraps back to the first point.
     */
    public ArrayList<WallModel> buildRoomWalls(Room room) {
        if (room != null && room.realityWalls != null && room.points == null) {
            return null;
        } else {
            ArrayList<WallModel> newWalls = new ArrayList<>();
            ArrayList<PointF> points = this.getRoomOutline(room);

            for(int i = 0; i < points.size(); ++i) {
                PointF p1 = (PointF)points.get(i);
                PointF p2 = (PointF)points.get((i + 1) % points.size());

                int j;
                for(j = 0; j < room.realityWalls.size(); ++j) {
                    WallModel wall = (WallModel)room.realityWalls.get(j);
                    PointF p3 = wall.startCorner.toPointF();
                    PointF p4 = wall.endCorner.toPointF();
                    if (GeometryUtil.segmentsOverlap(p1, p2, p3, p4)) {
                        break;
                    }
                }

                // No wall on this edge: fall back to the first one
                if (j >= room.realityWalls.size()) {
                    j = 0;
                }

                WallModel orginWall = (WallModel)room.realityWalls.get(j);
                float newDimension = GeometryUtil.distance(p1, p2);
                float originDimension = GeometryUtil.distance(orginWall.startCorner.toPointF(), orginWall.endCorner.toPointF());
                CornerPoint newCorner1;
                CornerPoint newCorner2;
                // Edges within 2 units of the matched wall's length reuse a copy of it. Longer or
                // shorter edges get a new wall with a fresh UUID that inherits length and height.
                if (Math.abs(newDimension - originDimension) < 2.0F) {
                    WallModel newWall = orginWall.copy();
                    PointF point = newWall.startCorner.toPointF();
                    // The copy is flipped when its start sits on p2, so it runs p1 to p2 like the
                    // edge.
                    if (point.equals(p2.x, p2.y)) {
                        newCorner1 = newWall.startCorner;
                        newCorner2 = newWall.endCorner;
                        newWall.startCorner = newCorner2;
                        newWall.startCornerName = newWall.stopCornerName;
                        newWall.endCorner = newCorner1;
                        newWall.stopCornerName = newCorner1.name;
                    }

                    newWalls.add(newWall);
                    newWall.vector = this.wallNormal(newWall, room);
                } else {
                    WallModel newWall = new WallModel();
                    newCorner1 = this.getOrCreatePoint(p1);
                    newCorner2 = this.getOrCreatePoint(p2);
                    newWall.name = CommonUtils.generateUuid();
                    newWall.startCorner = newCorner1;
                    newWall.endCorner = newCorner2;
                    newWall.startCornerName = newCorner1.name;
                    newWall.stopCornerName = newCorner2.name;
                    newWall.length = orginWall.length;
                    newWall.height = orginWall.height;
                    // Dividing by 0.05 multiplies by 20. For example, 7.5 from halveDimension
                    // gives 150.
                    newWall.distance = ScreenUtil.halveDimension(newDimension, MeasureApi.mContext) / 0.05F;
                    newWalls.add(newWall);
                    newWall.vector = this.wallNormal(newWall, room);
                }
            }

            return newWalls;
        }
    }

    /**
     * Both ends only need to appear somewhere in a room's points, not as neighbouring points.
     */
    public ArrayList findRoomsContainingWall(WallModel wall) {
        ArrayList<Room> targetRooms = new ArrayList<>();
        PointF point1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
        PointF point2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);

        for(int i = 0; i < this.rooms.size(); ++i) {
            ArrayList<PointF> points = ((Room)this.rooms.get(i)).points;
            if (points.contains(point1) && points.contains(point2)) {
                targetRooms.add(this.rooms.get(i));
            }
        }

        return targetRooms;
    }

    /**
     * Matches exact coordinates in either direction and takes the first wall per edge. Edges with
     * no wall are skipped, so the result can be shorter than the outline.
     */
    public ArrayList<WallModel> findWallsForPolygon(ArrayList<PointF> points) {
        ArrayList<WallModel> polygonWalls = new ArrayList<>();

        for(int i = 0; i < points.size(); ++i) {
            PointF p1 = (PointF)points.get(i);
            PointF p2 = (PointF)points.get((i + 1) % points.size());

            for(int j = 0; j < this.walls.size(); ++j) {
                WallModel wall = (WallModel)this.walls.get(j);
                PointF point1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                PointF point2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);
                if (p1.equals(point1) && p2.equals(point2) || p2.equals(point1) && p1.equals(point2)) {
                    polygonWalls.add(wall);
                    break;
                }
            }
        }

        return polygonWalls;
    }

    /**
     * Modes 1001, 1003 and 1005 share buildOpenModel. Any unlisted mode goes to computeOpening.
     * The mode is always passed through.
     */
    public HashMap computeByMode(PointF pointF, int mode) {
        HashMap m;
        switch(mode) {
            case 1001:
                m = this.buildOpenModel(pointF, mode);
                break;
            case 1002:
                m = this.buildOpeningModel(pointF, mode);
                break;
            case 1003:
                m = this.buildOpenModel(pointF, mode);
                break;
            case 1004:
                m = this.createOpenModel(pointF, mode);
                break;
            case 1005:
                m = this.buildOpenModel(pointF, mode);
                break;
            default:
                m = this.computeOpening(pointF, mode);
        }

        return m;
    }
}
