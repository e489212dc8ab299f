package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable floor-plan model holding corners, walls, rooms, labels, structure boxes, settings
 * and openings, plus the geometry used to place openings on walls.
 */
public class FloorPlan implements Serializable {
	private ArrayList<CornerPoint> corners;
	private ArrayList<Line> walls;
	private ArrayList<Room> rooms;
	private ArrayList<Label> markers;
	private ArrayList<StructureModel> boxes;
	private Settings2 settings;
	private ArrayList<Area> openings;
	public ArrayList<BoxModel> segments;
	public ArrayList<String> labels;

	/**
	 * Static fields are not serialized, so this context is never saved with a plan. It is read
	 * once when the class is initialised.
	 */
	private static Context context = MeasureApi.mContext;

	/**
	 * Builds an eight-point opening at curPoint. "flag" is "0" when the opening is left
	 * free-standing at the point, "1" when it is fitted to a nearby wall ("wall" and "openModel"
	 * are set), and "2" when that wall belongs to exactly two rooms (no "openModel" is put).
	 */
	public HashMap buildOpeningModel(PointF curPoint, int type) {
		float windowWidth = 50;
		float windowHeight = 22.5f;
		float windonwHig = 7.5f;
		float inwindoncube = 5;
		float openingWidth = ScreenUtil.doubleDimension(windowWidth, context);
		float openingHeight = ScreenUtil.doubleDimension(windowHeight, context);
		float cubeDepth = ScreenUtil.doubleDimension(windonwHig, context);
		float cubeDepthInner = ScreenUtil.doubleDimension(inwindoncube, context);

		HashMap resultMap = new HashMap();
		// This shifts the caller's point in place, so the caller sees the shifted coordinates
		// after the call.
		curPoint.x = curPoint.x - 120f;
		curPoint.y = curPoint.y - 80f;
		Area openModel = new Area(type);
		// Walls with wallType 1 skip the room lookup, so nearRoom stays empty and the
		// free-standing branch runs.
		Line nearWall = findWallWithinDistance(curPoint, 30f, walls, false);
		ArrayList nearRoom = new ArrayList();
		if (nearWall != null && nearWall.wallType != 1) {
			nearRoom = findRoomsContainingWall(nearWall);
		}
		if (nearWall == null || nearRoom == null || nearRoom.size() <= 0) {
			openModel.points.clear();
			openModel.anchorPoint = curPoint;
			// The point order here matches the wall-fitted branch: [0],[1] outer edge, [2],[3]
			// inset by cubeDepth, [4],[5] at full height, [6],[7] at height minus cubeDepthInner.
			// Consumers index points by that order.
			PointF p1 = new PointF(curPoint.x - openingWidth / 2, curPoint.y);
			openModel.points.add(p1);
			PointF p2 = new PointF(curPoint.x + openingWidth / 2, curPoint.y);
			openModel.points.add(p2);
			PointF p3 = new PointF(curPoint.x + cubeDepth - openingWidth / 2, curPoint.y);
			openModel.points.add(p3);
			PointF p4 = new PointF(curPoint.x - cubeDepth + openingWidth / 2, curPoint.y);
			openModel.points.add(p4);
			PointF p5 = new PointF(curPoint.x - openingWidth / 2, curPoint.y - openingHeight);
			openModel.points.add(p5);
			PointF p6 = new PointF(curPoint.x + openingWidth / 2, curPoint.y - openingHeight);
			openModel.points.add(p6);
			PointF p7 = new PointF(curPoint.x + cubeDepth - openingWidth / 2, curPoint.y - (openingHeight - cubeDepthInner));
			openModel.points.add(p7);
			PointF p8 = new PointF(curPoint.x - cubeDepth + openingWidth / 2, curPoint.y - (openingHeight - cubeDepthInner));
			openModel.points.add(p8);
			resultMap.put("flag", "0");
			resultMap.put("openModel", openModel);
		} else {
			PointF p11, p12, p21, p22, p31, p32, p33, p34;
			PointF[] openPoints = new PointF[8];
			PointF startWallPoint = new PointF(nearWall.start.x, nearWall.start.y);
			PointF endWallPoint = new PointF(nearWall.end.x, nearWall.end.y);

			LogUtil2.log("tempWall", "startWallPoint = " + startWallPoint.toString() + "endWallPoint = " + endWallPoint.toString());

			// (0,0) is the no-projection result. A projection landing exactly on the origin also
			// falls back to the free-standing layout.
			PointF hql = GeometryUtil.projectOnSegment(curPoint, startWallPoint, endWallPoint);
			boolean	isNormal=true;
			if (!hql.equals(0f, 0f)) {
				float wallLength = GeometryUtil.distance(startWallPoint, endWallPoint);
				// The opening is capped at 80% of the wall. For example, a wall of length 100
				// allows a width of at most 80.
				if (openingWidth > wallLength * 0.8) {
					openingWidth = (float) (0.8 * wallLength);
				}
				p11 = new PointF(0f, 0f);
				p12 = new PointF(0f, 0f);
				Vector2D tempv;
				// The projection lies on the wall, so its distances to both ends add up to the
				// wall length. With the 80% cap, it cannot be within half a width of both ends, so
				// at most one of these two clamps runs.
				if (GeometryUtil.distance(startWallPoint, hql) < openingWidth / 2) {
					float tempx = endWallPoint.x - startWallPoint.x;
					float tempy = endWallPoint.y - startWallPoint.y;
					tempv = new Vector2D(tempx, tempy);
					tempv = tempv.normalize().scale(openingWidth);
					p12 = new PointF(startWallPoint.x + tempv.x, startWallPoint.y + tempv.y);
					p11 = startWallPoint;
					isNormal = false;
				}
				if (GeometryUtil.distance(endWallPoint, hql) < openingWidth / 2) {
					float tempx2 = startWallPoint.x - endWallPoint.x;
					float tempy2 = startWallPoint.y - endWallPoint.y;
					tempv = new Vector2D(tempx2, tempy2);
					tempv = tempv.normalize().scale(openingWidth);
					p11 = new PointF(endWallPoint.x + tempv.x, endWallPoint.y + tempv.y);
					p12 = endWallPoint;
					isNormal = false;
				}
				// When neither clamp ran, the opening is centred on the projection with half its
				// width on each side.
				if (isNormal) {

					float tempx2 = startWallPoint.x - hql.x;
					float tempy2 = startWallPoint.y - hql.y;
					tempv = new Vector2D(tempx2, tempy2);
					tempv = tempv.normalize().scale(openingWidth / 2);
					p11 = new PointF(hql.x + tempv.x, hql.y + tempv.y);

					tempx2 = endWallPoint.x - hql.x;
					tempy2 = endWallPoint.y - hql.y;
					tempv = new Vector2D(tempx2, tempy2);
					tempv = tempv.normalize().scale(openingWidth / 2);
					p12 = new PointF(hql.x + tempv.x, hql.y + tempv.y);
				}
				openPoints[0] = p11;
				openPoints[1] = p12;
				PointF lll2 = new PointF((p11.x + p12.x) / 2, (p11.y + p12.y) / 2);
				float ll1 = GeometryUtil.distance(lll2, startWallPoint);
				float ll2 = GeometryUtil.distance(lll2, endWallPoint);
				Vector2D v = new Vector2D(openPoints[1].x - openPoints[0].x, openPoints[1].y - openPoints[0].y);
				Vector2D v1 = v.reverse(v);
				Vector2D vTemp = v1.rotate(90).normalize();
				// This is a probe point one opening height off the opening's midpoint. It is used
				// only to ask which room lies on that side.
				PointF basePoint = new PointF(lll2.x + (vTemp.x * openingHeight), lll2.y + (vTemp.y * openingHeight));
				LogUtil2.log("basePoint", basePoint.toString());
				LogUtil2.log("basePoint", basePoint.toString());
				// Only walls found in a number of rooms other than two are fitted. A wall shared
				// by two rooms yields flag "2".
				if (nearRoom.size() != 2) {
					int normalOffset = 1;
					// When the room found at the probe reports type "0", every perpendicular
					// offset below flips to the other side of the wall.
					Map roomTypeMap = findRoomContaining(basePoint, nearRoom);
					Object roomType = roomTypeMap.get("type");
					if ("0".equals(roomType)) {
						normalOffset = -1;
					}
					float tempx = p12.x - p11.x;
					float tempy = p12.y - p11.y;
					Vector2D ddd = new Vector2D(tempx, tempy);
					vTemp = v.normalize();
					// [2] and [3] are pulled inward along the wall by cubeDepth from each end of
					// the opening.
					p21 = new PointF(p11.x + vTemp.x * cubeDepth, p11.y + vTemp.y * cubeDepth);
					openPoints[2] = p21;
					Vector2D v1Unit = v1.normalize();
					p22 = new PointF(p12.x + v1Unit.x * cubeDepth, p12.y + v1Unit.y * cubeDepth);
					openPoints[3] = p22;
					vTemp = v.rotate(90 * normalOffset).normalize();
					// [4] and [5] sit one opening height off the wall, on the side chosen by
					// normalOffset.
					p31 = new PointF(p11.x + vTemp.x * openingHeight, p11.y + vTemp.y * openingHeight);
					openPoints[4] = p31;
					vTemp = v1Unit.rotateBack(90 * normalOffset).normalize();
					p32 = new PointF(p12.x + vTemp.x * openingHeight, p12.y + vTemp.y * openingHeight);
					openPoints[5] = p32;
					vTemp = v1Unit.rotateBack(90 * normalOffset).normalize();
					p33 = openPoints[2];
					p34 = openPoints[3];
					Vector2D hxxx = new Vector2D(p34.x - p33.x, p34.y - p33.y);
					Vector2D hxxx1 = hxxx.reverse(hxxx);
					Vector2D vTemp1 = hxxx.rotate(90 * normalOffset).normalize();
					// [6] and [7] sit slightly lower than [4],[5]. With the unscaled constants,
					// that is 22.5 - 5 = 17.5 instead of 22.5.
					p33 = new PointF(p33.x + vTemp1.x * (openingHeight - cubeDepthInner), p33.y + vTemp1.y * (openingHeight - cubeDepthInner));
					openPoints[6] = p33;
					vTemp = hxxx1.rotateBack(90 * normalOffset).normalize();
					p34 = new PointF(p34.x + vTemp.x * (openingHeight - cubeDepthInner), p34.y + vTemp.y * (openingHeight - cubeDepthInner));
					openPoints[7] = p34;
					// The corner markers go on the longer free stretch of wall beside the opening,
					// offset by a fifth of the opening height.
					if (ll1 > ll2) {
						vTemp = v1Unit.rotateBack(90 * normalOffset).normalize();
						openModel.corner1 = new PointF(p12.x + vTemp.x * openingHeight/5, p12.y + vTemp.y * openingHeight/5);
						openModel.corner2 = new PointF(endWallPoint.x + vTemp.x * openingHeight/5, endWallPoint.y + vTemp.y * openingHeight/5);
						// Equal corners mean the opening is flush with that wall end and the
						// stretch has no length, so the other side is used.
						if(openModel.corner1.equals(openModel.corner2)){
							vTemp = v.rotate(90 * normalOffset).normalize();
							openModel.corner1 = new PointF(p11.x + vTemp.x * openingHeight/5, p11.y + vTemp.y * openingHeight/5);
							openModel.corner2 = new PointF(startWallPoint.x + vTemp.x * openingHeight/5, startWallPoint.y + vTemp.y * openingHeight/5);
						}
					} else {
						vTemp = v1Unit.rotateBack(90 * normalOffset).normalize();
						openModel.corner1 = new PointF(p11.x + vTemp.x * openingHeight/5, p11.y + vTemp.y * openingHeight/5);
						openModel.corner2 = new PointF(startWallPoint.x + vTemp.x * openingHeight/5, startWallPoint.y + vTemp.y * openingHeight/5);
						if(openModel.corner1.equals(openModel.corner2)){
							vTemp = v.rotate(90 * normalOffset).normalize();
							openModel.corner1 = new PointF(p12.x + vTemp.x * openingHeight/5, p12.y + vTemp.y * openingHeight/5);
							openModel.corner2 = new PointF(endWallPoint.x + vTemp.x * openingHeight/5, endWallPoint.y + vTemp.y * openingHeight/5);
						}
					}

					PointF startCorner = new PointF(openModel.corner1.x, openModel.corner1.y);
					PointF endCorner = new PointF(openModel.corner2.x, openModel.corner2.y);
					// The probe runs 1.2 times the corner-to-corner distance, so a wall that
					// starts exactly at corner2 is still crossed.
					Vector2D vxxx = new Vector2D(endCorner.x - startCorner.x, endCorner.y - startCorner.y);
					vxxx = vxxx.scale(1.2f);
					PointF rayEnd = new PointF(startCorner.x + vxxx.x, startCorner.y + vxxx.y);
					PointF cp = new PointF(0f, 0f);
					Line newLine1 = new Line();
					// first wall crossed by the segment through the two corners
					for (Line lll : walls) {
						PointF ppp = new PointF(lll.start.x, lll.start.y);
						PointF qqq = new PointF(lll.end.x, lll.end.y);
						cp = GeometryUtil.segmentIntersection(ppp, qqq, startCorner, rayEnd);
						// The first wall hit in list order wins, so the order of walls decides
						// targetWall when several are crossed.
						if (!cp.equals(0f, 0f)) {
							newLine1 = lll;
							break;
						}
					}
					// Neither wall was crossed, so a second probe is built from the opening
					// endpoint nearer startCorner and cast the same way.
					if (cp.equals(0f, 0f)) {
						PointF gg1, gg2;
						if (GeometryUtil.distance(openPoints[0], startCorner) > GeometryUtil.distance(openPoints[1], startCorner)) {
							tempx = startCorner.x - openPoints[1].x;
							tempy = startCorner.y - openPoints[1].y;
							vxxx = new Vector2D(tempx, tempy);
							vxxx = vxxx.reverse(vxxx);
							gg1 = new PointF(openPoints[1].x + vxxx.x, openPoints[1].y + vxxx.y);
							vxxx = vxxx.scale(2f);
							gg2 = new PointF(endCorner.x + vxxx.x, endCorner.y + vxxx.y);
						} else {
							tempx = startCorner.x - openPoints[0].x;
							tempy = startCorner.y - openPoints[0].y;
							vxxx = new Vector2D(tempx, tempy);
							vxxx = vxxx.reverse(vxxx);
							gg1 = new PointF(openPoints[0].x + vxxx.x, openPoints[0].y + vxxx.y);
							vxxx = vxxx.scale(2f);
							gg2 = new PointF(endCorner.x + vxxx.x, endCorner.y + vxxx.y);
						}
						vxxx = new Vector2D(gg2.x - gg1.x, gg2.y - gg1.y);
						vxxx = vxxx.scale(1.2f);
						PointF gg3 = new PointF(gg1.x + vxxx.x, gg1.y + vxxx.y);
						for (Line lll : walls) {
							PointF ppp = new PointF(lll.start.x, lll.start.y);
							PointF qqq = new PointF(lll.end.x, lll.end.y);
							cp = GeometryUtil.segmentIntersection(ppp, qqq, gg1, gg3);
							if (!cp.equals(0f, 0f)) {
								newLine1 = lll;
								break;
							}
						}
					}
					// If neither probe hits, targetWall is a fresh, unconnected Line.
					openModel.targetWall = newLine1;

					for (int i = 0; i < 8; i++) {
						openModel.points.add(openPoints[i]);
					}
					openModel.wallName = nearWall.name;
					openModel.name = CommonUtils.generateUuid();
					// The anchor is the midpoint of [0] and [3].
					openModel.anchorPoint = new PointF((openPoints[0].x + openPoints[3].x) / 2, (openPoints[0].y + openPoints[3].y) / 2);
					resultMap.put("flag", "1");
					resultMap.put("wall", nearWall);
					resultMap.put("openModel", openModel);
				} else {
					resultMap.put("flag", "2");
				}
			} else {
				// The projection failed, so the free-standing layout from the first branch is
				// reused unchanged.
				openModel.points.clear();
				openModel.anchorPoint = curPoint;
				PointF p111 = new PointF(curPoint.x - openingWidth / 2, curPoint.y);
				openModel.points.add(p111);
				PointF p222 = new PointF(curPoint.x + openingWidth / 2, curPoint.y);
				openModel.points.add(p222);
				PointF p333 = new PointF(curPoint.x + cubeDepth - openingWidth / 2, curPoint.y);
				openModel.points.add(p333);
				PointF p444 = new PointF(curPoint.x - cubeDepth + openingWidth / 2, curPoint.y);
				openModel.points.add(p444);
				PointF p555 = new PointF(curPoint.x - openingWidth / 2, curPoint.y - openingHeight);
				openModel.points.add(p555);
				PointF p666 = new PointF(curPoint.x + openingWidth / 2, curPoint.y - openingHeight);
				openModel.points.add(p666);
				PointF p777 = new PointF(curPoint.x + cubeDepth - openingWidth / 2, curPoint.y - (openingHeight - cubeDepthInner));
				openModel.points.add(p777);
				PointF p888 = new PointF(curPoint.x - cubeDepth + openingWidth / 2, curPoint.y - (openingHeight - cubeDepthInner));
				openModel.points.add(p888);
				resultMap.put("flag", "0");
				resultMap.put("openModel", openModel);
			}
		}
		return resultMap;
	}

