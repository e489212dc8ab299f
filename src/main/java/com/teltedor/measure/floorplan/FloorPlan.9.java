package com.teltedor.measure.floorplan;

import android.content.Context;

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
import java.util.Map;

public class FloorPlan implements Serializable {
    private static Context context = MeasureApi.mContext;
    private Settings2 settings; // The settings object

    private ArrayList<CornerPoint> corners; // A list of corners
    private ArrayList<WallModel> walls; // A list of walls
    private ArrayList<StructureModel> boxes; // A list of boxes
    private ArrayList<Room> rooms; // A list of rooms
    private ArrayList<TextLabel> markers; // A list of markers
    public ArrayList<String> labels;
    public ArrayList<BoxModel> segments;

    // Builds a wall marker opening for the given point; "flag" is "1" when it was attached to a wall
    private HashMap createOpenModel(PointF point, int type) {
        float defaultWidth = ScreenUtil.doubleDimension(30.0F, context);
        float defaultHeight = ScreenUtil.doubleDimension(15.0F, context);
        Opening openModel = new Opening(type);
        HashMap result = new HashMap();
        // The caller's point is shifted in place by (-120, -80), so the caller sees the moved
        // point. Every lookup below also uses the shifted position.
        point.x = point.x - 120;
        point.y = point.y - 80;
        openModel.openingName = String.valueOf("墙标");
        // Only a wall within 30 units that is not an arc wall gets an attached marker. Any other
        // case ends in the flag "0" branch.
        WallModel targetWall = findWallWithinDistance(point, 30, walls, false);
        if (targetWall != null && targetWall.isArcwall != 1) {
            ArrayList<Room> allRooms = findRoomsContainingWall(targetWall);
            Map pointRoom = findRoomContaining(point, this.rooms);
            Room room = (Room) pointRoom.get("room");
            if (room != null) {
                Map roomWall = findRoomWallSegment(room, targetWall);
                WallModel tempWall = (WallModel) roomWall.get("tempWall");
                PointF[] corner = new PointF[6];
                PointF start = new PointF(tempWall.startCorner.posX, tempWall.startCorner.posY);
                PointF end = new PointF(tempWall.endCorner.posX, tempWall.endCorner.posY);
                PointF po = GeometryUtil.projectPoint(point, start, end);
                // A projection of (0,0) is taken as "no projection". The marker is then placed
                // free at the point, with flag "0".
                if (!po.equals(0, 0)) {
                    float distanceFromStart = GeometryUtil.distance(start, end);
                    // The marker never takes more than 80% of the wall segment. For example, a
                    // wall 25 long cuts a width of 30 down to 20.
                    if (defaultWidth > distanceFromStart * 0.8) {
                        defaultWidth = (float) (distanceFromStart * 0.8);
                    }
                    PointF a = new PointF(0, 0);
                    PointF b = new PointF(0, 0);
                    boolean flag = true;
                    // Near the start, the span a-b snaps to begin at the start corner. Since the
                    // width is at most 0.8 of the length, this test and the end test cannot both
                    // hold for a point on the segment.
                    if (GeometryUtil.distance(start, po) < defaultWidth / 2) {
                        flag = false;
                        Vector2D v1 = new Vector2D(end.x - start.x, end.y - start.y);
                        Vector2D v2 = v1.normalize().scale(defaultWidth);
                        a = start;
                        b = new PointF(start.x + v2.x, start.y + v2.y);
                    }
                    if (GeometryUtil.distance(end, po) < defaultWidth / 2) {
                        flag = false;
                        Vector2D v1 = new Vector2D(start.x - end.x, start.y - end.y);
                        Vector2D v2 = v1.normalize().scale(defaultWidth);
                        a = new PointF(end.x + v2.x, end.y + v2.y);
                        b = end;
                    }
                    // Otherwise the span is centered on the projection, half the width to each
                    // side.
                    if (flag) {
                        Vector2D v1 = new Vector2D(start.x - po.x, start.y - po.y);
                        Vector2D v2 = v1.normalize().scale(defaultWidth / 2);
                        a = new PointF(po.x + v2.x, po.y + v2.y);
                        Vector2D v3 = new Vector2D(end.x - po.x, end.y - po.y);
                        Vector2D v4 = v3.normalize().scale(defaultWidth / 2);
                        b = new PointF(po.x + v4.x, po.y + v4.y);
                    }
                    corner[0] = a;
                    corner[1] = b;
                    PointF center = new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
                    float startToCenter = GeometryUtil.distance(center, start);
                    float endToCenter = GeometryUtil.distance(center, end);
                    Vector2D v1 = new Vector2D(b.x - a.x, b.y - a.y);
                    Vector2D v2 = v1.cross(v1);
                    Vector2D v3 = v2.rotate(90).normalize();
                    PointF po1 = new PointF(center.x + v3.x * defaultHeight / 2, center.y + v3.y * defaultHeight / 2);

                    PointF p1 = po1;
                    Map roomInfo = findRoomContaining(po1, allRooms);
                    int dir = 1;
                    // The type of the room found on the probe side sets the side that the marker's
                    // depth faces.
                    if ("0".equals(roomInfo.get("type"))) {
                        dir = 1;
                    } else {
                        dir = -1;
                    }
                    Map pointRoom_1 = findRoomContaining(point, allRooms);
                    Map pointRoom_2 = findRoomContaining(p1, allRooms);
                    String str11 = (String) pointRoom_1.get("roomName");
                    String str12 = (String) pointRoom_2.get("roomName");
                    openModel.roomName=str11;
                    // On a wall shared by exactly two rooms, the sign is flipped when the point
                    // and the probe fall in different rooms. This turns the marker toward the
                    // point's room.
                    if (allRooms.size() == 2) {
                        //以直线两边所属的房间来确定方向
                        if (!str11.equals(str12)) {
                            dir = -dir;
                            openModel.roomName = str11;
                        }
                    }
                    // Corners 2 and 4 sit half and a full height off b. Corners 3 and 5 sit the
                    // same distances off a. Corners 4 and 5 form the far edge.
                    Vector2D v5 = new Vector2D(a.x - b.x, a.y - b.y);
                    Vector2D max = v5.normalize().rotateOpposite(dir * 90).scale(defaultHeight / 2);
                    corner[2] = new PointF(b.x + max.x, b.y + max.y);
                    Vector2D min2 = max.normalize().scale(defaultHeight);
                    corner[4] = new PointF(b.x + min2.x, b.y + min2.y);

                    Vector2D v6 = new Vector2D(b.x - a.x, b.y - a.y);
                    Vector2D max2 = v6.normalize().rotate(dir * 90).scale(defaultHeight / 2);
                    corner[3] = new PointF(a.x + max2.x, a.y + max2.y);
                    Vector2D min3 = max2.normalize().scale(defaultHeight);
                    corner[5] = new PointF(a.x + min3.x, a.y + min3.y);

                    //计算渐近线
                    if (startToCenter > endToCenter) {
                        Vector2D v7 = v2.rotate(dir * 90).normalize();
                        openModel.asymptotePoint1 = new PointF(b.x - v7.x * defaultHeight / 5, b.y - v7.y * defaultHeight / 5);
                        openModel.asymptotePoint2 = new PointF(end.x - v7.x * defaultHeight / 5, end.y - v7.y * defaultHeight / 5);
                        // The two points are equal when the marker is flush with that corner. The
                        // line then runs on the other side, toward the opposite corner.
                        if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {
                            Vector2D v8 = v1.rotateOpposite(dir * 90).normalize();
                            openModel.asymptotePoint1 = new PointF(a.x - v8.x * defaultHeight / 5, a.y - v8.y * defaultHeight / 5);
                            openModel.asymptotePoint2 = new PointF(start.x - v8.x * defaultHeight / 5, start.y - v8.y * defaultHeight / 5);
                        }
                    } else {
                        Vector2D v7 = v2.rotate(dir * 90).normalize();
                        openModel.asymptotePoint1 = new PointF(a.x - v7.x * defaultHeight / 5, a.y - v7.y * defaultHeight / 5);
                        openModel.asymptotePoint2 = new PointF(start.x - v7.x * defaultHeight / 5, start.y - v7.y * defaultHeight / 5);
                        if (openModel.asymptotePoint1.equals(openModel.asymptotePoint2)) {
                            Vector2D v8 = v1.rotateOpposite(dir * 90).normalize();
                            openModel.asymptotePoint1 = new PointF(b.x - v8.x * defaultHeight / 5, b.y - v8.y * defaultHeight / 5);
                            openModel.asymptotePoint2 = new PointF(end.x - v8.x * defaultHeight / 5, end.y - v8.y * defaultHeight / 5);
                        }
                    }

                    PointF as = new PointF(openModel.asymptotePoint1.x, openModel.asymptotePoint1.y);
                    PointF ae = new PointF(openModel.asymptotePoint2.x, openModel.asymptotePoint2.y);

                    // The probe runs from the start of the dimension line to 20% past its end. The
                    // first wall whose line it crosses becomes the scale reference.
                    Vector2D v8 = new Vector2D(ae.x - as.x, ae.y - as.y).scale(1.2f);
                    PointF label = new PointF(as.x + v8.x, as.y + v8.y);

                    PointF centerPoint = new PointF(0, 0);
                    // If no wall is hit in either pass, this empty WallModel stays as the
                    // reference.
                    WallModel scaleReferWall = new WallModel();
                    Iterator wallIterator = walls.iterator();
                    while (wallIterator.hasNext()) {
                        WallModel wall = (WallModel) wallIterator.next();
                        PointF wallStart = new PointF(wall.startCorner.posX, wall.startCorner.posY);
                        PointF wallEnd = new PointF(wall.endCorner.posX, wall.endCorner.posY);
                        centerPoint = GeometryUtil.lineIntersection(wallStart, wallEnd, as, label);
                        if (!centerPoint.equals(0, 0)) {
                            scaleReferWall = wall;
                            break;
                        }
                    }
                    // No wall crossed the first probe, so a second probe built from the marker
                    // corner nearer the dimension start is tried.
                    if (centerPoint.equals(0, 0)) {
                        PointF s, e;
                        if (GeometryUtil.distance(corner[0], as) > GeometryUtil.distance(corner[1], as)) {
                            Vector2D vCenter = new Vector2D(as.x - corner[1].x, as.y - corner[1].y);
                            Vector2D vCenterU = vCenter.cross(vCenter);
                            s = new PointF(corner[1].x + vCenterU.x, corner[1].y + vCenterU.y);
                            Vector2D vCenterUU = vCenterU.scale(2);
                            e = new PointF(ae.x + vCenterUU.x, ae.y + vCenterUU.y);
                        } else {
                            Vector2D vCenter = new Vector2D(as.x - corner[0].x, as.y - corner[0].y);
                            Vector2D vCenterU = vCenter.cross(vCenter);
                            s = new PointF(corner[0].x + vCenterU.x, corner[0].y + vCenterU.y);
                            Vector2D vCenterUU = vCenterU.scale(2);
                            e = new PointF(ae.x + vCenterUU.x, ae.y + vCenterUU.y);
                        }
                        Vector2D vCenter = new Vector2D(e.x - s.x, e.y - s.y).scale(1.2f);
                        PointF lable = new PointF(s.x + vCenter.x, s.y + vCenter.y);
                        Iterator fallbackIterator = walls.iterator();
                        while (fallbackIterator.hasNext()) {
                            WallModel wall3 = (WallModel) fallbackIterator.next();
                            PointF startPoint3 = new PointF(wall3.startCorner.posX, wall3.startCorner.posY);
                            PointF endPoint3 = new PointF(wall3.endCorner.posX, wall3.endCorner.posY);
                            if (!GeometryUtil.lineIntersection(startPoint3, endPoint3, s, lable).equals(0, 0)) {
                                scaleReferWall = wall3;
                                break;
                            }
                        }
                    }
                    openModel.scaleReferWall = scaleReferWall;

                    // The points list always ends with exactly six corners, in the index order
                    // given above.
                    openModel.points.clear();
                    for (int i = 0; i < 6; i++) {
                        openModel.points.add(corner[i]);
                    }
                    openModel.wallName = targetWall.name;
                    openModel.name = CommonUtils.generateUuid();
                    // The room name is taken from the midpoint of the far edge, corners 4 and 5.
                    // This overrides the name set earlier from the point.
                    String pointOfHeight = (String) findRoomContaining(new PointF((openModel.points.get(4).x + openModel.points.get(5).x) / 2, (openModel.points.get(4).y + openModel.points.get(5).y) / 2), allRooms).get("roomName");
                    openModel.roomName = pointOfHeight;
                    openModel.openingName = String.valueOf("墙标");
                    // Only flag "1" results carry a "wall" entry. Flag "0" results hold just the
                    // free-placed openModel.
                    result.put("flag", "1");
                    result.put("wall", targetWall);
                    result.put("openModel", openModel);
                } else {
                    result.put("flag", "0");
                    this.setOpeningCorners(openModel, point, defaultWidth, defaultHeight);
                    result.put("openModel", openModel);
                }
            } else {
                result.put("flag", "0");
                this.setOpeningCorners(openModel, point, defaultWidth, defaultHeight);
                result.put("openModel", openModel);
            }
        } else {
            result.put("flag", "0");
            this.setOpeningCorners(openModel, point, defaultWidth, defaultHeight);
            result.put("openModel", openModel);
        }
        return result;

    }

}
