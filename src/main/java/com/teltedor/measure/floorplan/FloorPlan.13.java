package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FloorPlan implements Serializable {

    private static Context context = MeasureApi.mContext;
    public ArrayList<String> labels;
    private ArrayList<CornerPoint> corners;
    private ArrayList<WallModel> walls;
    private ArrayList<Room> rooms;
    private ArrayList<Opening> openings;
    private ArrayList<StructureModel> boxes;
    public ArrayList<BoxModel> segments;

    /**
     * Returns "centerPoint" (null when nothing snaps) and "type" ("1" when only end-distance
     * checks failed, otherwise "0").
     */
    public HashMap<String, Object> findSnapPoint(PointF p1, PointF p2, int len, boolean isClick) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        WallModel tempWall = null;
        ArrayList<WallModel> intersectWall = new ArrayList<WallModel>();
        ArrayList<WallModel> parallelWall = new ArrayList<WallModel>();
        WallModel returnWall = null;

        float minDist = 9999999.0F;
        for (int i = 0; i < walls.size(); i++) {
            WallModel w = walls.get(i);
            PointF wP1 = w.startCorner.toPointF();
            PointF wP2 = w.endCorner.toPointF();

            PointF p = GeometryUtil.footOfPerpendicular(p1, wP1, wP2);
            float minlen = GeometryUtil.distance(p1, p);
            // Converts the pixel distance into model units: dp divided by 0.05, so 10 dp becomes
            // 200 units.
            float tempDist = ScreenUtil.pxToDp(minlen, MeasureApi.mContext) / 0.05F;

            // Only walls closer than half of (w.length + len) count; e.g. 240 and 120 give a
            // 180-unit limit. A zero distance (p1 on the wall line) is excluded.
            if (tempDist > 0 && tempDist < ((w.length + len) / 2.0F)) {
                boolean isIntersect = GeometryUtil.segmentsIntersect(p2, p1, wP1, wP2);
                if (GeometryUtil.isOnSegment(wP1, wP2, p) && !isIntersect) {
                    if (GeometryUtil.isSamePoint(w.startCorner.toPointF(), p2)
                            || GeometryUtil.isSamePoint(w.endCorner.toPointF(), p2)) {
                    } else {
                        tempWall = w;
                    }
                } else if (isIntersect) {
                    // A loop that runs at most once and is used as a breakable block.
                    while (true) {
                        if (!hasWallWithName(w.name)) {
                            break;
                        }
                        // corner type 3 is left alone
                        if (getOrCreatePoint(p2).type == 3) {
                            break;
                        }
                        PointF dx1 = GeometryUtil.footOfPerpendicular(wP1, p1, p2);

                        PointF dx2 = GeometryUtil.footOfPerpendicular(wP2, p1, p2);

                        float miny = GeometryUtil.distance(dx1, p1) < GeometryUtil.distance(dx1, p2) ?
                                GeometryUtil.distance(dx1, p1) : GeometryUtil.distance(dx1, p2);
                        float minx = GeometryUtil.distance(dx2, p1) < GeometryUtil.distance(dx2, p2) ?
                                GeometryUtil.distance(dx2, p1) : GeometryUtil.distance(dx2, p2);
                        float minlen2 = miny < minx ? miny : minx;
                        // Unlike tempDist, minlen2 is in pixels. It is the shortest distance from
                        // the feet of the wall's endpoints to either end of p1-p2.
                        if (minlen2 < 48) {
                            if (!parallelWall.contains(w)) {
                                parallelWall.add(w);
                            }
                        }

                        // Among the crossing walls, the one nearest to p1 wins. minDist stays in
                        // pixels because line 161 subtracts it from a pixel length.
                        if (minlen2 < 48 && minlen < minDist) {
                            minDist = minlen;
                            returnWall = w;
                        }

                        break;
                    }
                } else if (!isIntersect) {

                    CornerPoint lastPoint = getOrCreatePoint(p2);
                    if (lastPoint == null || lastPoint.type == 3) {
                        continue;
                    }

                    float endLen = ScreenUtil.pxToDp(GeometryUtil.distanceToSegmentEnd(p, wP1, wP2), MeasureApi.mContext)
                            / 0.05F;

                    if (!isIntersect && !intersectWall.contains(w)) {
                        // If the foot is too far from the wall end, type "1" is recorded and
                        // scanning continues, so later walls can still be snapped.
                        if (!(endLen > 0 && endLen < ((w.length + len) / 2.0F))) {
                            resultMap.put("centerPoint", null);
                            resultMap.put("type", "1");
                            continue;
                        }
                        intersectWall.add(w);
                    }
                }

            }
        }

        // A wall beside p1 plus an end-near wall blocks snapping: type "0" with no center.
        if (intersectWall != null && intersectWall.size() > 0 && tempWall != null) {
            resultMap.put("centerPoint", null);
            resultMap.put("type", "0");
        } else if ("1".equals(resultMap.get("type")) && returnWall == null) {
            resultMap.put("centerPoint", null);
            resultMap.put("type", "1");
        } else {
            PointF centerPoint = p1;
            if (returnWall != null) {

                // With several candidate walls, the one whose line is nearest to the dangling
                // corner replaces the nearest-to-p1 choice. Without a dangling corner the earlier
                // choice stays.
                if (parallelWall.size() > 1) {

                    CornerPoint danglingPoint = findDanglingPoint();
                    if (danglingPoint != null) {
                        float finTmpDist = 1E10F;
                        for (int i = 0; i < parallelWall.size(); i++) {
                            WallModel temp = parallelWall.get(i);

                            PointF finMidPoint = GeometryUtil.footOfPerpendicular(danglingPoint.toPointF(),
                                    temp.startCorner.toPointF(), temp.endCorner.toPointF());
                            float dist = GeometryUtil.distance(finMidPoint, danglingPoint.toPointF());

                            if (dist < finTmpDist) {
                                finTmpDist = dist;
                                returnWall = parallelWall.get(i);
                            }
                        }

                    }
                }

                PointF midPoint = null;
                if (0 == 0) {
                    midPoint = new PointF(p1.x, p1.y);
                }

                PointF tp = GeometryUtil.footOfPerpendicular(midPoint, returnWall.startCorner.toPointF(),
                        returnWall.endCorner.toPointF());
                PointF moveP2PByWall1 = GeometryUtil.perpendicularOffset(returnWall.startCorner.toPointF(), p2, p1),
                        moveP2PByWall2 = GeometryUtil.perpendicularOffset(returnWall.endCorner.toPointF(), p2, p1);
                boolean isOverLap = overlapsOnAxis(returnWall.startCorner.toPointF(), returnWall.endCorner.toPointF(), p2, p1);
                // When both perpendicular offsets are (0,0) and the segments don't overlap on the
                // axis, p1 is moved onto the wall line at the foot tp, and p2 is dragged by the
                // same vector.
                if (moveP2PByWall1.equals(0.0f, 0.0f) && moveP2PByWall2.equals(0.0f, 0.0f) && !isOverLap) {
                    Vector2D mva = new Vector2D(tp.x - midPoint.x, tp.y - midPoint.y);
                    midPoint.x += mva.x;
                    midPoint.y += mva.y;

                    PointF mvpp = new PointF(p2.x + mva.x, p2.y + mva.y);
                    // centerPoint changes only if dragEndpoint accepts moving p2; otherwise p1 is
                    // returned unchanged.
                    if (dragEndpoint(p2, mvpp)) {
                        centerPoint = midPoint;
                    }
                } else {
                    float centerLen = 0.05f;
                    // Pushes p1 away from the wall until it sits exactly at the snap threshold.
                    // Example: returnWall.length 240 and len 120 give 180 units, times 0.05 is 9
                    // dp, converted to px; minDist (px) is then subtracted so only the missing
                    // distance is added.
                    float dlen = ScreenUtil.dpToPx(((returnWall.length + len) / 2.0F) * centerLen, MeasureApi.mContext)
                            - minDist;

                    Vector2D mva = new Vector2D(midPoint.x - tp.x, midPoint.y - tp.y);
                    Vector2D mvb = mva.normalize().scale(dlen);

                    midPoint.x += mvb.x;
                    midPoint.y += mvb.y;

                    PointF mvpp = new PointF(p2.x + mvb.x, p2.y + mvb.y);

                    if (dragEndpoint(p2, mvpp)) {
                        centerPoint = midPoint;
                    }
                }

            } else {
                centerPoint = null;
            }
            resultMap.put("centerPoint", centerPoint);
            resultMap.put("type", "0");
        }
        return resultMap;

    }

    /**
     * Returns the wall and point of the hit nearest to p1 along p1-p2, or an empty map when
     * nothing is hit.
     */
    public HashMap findNearestWallHit(PointF p1, PointF p2, ArrayList<WallModel> list) {
        HashMap hs = new HashMap();

        BoxModel base = new BoxModel();
        BoxModel temp = new BoxModel();

        base.start = new PointF(p1.x, p1.y);
        base.end = new PointF(p2.x, p2.y);

        ArrayList<PointF> vs = new ArrayList<PointF>();
        ArrayList<WallModel> ws = new ArrayList<WallModel>();
        for (int i = 0; i < list.size(); i++) {
            WallModel w = list.get(i);
            temp.start = new PointF(w.startCorner.posX, w.startCorner.posY);
            temp.end = new PointF(w.endCorner.posX, w.endCorner.posY);

            PointF cp = GeometryUtil.intersection(base, temp);
            // (0,0) and (-1,-1) mean no intersection
            if (!cp.equals(0.0f, 0.0f) && !cp.equals(-1.0f, -1.0f) && !GeometryUtil.isSamePoint(cp, p1)) {
                vs.add(cp);
                ws.add(w);
            }
        }

        PointF finVf = new PointF();
        // vs and ws are filled together, so finVi indexes both.
        int finVi = 0;
        if (vs.size() > 0) {
            finVf = vs.get(0);
            float dist = GeometryUtil.distance(p1, finVf);
            for (int j = 1; j < vs.size(); j++) {
                PointF vf = vs.get(j);
                float dist2 = GeometryUtil.distance(p1, vf);
                if (dist2 < dist) {
                    dist = dist2;
                    finVf = vf;
                    finVi = j;
                }
            }
        }

        if (ws.size() > 0) {
            hs.put("returnWall", ws.get(finVi));
            hs.put("returnPoint", finVf);
        }

        return hs;
    }

    /**
     * Always returns "tempWall", which is the given wall unless a room edge covered by several
     * walls contains it by name. In that case the result spans the whole edge.
     */
    public HashMap findWallOnRoomEdge(Room room, WallModel wall) {

        HashMap hs = new HashMap();
        hs.put("tempWall", wall);

        ArrayList<PointF> pfs = removeCollinearCorners(room);
        for (int i = 0; i < pfs.size(); i++) {

            PointF f1 = pfs.get(i);
            PointF f2;
            // The last corner pairs with the first so the room outline is closed.
            if (i == pfs.size() - 1) {
                f2 = pfs.get(0);
            } else {
                f2 = pfs.get(i + 1);
            }
            ArrayList<WallModel> ws = findWallsAlongLine(f1, f2, room);
            if (ws.size() > 1) {
                boolean isWallFinded = false;
                for (WallModel w : ws) {
                    if (w.name.equals(wall.name)) {
                        isWallFinded = true;
                        break;
                    }
                }
                if (isWallFinded) {

                    WallModel tempWall = new WallModel();
                    tempWall.name = wall.name;
                    tempWall.startCorner = new CornerPoint(f1.x, f1.y);
                    tempWall.endCorner = new CornerPoint(f2.x, f2.y);
                    hs.put("tempWall", tempWall);
                    hs.put("p1", f1);
                    hs.put("p2", f2);
                    hs.put("walls", ws);
                    return hs;
                }

            }
        }

        return hs;
    }

    /**
     * flag "0" is invalid input, "1" accepted, "2" overlaps others (names in "conflitRooms"), "3"
     * has wall errors in "errorWall".
     */
    public HashMap<String, Object> checkRoom(Room room, boolean isFinish) {
        HashMap<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.put("flag", "0");
        if (room == null || room.points == null) {
            return returnMap;
        } else if (getCorners().size() <= 1) {
            normalizeRoom(room);
            returnMap.put("flag", "1");
        }

        // normalizeRoom runs here only when room.opening is non-null.
        if (room.opening != null && normalizeRoom(room)) {

            ArrayList<Room> overlapRooms = findOverlappingRooms(room);
            if (overlapRooms != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < overlapRooms.size(); i++) {
                    Room temp = overlapRooms.get(i);
                    sb.append(temp.funcName);
                    if (i != overlapRooms.size() - 1) {
                        sb.append(",");
                    }
                }

                returnMap.put("conflitRooms", sb.toString());
                returnMap.put("flag", "2");
            } else {

                if (isFinish) {
                    ArrayList<ArrayList<WallModel>> errorWallArrays = groupWallsBySide(room);
                    if (errorWallArrays != null) {
                        returnMap.put("flag", "3");
                        returnMap.put("errorWall", errorWallArrays);
                        return returnMap;
                    }

                }
                returnMap.put("flag", "1");
            }
        }

        return returnMap;
    }

    public HashMap placeOpening(WallModel wall, Opening opening) {
        return placeOpening(wall, opening, null);
    }


    /**
     * flag "0" rejects, "2" placed, "1" conflicts, "3" outer edge not on a room wall. Later checks
     * overwrite earlier flags.
     */
    public HashMap placeOpening(WallModel wall, Opening opening, Room room) {

        HashMap hs = new HashMap();

        // Model units are scaled by 0.05 to dp, then to px; width 1800 becomes 90 dp.
        float openingW = ScreenUtil.dpToPx(opening.width * 0.05f, MeasureApi.mContext);

        float offsetW = ScreenUtil.dpToPx(opening.step * 0.05f, MeasureApi.mContext);

        // Height values are compared with wall.height in model units without conversion.
        float openingH = opening.height;

        float openingY = opening.offGroundHeight;


        // Used as the opening's extent across the wall, half to each side of the wall line.
        float openingLen = ScreenUtil.dpToPx(wall.length * 0.05f, MeasureApi.mContext);

        PointF[] pfs = new PointF[6];

        PointF wp1 = new PointF(wall.startCorner.posX, wall.startCorner.posY);
        PointF wp2 = new PointF(wall.endCorner.posX, wall.endCorner.posY);

        boolean isCl = false;
        float dd1 = GeometryUtil.distance(opening.anchorPoint, wp1);
        float dd2 = GeometryUtil.distance(opening.anchorPoint, wp2);
        // On equal distances the opening is measured from the end corner.
        if (dd1 < dd2)
            isCl = true;
        else
            isCl = false;

        // The step may change here, so offsetW is recomputed.
        if (adjustOpeningStep(opening, isCl)) {
            offsetW = ScreenUtil.dpToPx(opening.step * 0.05f, MeasureApi.mContext);
        }

        if (openingW < 10) {
            hs.put("flag", "0");
        } else if (openingH + openingY > wall.height) {
            hs.put("flag", "0");

        } else {

            float maxOpenLen = ScreenUtil.dpToPx(MeasureConfig.minWallLength * 0.05f, MeasureApi.mContext);
            float tmpOpenLen = GeometryUtil.distance(wp1, wp2);
            // Overshoot past the wall end is trimmed when within the minWallLength tolerance and
            // rejected beyond it. Example: wall 200 px, offset 50, width 170 gives 20 px
            // overshoot, so width becomes 150 px.
            if (openingW + offsetW - tmpOpenLen > maxOpenLen) {
                hs.put("flag", "0");
                return hs;
            }

            // shrink the opening so it ends at the wall end
            if (openingW + offsetW - tmpOpenLen > 0) {
                openingW = tmpOpenLen - offsetW;

                // The trimmed width is written back to the opening in model units.
                opening.width = ScreenUtil.pxToDp(openingW, MeasureApi.mContext) / 0.05f;
            }

            // measure from the wall end nearest to the anchor point
            if (isCl) {
                Vector2D tempW = new Vector2D(wp2.x - wp1.x, wp2.y - wp1.y);

                Vector2D tempV1 = tempW.unitOf(tempW);
                Vector2D newTempV1 = tempV1.scale(offsetW);

                Vector2D tempV2 = tempW.unitOf(tempW);
                Vector2D newTempV2 = tempV2.scale(openingW + offsetW);
                PointF A = new PointF(newTempV1.x + wp1.x, newTempV1.y + wp1.y);
                PointF B = new PointF(newTempV2.x + wp1.x, newTempV2.y + wp1.y);
                if (!GeometryUtil.isOnSegment(wp1, wp2, A) || !GeometryUtil.isOnSegment(wp1, wp2, B)) {
                    hs.put("flag", "0");
                    return hs;
                }

                // AB rotated gives one normal, and BA rotated gives its opposite. So wb and we lie
                // on one side, and wc and wd on the other.
                Vector2D tempWidth = new Vector2D(B.x - A.x, B.y - A.y).rotate(90);
                Vector2D newTempWidth = tempWidth.normalize().scale(openingLen / 2);

                PointF wb = new PointF(A.x + newTempWidth.x, A.y + newTempWidth.y);

                Vector2D wcWc = newTempWidth.reverse(newTempWidth);
                PointF wc = new PointF(A.x + wcWc.x, A.y + wcWc.y);

                Vector2D tempWidth2 = new Vector2D(A.x - B.x, A.y - B.y).rotate(90);
                Vector2D newTempWidth2 = tempWidth2.normalize().scale(openingLen / 2);
                PointF wd = new PointF(B.x + newTempWidth2.x, B.y + newTempWidth2.y);

                Vector2D weWe = newTempWidth2.reverse(newTempWidth2);
                PointF we = new PointF(B.x + weWe.x, B.y + weWe.y);

                pfs[0] = A;
                pfs[1] = B;
                pfs[2] = wd;
                pfs[3] = wc;
                pfs[4] = we;
                pfs[5] = wb;

            } else {

                Vector2D tempW = new Vector2D(wp1.x - wp2.x, wp1.y - wp2.y);

                Vector2D tempV1 = tempW.unitOf(tempW);
                Vector2D newTempV1 = tempV1.scale(offsetW);

                Vector2D tempV2 = tempW.unitOf(tempW);
                Vector2D newTempV2 = tempV2.scale(openingW + offsetW);

                PointF A = new PointF(newTempV1.x + wp2.x, newTempV1.y + wp2.y);
                PointF B = new PointF(newTempV2.x + wp2.x, newTempV2.y + wp2.y);
                if (!GeometryUtil.isOnSegment(wp1, wp2, A) || !GeometryUtil.isOnSegment(wp1, wp2, B)) {
                    hs.put("flag", "0");
                    return hs;
                }

                Vector2D tempWidth = new Vector2D(B.x - A.x, B.y - A.y).rotate(90);
                Vector2D newTempWidth = tempWidth.normalize().scale(openingLen / 2);

                PointF wb = new PointF(A.x + newTempWidth.x, A.y + newTempWidth.y);
                Vector2D wcWc = newTempWidth.reverse(newTempWidth);
                PointF wc = new PointF(A.x + wcWc.x, A.y + wcWc.y);

                Vector2D tempWidth2 = new Vector2D(A.x - B.x, A.y - B.y).rotate(90);
                Vector2D newTempWidth2 = tempWidth2.normalize().scale(openingLen / 2);
                PointF wd = new PointF(B.x + newTempWidth2.x, B.y + newTempWidth2.y);

                Vector2D weWe = newTempWidth2.reverse(newTempWidth2);
                PointF we = new PointF(B.x + weWe.x, B.y + weWe.y);

                pfs[0] = A;
                pfs[1] = B;
                pfs[2] = wd;
                pfs[3] = wc;
                pfs[4] = we;
                pfs[5] = wb;
            }

            // offsetPoint1 keeps its direction from the anchor but takes the anchor-to-A distance.
            Vector2D moVV = new Vector2D(opening.offsetPoint1.x - opening.anchorPoint.x,
                    opening.offsetPoint1.y - opening.anchorPoint.y);
            float finDist = GeometryUtil.distance(pfs[0], opening.anchorPoint);
            Vector2D moV = moVV.normalize().scale(finDist);
            opening.offsetPoint1 = new PointF(moV.x + opening.anchorPoint.x, moV.y + opening.anchorPoint.y);

            ArrayList<Room> geo = new ArrayList<Room>();
            if (wall != null)
                geo = findRoomsContainingWall(wall);


            HashMap<String, Object> room1Map = findRoomAt(geo, pfs[5]);
            HashMap<String, Object> room2Map = findRoomAt(geo, pfs[4]);
            Vector2D rv;
            // The whole outline is shifted by half its depth toward one side, chosen by which
            // rooms contain the corner points.
            if (!"0".equals(room1Map.get("type")) && !"0".equals(room2Map.get("type"))) {
                rv = new Vector2D(pfs[3].x - pfs[0].x, pfs[3].y - pfs[0].y);
            } else {
                rv = new Vector2D(pfs[5].x - pfs[0].x, pfs[5].y - pfs[0].y);
            }
            opening.points.clear();

            for (int i = 0; i < pfs.length; i++) {
                pfs[i] = new PointF(pfs[i].x + rv.x, pfs[i].y + rv.y);
            }

            // Points 0-1 and 4-5 are always the two long edges and 2-3 the centre line. Later
            // checks read these indices.
            if ("0".equals(room1Map.get("type")) && "0".equals(room2Map.get("type"))) {
                opening.points.add(pfs[3]);
                opening.points.add(pfs[2]);
                opening.points.add(pfs[0]);
                opening.points.add(pfs[1]);
                opening.points.add(pfs[5]);
                opening.points.add(pfs[4]);
            } else {
                opening.points.add(pfs[5]);
                opening.points.add(pfs[4]);
                opening.points.add(pfs[0]);
                opening.points.add(pfs[1]);
                opening.points.add(pfs[3]);
                opening.points.add(pfs[2]);
            }

            hs.put("flag", "2");
            hs.put("openModel", opening);


            // Walls whose ends are both type-3 corners flag the placement.
            if ((wall.startCorner.type == 3)
                    && (wall.endCorner.type == 3)) {
                hs.put("flag", "1");
            }

            PointF pf1 = pfs[2];
            PointF pf2 = pfs[3];

            ArrayList<Opening> wallOpenings = groupsByName(wall.name);
            if (wallOpenings != null || wallOpenings.size() != 0) {
                for (int i = 0; i < wallOpenings.size(); i++) {
                    Opening window = wallOpenings.get(i);
                    // For these types both long edges of the other opening are tested against the
                    // edge pf1-pf2. Otherwise only the other opening's first edge is tested
                    // against this opening's edges.
                    if (window.openingType == 1003
                            || window.openingType == 1005
                            || window.openingType == 1001 || opening.openingType == 1005
                            ) {
                        ArrayList<PointF> windowPoints = window.points;
                        PointF cf1 = windowPoints.get(0);
                        PointF cf2 = windowPoints.get(1);
                        boolean b1 = GeometryUtil.isOnSegment(pf1, pf2, cf1) || GeometryUtil.isOnSegment(pf1, pf2, cf2)
                                || GeometryUtil.isOnSegment(cf1, cf2, pf1) || GeometryUtil.isOnSegment(cf1, cf2, pf2);
                        PointF cf3 = windowPoints.get(4);
                        PointF cf4 = windowPoints.get(5);
                        boolean b2 = GeometryUtil.isOnSegment(pf1, pf2, cf3) || GeometryUtil.isOnSegment(pf1, pf2, cf4)
                                || GeometryUtil.isOnSegment(cf3, cf4, pf1) || GeometryUtil.isOnSegment(cf3, cf4, pf2);
                        if (b1 || b2) {
                            hs.put("flag", "1");
                            continue;
                        }
                    } else {
                        ArrayList<PointF> windowPoints = window.points;
                        PointF cf1 = windowPoints.get(0);
                        PointF cf2 = windowPoints.get(1);
                        boolean b1 = GeometryUtil.isOnSegment(cf1, cf2, opening.points.get(0))
                                || GeometryUtil.isOnSegment(cf1, cf2, opening.points.get(1));
                        boolean b2 = GeometryUtil.isOnSegment(cf1, cf2, opening.points.get(4))
                                || GeometryUtil.isOnSegment(cf1, cf2, opening.points.get(5));
                        if (b1 || b2) {
                            hs.put("flag", "1");

                        }

                    }

                }
            }

            opening.wallName = wall.name;
            // A new name is generated on every call.
            opening.name = CommonUtils.generateUuid();
            opening.openingName = "门洞";
            if (opening.openingType == 1001) {
                opening.openingName = "直窗";
            } else if (opening.openingType == 1005) {
                opening.openingName = "垭口";
            }
            if (overlapsOpening(opening, wall)) {
                hs.put("flag", "1");
            }

            // the outer edge has to lie on one of the room's walls
            if (room != null) {
                ArrayList<WallModel> eachWalls = room.realityWalls;
                if (eachWalls != null) {
                    PointF p1 = opening.points.get(4);
                    PointF p2 = opening.points.get(5);
                    PointF middlePoint = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
                    boolean flag = false;
                    for (WallModel wm : eachWalls) {
                        // Only the first wall whose line holds the edge midpoint is tested. Both
                        // edge ends must lie on that wall segment; an empty wall list gives flag
                        // "3".
                        boolean contains = GeometryUtil.isOnLine(wm.startCorner.toPointF(), wm.endCorner.toPointF(), middlePoint);
                        if (contains) {
                            boolean res1 = GeometryUtil.isOnSegment(wm.startCorner.toPointF(), wm.endCorner.toPointF(), p1);
                            boolean res2 = GeometryUtil.isOnSegment(wm.startCorner.toPointF(), wm.endCorner.toPointF(), p2);
                            if (res1 && res2) {
                                flag = true;
                            }
                            break;
                        } else {
                            flag = false;
                        }
                    }
                    if (!flag)
                        hs.put("flag", "3");
                }
            }
        }
        return hs;
    }
}
