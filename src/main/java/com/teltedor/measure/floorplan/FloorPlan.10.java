package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorPlan implements Serializable {
    /**
     * Being static, this is read once when the class is first loaded and is never serialized with
     * a plan.
     */
    private static Context context = MeasureApi.mContext;
    private Settings2 settings;
    private ArrayList<CornerPoint> corners;
    private ArrayList<Line> walls;
    private ArrayList<Room> rooms;
    private ArrayList<Area> openings;
    private ArrayList<StructureModel> boxes;
    public ArrayList<BoxModel> segments;
    public ArrayList<String> labels;

    /**
     * 在点击位置附近放置盒子模型，靠近墙时贴墙放置
     */
    private HashMap placeBox(PointF center, int type) {
        float designConstantWidth = ScreenUtil.doubleDimension(35.0F, context);
        float designConstantHeight = ScreenUtil.doubleDimension(35.0F, context);

        // The result holds flag "1" with boxModel and wall when the box is attached, and flag "0"
        // otherwise. Some flag "0" paths carry no boxModel.
        HashMap hashMap = new HashMap();
        // The caller's point is shifted in place by (-120, -80) before any lookup, so every later
        // step and the caller see the shifted position.
        center.x = center.x - 120;
        center.y = center.y - 80;

        StructureModel boxModel = new StructureModel(type);
        Line placeLine = findWallWithinDistance(center, 30.0F, walls, true);
        if (placeLine == null) {
            HashMap tempHashMap = isPointInRoom(center, rooms);
            // Type "0" leaves a free box at the shifted point, with full width and half height,
            // flagged "0".
            if (tempHashMap.get("type").equals("0")) {
                hashMap.put("flag", "0");
                setBoxCorners(boxModel, center, designConstantWidth, (designConstantHeight / 2));
                hashMap.put("boxModel", boxModel);

            } else {
                //自身属于某一个户型
                boxModel.roomName = (String) tempHashMap.get("roomName");
                Room tmpRoom = (Room) isPointInRoom(center, rooms).get("room");
                ArrayList realWalls = tmpRoom.realityWalls;
                Line droopLine = findNearestWall(center, realWalls);
                boxModel.referWall1 = droopLine;
                PointF droopPoint = GeometryUtil.projectOntoLine(center,
                        new PointF(droopLine.startCorner.posX, droopLine.startCorner.posY),
                        new PointF(droopLine.endCorner.posX, droopLine.endCorner.posY));
                float distance = GeometryUtil.distance(droopPoint, center);
                // The radius is the larger of the two box dimensions.
                float radius = (float) (designConstantWidth < designConstantHeight ? designConstantHeight : designConstantWidth);
                // A centre is moved only when it is closer than half the radius, but it is then
                // moved out to the full radius. With radius 70 and distance 20 it travels 50 along
                // the foot-to-centre direction and ends 70 from the foot point.
                if (distance < (float) (radius / 2)) {
                    // 离墙太近时沿垂线方向推开
                    Vector2D tempVector = new Vector2D(center.x - droopPoint.x, center.y - droopPoint.y);
                    tempVector = tempVector.normalize();
                    LogUtil2.logDebug("distance", "distance = " + distance);
                    LogUtil2.logDebug("distance", "tempVector = " + tempVector);
                    float x1 = center.x + tempVector.dx * (radius - distance);
                    float y1 = center.y + tempVector.dy * (radius - distance);
                    PointF points = new PointF(x1, y1);
                    boxModel.circleCentre = points;
                } else {
                    boxModel.circleCentre = center;
                }
                Vector2D tempVector = new Vector2D(droopPoint.x - boxModel.circleCentre.x,
                        droopPoint.y - boxModel.circleCentre.y);
                tempVector = tempVector.rotate(90);
                tempVector = tempVector.normalize();
                // The probe ray is 3000 units long, so a wall farther than that from the box
                // centre is never found as the opposite hit.
                PointF tempEndPoint = new PointF((boxModel.circleCentre.x + 3000 * tempVector.dx),
                        (boxModel.circleCentre.y + 3000 * tempVector.dy));
                Map returnMap = findNearestWallHit(boxModel.circleCentre, tempEndPoint, realWalls);
                PointF contraryPoint = (PointF) returnMap.get("returnPoint");
                // A (0,0) hit point is the no-hit marker here, so a real hit exactly at the origin
                // is also reported with flag "0".
                if (contraryPoint == null || contraryPoint.equals(0.0F, 0.0F)) {
                    hashMap.put("flag", "0");
                } else {
                    if (droopPoint == null || droopPoint.equals(0.0F, 0.0F)) {
                        hashMap.put("flag", "0");
                    } else {
                        // There is no break, so when the hit point lies on several walls the last
                        // one in walls becomes referWall2. If none match, referWall2 keeps its
                        // previous value.
                        for (int i = 0; i < walls.size(); i++) {
                            PointF startPoint = new PointF(walls.get(i).startCorner.posX, walls.get(i).startCorner.posY);
                            PointF endPoint = new PointF(walls.get(i).endCorner.posX, walls.get(i).endCorner.posY);
                            if (GeometryUtil.isOnSegment(startPoint, endPoint, contraryPoint))
                                boxModel.referWall2 = walls.get(i);
                        }
                        boxModel.droopPoint = droopPoint;
                        boxModel.contraryPoint = contraryPoint;
                        setBoxCorners(boxModel, boxModel.circleCentre, designConstantWidth, (designConstantHeight / 2));
                        hashMap.put("flag", "1");
                        hashMap.put("wall", placeLine);
                        hashMap.put("boxModel", boxModel);
                    }
                }
            }
        } else {
            // Wall-placed boxes carry (0,0) for both points, the same value the room path treats
            // as no hit.
            boxModel.droopPoint = new PointF(0, 0);
            boxModel.contraryPoint = new PointF(0, 0);
            PointF[] points = new PointF[4];
            ArrayList tempRooms = findRoomsContainingWall(placeLine);
            Room tempRoom = (Room) isPointInRoom(center, rooms).get("room");
            // If no room holds the click, the box is left unattached at the click with flag "0".
            if (tempRoom != null) {
                HashMap map = findRoomWallSegment(tempRoom, placeLine);
                Line tempWall = (Line) map.get("tempWall");
                PointF startPoint = new PointF(tempWall.startCorner.posX, tempWall.startCorner.posY);
                PointF endPoint = new PointF(tempWall.endCorner.posX, tempWall.endCorner.posY);
                PointF point = GeometryUtil.projectOntoLine(center, startPoint, endPoint);
                if (!point.equals(0.0F, 0.0F)) {
                    float distanceBetweenTwoPoints = GeometryUtil.distance(startPoint, endPoint);
                    float doorWindowSize;
                    // The opening is capped at 80% of the wall segment, so a width of 70 on a
                    // 50-long segment gives 40.
                    if (designConstantWidth > (distanceBetweenTwoPoints * 0.8)) {
                        doorWindowSize = (float) (distanceBetweenTwoPoints * 0.8);
                    } else {
                        doorWindowSize = designConstantWidth;
                    }
                    PointF int1 = new PointF(0, 0);
                    PointF int2 = new PointF(0, 0);
                    boolean inMiddle = true;
                    // 靠近墙端点时从端点起放置
                    if (GeometryUtil.distance(startPoint, point) < doorWindowSize / 2) {
                        Vector2D trans = new Vector2D(endPoint.x - startPoint.x, endPoint.y - startPoint.y).normalize().scale(doorWindowSize);
                        int2 = new PointF(startPoint.x + trans.dx, startPoint.y + trans.dy);
                        int1 = startPoint;
                        inMiddle = false;
                    }
                    if (GeometryUtil.distance(endPoint, point) < doorWindowSize / 2) {
                        Vector2D trans = new Vector2D(startPoint.x - endPoint.x, startPoint.y - endPoint.y).normalize().scale(doorWindowSize);
                        int1 = new PointF(endPoint.x + trans.dx, endPoint.y + trans.dy);
                        int2 = endPoint;
                        inMiddle = false;
                    }
                    if (inMiddle) {
                        Vector2D trans = new Vector2D(startPoint.x - point.x, startPoint.y - point.y).normalize().scale(doorWindowSize / 2);
                        int1 = new PointF(point.x + trans.dx, point.y + trans.dy);
                        trans = new Vector2D(endPoint.x - point.x, endPoint.y - point.y).normalize().scale(doorWindowSize / 2);
                        int2 = new PointF(point.x + trans.dx, point.y + trans.dy);
                    }
                    points[0] = int1;
                    points[1] = int2;
                    PointF tempPoint = new PointF((int1.x + int2.x) / 2, (int1.y + int2.y) / 2);
                    float distance1 = GeometryUtil.distance(tempPoint, startPoint);
                    float distance2 = GeometryUtil.distance(tempPoint, endPoint);

                    Vector2D vector2D = new Vector2D(int2.x - int1.x, int2.y - int1.y);
                    Vector2D squaredVector = vector2D.multiply(vector2D);
                    Vector2D tempVector = squaredVector.rotate(90);
                    tempVector = tempVector.normalize();
                    // This probe point sits half the box height off the opening midpoint. Whether
                    // it falls in one of the wall's rooms picks the side the box grows on.
                    tempPoint = new PointF(tempPoint.x + (designConstantHeight / 2) * tempVector.dx, tempPoint.y + (designConstantHeight / 2) * tempVector.dy);
                    // 根据墙一侧的点所在房间决定盒子朝向
                    int sign = 1;
                    if ("0".equals(isPointInRoom(tempPoint, tempRooms).get("type"))) {
                        sign = 1;
                    } else {
                        sign = -1;
                    }
                    String str1 = (String) isPointInRoom(center, tempRooms).get("roomName");
                    String str2 = (String) isPointInRoom(tempPoint, tempRooms).get("roomName");

                    boxModel.roomName = str1;
                    // On a wall shared by exactly two rooms, the side flips when the click and the
                    // probe point are in different rooms and the click's room name is not empty.
                    if ((tempRooms.size() == 2) && (!str1.equals(str2)) && (!str1.equals(""))) {
                        sign = sign * (-1);
                        boxModel.roomName = str1;
                    }
                    tempVector = new Vector2D(int1.x - int2.x, int1.y - int2.y).normalize();
                    tempVector = tempVector.rotateDegrees(sign * 90);
                    tempVector = tempVector.scale(designConstantHeight / 2);
                    tempPoint = new PointF(int2.x + tempVector.dx, int2.y + tempVector.dy);
                    points[3] = tempPoint;

                    tempVector = new Vector2D(int2.x - int1.x, int2.y - int1.y).normalize();
                    tempVector = tempVector.rotate(sign * 90);
                    tempVector = tempVector.scale(designConstantHeight / 2);
                    tempPoint = new PointF(int1.x + tempVector.dx, int1.y + tempVector.dy);
                    points[2] = tempPoint;

                    // 渐近线的两个端点，取离盒子较远的墙端一侧
                    if (distance1 > distance2) {
                        // The midpoint is nearer the wall end, so the guide line runs from int2 to
                        // that end, offset by a fifth of the box height (14 for a height of 70).
                        // If int2 sits on the end, the two points coincide and the start side is
                        // used instead.
                        tempVector = squaredVector.rotate(sign * 90);
                        tempVector = tempVector.normalize();
                        tempPoint = new PointF(int2.x + (-tempVector.dx * designConstantHeight / 5), int2.y + (-tempVector.dy * designConstantHeight / 5));
                        boxModel.asymptotePoint1 = tempPoint;
                        tempPoint = new PointF(endPoint.x + (-tempVector.dx * designConstantHeight / 5), endPoint.y + (-tempVector.dy * designConstantHeight / 5));
                        boxModel.asymptotePoint2 = tempPoint;
                        if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                            tempVector = vector2D.rotateDegrees(sign * 90);
                            tempVector = tempVector.normalize();
                            tempPoint = new PointF(int1.x + (-tempVector.dx * designConstantHeight / 5), int1.y + (-tempVector.dy * designConstantHeight / 5));
                            boxModel.asymptotePoint1 = tempPoint;
                            tempPoint = new PointF(startPoint.x + (-tempVector.dx * designConstantHeight / 5), startPoint.y + (-tempVector.dy * designConstantHeight / 5));
                            boxModel.asymptotePoint2 = tempPoint;
                        }

                    } else {
                        // In the mirror case the guide line runs from int1 to the wall start,
                        // falling back to int2 and the end when int1 sits on the start.
                        tempVector = squaredVector.rotate(sign * 90);
                        tempVector = tempVector.normalize();
                        tempPoint = new PointF(int1.x + (-tempVector.dx * designConstantHeight / 5), int1.y + (-tempVector.dy * designConstantHeight / 5));
                        boxModel.asymptotePoint1 = tempPoint;
                        tempPoint = new PointF(startPoint.x + (-tempVector.dx * designConstantHeight / 5), startPoint.y + (-tempVector.dy * designConstantHeight / 5));
                        boxModel.asymptotePoint2 = tempPoint;
                        if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                            tempVector = vector2D.rotateDegrees(sign * 90);
                            tempVector = tempVector.normalize();
                            tempPoint = new PointF(int2.x + (-tempVector.dx * designConstantHeight / 5), int2.y + (-tempVector.dy * designConstantHeight / 5));
                            boxModel.asymptotePoint1 = tempPoint;
                            tempPoint = new PointF(endPoint.x + (-tempVector.dx * designConstantHeight / 5), endPoint.y + (-tempVector.dy * designConstantHeight / 5));
                            boxModel.asymptotePoint2 = tempPoint;
                        }

                    }

                    PointF asymptotePoint1 = new PointF(boxModel.asymptotePoint1.x, boxModel.asymptotePoint1.y);
                    PointF asymptotePoint2 = new PointF(boxModel.asymptotePoint2.x, boxModel.asymptotePoint2.y);
                    Vector2D VectorOud = new Vector2D(asymptotePoint2.x - asymptotePoint1.x, asymptotePoint2.y - asymptotePoint1.y);
                    // The guide line is extended 20% past its second point, so a line from (0,0)
                    // to (100,0) ends at (120,0).
                    VectorOud = VectorOud.scale(1.2F);
                    PointF asymptotePoint3 = new PointF(asymptotePoint1.x + VectorOud.dx, asymptotePoint1.y + VectorOud.dy);
                    // 找到延长后的渐近线所交的墙，作为尺寸参考墙
                    PointF returnPoint = new PointF(0, 0);
                    Line computWall = new Line();
                    // The first wall in list order with a non-(0,0) intersection becomes the scale
                    // reference, and later walls are not checked.
                    for (int i = 0; i < walls.size(); i++) {
                        returnPoint = GeometryUtil.lineIntersection(new PointF(walls.get(i).startCorner.posX, walls.get(i).startCorner.posY),
                                new PointF(walls.get(i).endCorner.posX, walls.get(i).endCorner.posY), asymptotePoint1, asymptotePoint3);
                        if (!returnPoint.equals(0.0F, 0.0F)) {
                            computWall = walls.get(i);
                            break;
                        }
                    }
                    // When nothing is hit, the search is repeated once from a point built off
                    // whichever opening corner is nearer the guide line's start. returnPoint is
                    // not updated there, and if that search also misses, scaleReferWall stays the
                    // empty Line made above.
                    if (returnPoint.equals(0.0F, 0.0F)) {
                        if (GeometryUtil.distance(points[0], asymptotePoint1) > GeometryUtil.distance(points[1], asymptotePoint1)) {
                            Vector2D trans = new Vector2D(asymptotePoint1.x - points[1].x, asymptotePoint1.y - points[1].y);
                            Vector2D trans1 = trans.multiply(trans);
                            tempPoint = new PointF((points[1].x + trans1.dx), points[1].y + trans1.dy);
                            trans1 = trans1.scale(2);
                            asymptotePoint2 = new PointF(asymptotePoint2.x + trans1.dx, asymptotePoint2.y + trans1.dy);
                        } else {
                            Vector2D trans = new Vector2D(asymptotePoint1.x - points[0].x, asymptotePoint1.y - points[0].y);
                            Vector2D trans1 = trans.multiply(trans);
                            tempPoint = new PointF((points[0].x + trans1.dx), points[0].y + trans1.dy);
                            trans1 = trans1.scale(2);
                            asymptotePoint2 = new PointF(asymptotePoint2.x + trans1.dx, asymptotePoint2.y + trans1.dy);
                        }

                        vector2D = new Vector2D(asymptotePoint2.x - tempPoint.x, asymptotePoint2.y - tempPoint.y);
                        vector2D = vector2D.scale(1.2F);
                        asymptotePoint3 = new PointF(tempPoint.x + vector2D.dx, tempPoint.y + vector2D.dy);
                        for (int i = 0; i < walls.size(); i++) {
                            Line tempLine = walls.get(i);
                            PointF pPoint1 = new PointF(tempLine.startCorner.posX, tempLine.startCorner.posY);
                            PointF pPoint2 = new PointF(tempLine.endCorner.posX, tempLine.endCorner.posY);
                            PointF point1 = GeometryUtil.lineIntersection(pPoint1, pPoint2, tempPoint, asymptotePoint3);
                            if (!point1.equals(0.0F, 0.0F)) {
                                computWall = tempLine;
                                break;
                            }
                        }

                    }
                    boxModel.scaleReferWall = computWall;
                    // The list is cleared first so the model holds exactly four corners, in the
                    // order int1, int2, then the offset points beside int1 and int2.
                    boxModel.points.clear();
                    for (int i = 0; i < 4; i++)
                        boxModel.points.add(points[i]);
                    boxModel.referWall1 = tempWall;
                    boxModel.name = CommonUtils.generateUuid();
                    // The room name set earlier is overwritten here by the room that holds the
                    // midpoint of the two offset corners.
                    float temPointX = (boxModel.points.get(2).x + boxModel.points.get(3).x) / 2;
                    float temPointY = (boxModel.points.get(2).y + boxModel.points.get(3).y) / 2;
                    PointF tempTempPoint = new PointF(temPointX, temPointY);
                    HashMap tempHash1 = isPointInRoom(tempTempPoint, tempRooms);

                    boxModel.roomName = (String) tempHash1.get("roomName");
                    hashMap.put("flag", "1");
                    // This path reports the room's segment of the wall, not the wall found near
                    // the click.
                    hashMap.put("wall", tempWall);
                    hashMap.put("boxModel", boxModel);
                    return hashMap;
                } else {
                    hashMap.put("flag", "0");
                    setBoxCorners(boxModel, center, designConstantWidth, (designConstantHeight / 2));
                    hashMap.put("boxModel", boxModel);
                }
            } else {
                hashMap.put("flag", "0");
                setBoxCorners(boxModel, center, designConstantWidth, (designConstantHeight / 2));
                hashMap.put("boxModel", boxModel);
            }
        }

        return hashMap;
    }

    /**
     * 在房间内放置盒子模型，记录到最近墙的垂足和对面墙上的交点
     */
    private HashMap placeBoxInRoom(PointF center, int type) {
        HashMap hashMap = new HashMap();
        float designConstantWidth = ScreenUtil.doubleDimension(15.0F, context);
        // The caller's point is shifted in place by (-100, -100) before any lookup.
        center.x = center.x - 100;
        center.y = center.y - 100;
        StructureModel boxModel = new StructureModel(type);
        HashMap tempHashMap = isPointInRoom(center, rooms);
        // Outside every room only circleCentre is set. Neither path of this method builds box
        // corners.
        if (tempHashMap.get("type").equals("0")) {
            boxModel.circleCentre = center;
            hashMap.put("flag", "0");
            hashMap.put("boxModel", boxModel);

        } else {
            //自身属于某一个户型
            boxModel.roomName = (String) tempHashMap.get("roomName");
            Room tmpRoom = (Room) isPointInRoom(center, rooms).get("room");
            ArrayList realWalls = tmpRoom.realityWalls;
            Line droopLine = findNearestWall(center, realWalls);
            boxModel.referWall1 = droopLine;
            PointF droopPoint = GeometryUtil.projectOntoLine(center,
                    new PointF(droopLine.startCorner.posX, droopLine.startCorner.posY),
                    new PointF(droopLine.endCorner.posX, droopLine.endCorner.posY));
            float distance = GeometryUtil.distance(droopPoint, center);
            float radius = (float) designConstantWidth;
            // The same push as in placeBox applies: with radius 30 and distance 10 the centre
            // moves 20 and ends 30 from the foot point.
            if (distance < (float) (radius / 2)) {
                // 离墙太近时沿垂线方向推开
                Vector2D tempVector = new Vector2D(center.x - droopPoint.x, center.y - droopPoint.y);
                tempVector = tempVector.normalize();
                LogUtil2.logDebug("distance", "distance = " + distance);
                LogUtil2.logDebug("distance", "tempVector = " + tempVector);
                float x1 = center.x + tempVector.dx * (radius - distance);
                float y1 = center.y + tempVector.dy * (radius - distance);
                PointF points = new PointF(x1, y1);
                boxModel.circleCentre = points;
            } else {
                boxModel.circleCentre = center;
            }
            Vector2D tempVector = new Vector2D(droopPoint.x - boxModel.circleCentre.x,
                    droopPoint.y - boxModel.circleCentre.y);
            tempVector = tempVector.rotate(90);
            tempVector = tempVector.normalize();
            PointF tempEndPoint = new PointF((boxModel.circleCentre.x + 3000 * tempVector.dx),
                    (boxModel.circleCentre.y + 3000 * tempVector.dy));
            Map returnMap = findNearestWallHit(boxModel.circleCentre, tempEndPoint, realWalls);
            PointF contraryPoint = (PointF) returnMap.get("returnPoint");
            if (contraryPoint == null || contraryPoint.equals(0.0F, 0.0F)) {
                hashMap.put("flag", "0");
            } else {
                if (droopPoint == null || droopPoint.equals(0.0F, 0.0F)) {
                    hashMap.put("flag", "0");
                } else {
                    for (int i = 0; i < walls.size(); i++) {
                        PointF startPoint = new PointF(walls.get(i).startCorner.posX, walls.get(i).startCorner.posY);
                        PointF endPoint = new PointF(walls.get(i).endCorner.posX, walls.get(i).endCorner.posY);
                        if (GeometryUtil.isOnSegment(startPoint, endPoint, contraryPoint))
                            boxModel.referWall2 = walls.get(i);
                    }
                    boxModel.droopPoint = droopPoint;
                    boxModel.contraryPoint = contraryPoint;
                    hashMap.put("flag", "1");
                    // Here "wall" is the nearest room wall, the one that holds the foot point.
                    hashMap.put("wall", droopLine);
                    hashMap.put("boxModel", boxModel);
                }
            }
        }

        return hashMap;
    }

    /**
     * Walls match by corner name at either end, and a wall is listed once even if both ends carry
     * the name. The order follows walls, and the list is empty when nothing matches.
     */
    private List<Line> wallsWithCorner(String cornerName) {
        List<Line> wallList = new ArrayList<>();
        for (int i = 0; i < walls.size(); i++) {
            Line wall = walls.get(i);
            if (wall.startCornerName.equals(cornerName) || wall.stopCornerName.equals(cornerName)) {
                wallList.add(wall);
            }
        }
        return wallList;
    }

    /**
     * This is an exact position match through PointF.equals, and it stops at the first hit.
     */
    private boolean hasCorner(PointF mPoint) {
        boolean iseq = false;
        for (int i = 0; i < corners.size(); i++) {
            CornerPoint corner = corners.get(i);
            PointF point = new PointF(corner.posX, corner.posY);
            if (point.equals(mPoint)) {
                iseq = true;
                break;
            }
        }
        return iseq;
    }

    /**
     * Matching goes through isSamePoint against a throwaway corner. A new corner gets a fresh uuid
     * name but is not added to corners, so the caller must add it. Until then, two calls for the
     * same unseen point return two different corners.
     */
    private CornerPoint getOrCreateCorner(PointF point) {
        for (CornerPoint corner : corners) {
            if (isSamePoint(corner, new CornerPoint(point.x, point.y))) {
                return corner;
            }
        }
        CornerPoint newCorner = new CornerPoint();
        newCorner.posX = point.x;
        newCorner.posY = point.y;
        newCorner.name = CommonUtils.generateUuid();
        return newCorner;
    }
}