	/**
	 * 合并墙体
	 */
	public void mergeWallSegment(Room curRoom) {
		// Nothing happens without a room or its wall list. Without points, normals are not
		// recomputed either.
		if(curRoom == null || curRoom.realityWalls == null){
			return;
		}
		if(curRoom.points != null){
			int size = curRoom.realityWalls.size();
			int position = -1;
			Line curWall = null;
			// Only the first wall with mergeFlag 1 is merged per call.
			for (int j = 0; j < size; j++) {
				curWall = curRoom.realityWalls.get(j);
				if (curWall.mergeFlag == 1) {
					position = j;
					break;
				}
			}

			if (curWall != null && position != -1) {
				// Neighbours wrap around the ring. For example, with size 4 and position 0, upLine
				// is index 3 and downLine is index 1.
				Line upLine = curRoom.realityWalls.get(((position - 1) + size) % size);
				Line downLine = curRoom.realityWalls.get(((position + 1) + size) % size);
				boolean isIntersect = GeometryUtil.isCollinear(upLine.start.toPointF(), upLine.end.toPointF(),
						curWall.start.toPointF(), curWall.end.toPointF());
				boolean isDownintersect = GeometryUtil.isCollinear(downLine.start.toPointF(), downLine.end.toPointF(),
						curWall.start.toPointF(), curWall.end.toPointF());
				// This relies on realityWalls[j] spanning points[j] to points[j+1], with the
				// indices wrapping.
				if (isIntersect && isDownintersect) {
					Line newLine = new Line();
					newLine.name = CommonUtils.generateUuid();
					newLine.thickness = curWall.thickness;
					newLine.height = curWall.height;
					// The merged length is the sum of the three recorded lengths, not a remeasured
					// distance.
					newLine.length = (curWall.length + upLine.length + downLine.length);
					newLine.start = getOrCreatePoint(curRoom.points.get(((position - 1) + size) % size));
					newLine.startId = newLine.start.id;
					newLine.end = getOrCreatePoint(curRoom.points.get(((position + 2) + size) % size));
					newLine.endId = newLine.end.id;
					getWalls().add(newLine);
					this.getWalls().remove(curWall);
					this.getWalls().remove(upLine);
					this.getWalls().remove(downLine);
					this.getCorners().remove(curWall.start);
					this.getCorners().remove(curWall.end);
					PointF oldPoint = curRoom.points.get(position);
					PointF oldPoint2 = curRoom.points.get(((position + 1) + size) % size);
					curRoom.points.remove(oldPoint);
					curRoom.points.remove(oldPoint2);
					// The new wall is set before the removals so that the indices computed from
					// position still point at the old entries. The two old walls are then removed
					// by object.
					curRoom.realityWalls.set(((position - 1) + size) % size, newLine);
					Line oldWall = curRoom.realityWalls.get(position);
					Line oldWall2 = curRoom.realityWalls.get(((position + 1) + size) % size);
					curRoom.realityWalls.remove(oldWall);
					curRoom.realityWalls.remove(oldWall2);
				} else if (isIntersect) {
					Line newLine = new Line();
					newLine.name = CommonUtils.generateUuid();
					newLine.thickness = curWall.thickness;
					newLine.height = curWall.height;
					newLine.start = getOrCreatePoint(curRoom.points.get(((position - 1) + size) % size));
					newLine.startId = newLine.start.id;
					newLine.end = getOrCreatePoint(curRoom.points.get(((position + 1) + size) % size));
					newLine.endId = newLine.end.id;
					// The recorded sum is kept unless the remeasured length differs by 10 or more.
					// For example, a sum of 350 with a remeasure of 355 keeps 350, while a
					// remeasure of 380 gives 380.
					float cc = GeometryUtil.distance(newLine.start.toPointF(), newLine.end.toPointF()) * 10f;
					float bc = (curWall.length + upLine.length);
					if (Math.abs(cc - bc) < 10f) {
						newLine.length = bc;
					} else {
						newLine.length = cc;
					}
					getWalls().add(newLine);
					this.getWalls().remove(curWall);
					this.getWalls().remove(upLine);
					CornerPoint oldPoint = getOrCreatePoint(curRoom.points.get(position));
					this.getCorners().remove(oldPoint);
					// An int argument removes by index here, not by object.
					curRoom.points.remove(position);
					curRoom.realityWalls.set(position, newLine);
					// The new wall is placed at position first. Removing the upLine index
					// afterwards shifts it down by one, except when position is 0.
					curRoom.realityWalls.remove(((position - 1) + size) % size);
				} else if (isDownintersect) {
					Line newLine = new Line();
					newLine.name = CommonUtils.generateUuid();
					newLine.thickness = curWall.thickness;
					newLine.height = curWall.height;
					newLine.start = getOrCreatePoint(curRoom.points.get(((position) + size) % size));
					newLine.startId = newLine.start.id;
					newLine.end = getOrCreatePoint(curRoom.points.get(((position + 2) + size) % size));
					newLine.endId = newLine.end.id;
					float cc = GeometryUtil.distance(newLine.start.toPointF(), newLine.end.toPointF()) * 10f;
					float bc = (curWall.length + downLine.length);
					if (Math.abs(cc - bc) < 10f) {
						newLine.length = bc;
					} else {
						newLine.length = cc;
					}
					getWalls().add(newLine);
					this.getWalls().remove(curWall);
					this.getWalls().remove(downLine);
					CornerPoint oldPoint = getOrCreatePoint(curRoom.points.get(((position + 1) + size) % size));
					this.getCorners().remove(oldPoint);
					// At the last position this index wraps to 0, removing the room's first point.
					curRoom.points.remove(((position + 1) + size) % size);
					curRoom.realityWalls.set(position, newLine);
					curRoom.realityWalls.remove(((position + 1) + size) % size);
				}
			}
			// Normals are recomputed for every wall of the room, even when nothing was merged.
			for (Line testLine : curRoom.realityWalls) {
				testLine.normal = wallNormal(testLine, curRoom);
			}
		}
	}


}
