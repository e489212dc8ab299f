package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FloorPlan implements Serializable{

    /**
     * Static fields are not serialized. The context is read once, when the class loads.
     */
    private static Context context = MeasureApi.mContext;

	private ArrayList<Opening> openings;
	private Settings2 settings;
	private ArrayList<WallModel> walls;
	private ArrayList<StructureModel> boxes;
	private ArrayList<CornerPoint> corners;
	private ArrayList<Room> rooms;
    private ArrayList<TextLabel> markers;

	public ArrayList<BoxModel> segments;
	public ArrayList<String> labels;
	
	/**
	 * @param  thisPoint 放置位置（会被就地偏移）
	 * 返回盒子模型的构建信息 Map
	 */
	private HashMap buildBoxModel(PointF thisPoint, int flag) {
		// Result map: flag "0" means outside any room or no valid box; "2" means the projection
		// failed or the sides diverge; "1" means success with "wall" and "boxModel". Only the "0"
		// room-less case also carries a default boxModel.
		HashMap rMap = new HashMap();
        StructureModel mBox;
		float structureHeight = ScreenUtil.doubleDimension(20F, context);	// 盒子高
		float structureWidth = ScreenUtil.doubleDimension(95F, context);		// 盒子宽
		HashMap rMap2;
		// The caller's point is shifted in place before the room lookup. Callers reusing it will
		// see the offset.
		thisPoint.x -= 120;
		thisPoint.y -= 80;
		mBox = new StructureModel(flag);
		rMap2 = findRoomContaining(thisPoint, rooms);
		// Outside every room, a plain axis-aligned box centred on the point is returned, with no
		// wall attached.
		if("0".equals(rMap2.get("type"))){
			mBox.points.add(new PointF(thisPoint.x - structureWidth/2F, thisPoint.y + structureHeight/2F));
			mBox.points.add(new PointF(thisPoint.x - structureWidth/2F, thisPoint.y - structureHeight/2F));
			mBox.points.add(new PointF(thisPoint.x + structureWidth/2F, thisPoint.y - structureHeight/2F));
			mBox.points.add(new PointF(thisPoint.x + structureWidth/2F, thisPoint.y + structureHeight/2F));
			rMap.put("flag", "0");
			rMap.put("boxModel", mBox);
			return rMap;
		}

        String curtRoomName;
        Room curtRoom;
        curtRoomName = (String) rMap2.get("roomName");
        curtRoom = (Room) rMap2.get("room");
        mBox.roomName = curtRoomName;

		ArrayList<WallModel> curtWalls =  curtRoom.realityWalls;
		WallModel wall = findNearestWall(thisPoint, curtWalls);
		
		mBox.attachedWall = wall;

		PointF ptA, pt_inLine_A, pt_inLine_B;
		
		Room tmpRom;
		// Any room wall whose segment holds both endpoints of the current wall replaces it. The
		// last match in room and wall order wins.
		for (int ii = 0; ii < rooms.size(); ii++) {
			ArrayList<WallModel> tmpWls;
			tmpRom = rooms.get(ii);
			pt_inLine_A = new PointF(wall.startCorner.posX, wall.startCorner.posY);
			pt_inLine_B = new PointF(wall.endCorner.posX, wall.endCorner.posY);
			if("1".equals(findRoomContaining(thisPoint, rooms).get("type"))){
				tmpWls = tmpRom.realityWalls;
				for (int i = 0; i < tmpWls.size(); i++) {
					PointF pointA = new PointF(tmpWls.get(i).startCorner.posX, tmpWls.get(i).startCorner.posY);
					PointF pointB = new PointF(tmpWls.get(i).endCorner.posX, tmpWls.get(i).endCorner.posY);
					if (GeometryUtil.isPointOnSegment(pointA, pointB, pt_inLine_A) 
							&& GeometryUtil.isPointOnSegment(pointA, pointB, pt_inLine_B)) {
						wall = tmpWls.get(i);
					} 
				}
			}
			
		}
		pt_inLine_A = new PointF(wall.startCorner.posX, wall.startCorner.posY);
		pt_inLine_B = new PointF(wall.endCorner.posX, wall.endCorner.posY);
		ptA = GeometryUtil.projectToSegment(thisPoint, pt_inLine_A, pt_inLine_B);
		// A projection equal to the origin is treated as a failed projection.
		if (ptA.equals(0, 0)) {
			rMap.put("flag", "2");
			return rMap;
		}
		
		Vector2D pt_inLine_C;
		// Keeps ptA at least half the box height from each wall end. Example: ptA 3 from A with
		// half height 10 moves to 10 from A.
		if (GeometryUtil.distance(ptA, pt_inLine_A) < structureHeight/2F) {
			pt_inLine_C = new Vector2D(ptA.x - pt_inLine_A.x, ptA.y - pt_inLine_A.y).normalize();
			ptA = new PointF(
					pt_inLine_A.x + pt_inLine_C.x * structureHeight/2F,
					pt_inLine_A.y + pt_inLine_C.y * structureHeight/2F
					);
		}
		if (GeometryUtil.distance(ptA, pt_inLine_B) < structureHeight/2F) {
			pt_inLine_C = new Vector2D(ptA.x - pt_inLine_B.x, ptA.y - pt_inLine_B.y).normalize();
			ptA = new PointF(
					pt_inLine_B.x + pt_inLine_C.x * structureHeight/2F,
					pt_inLine_B.y + pt_inLine_C.y * structureHeight/2F
					);
		}
		PointF rPt[] = new PointF[4];
		Vector2D linePtAToPtBVector = new Vector2D(
				pt_inLine_A.x - ptA.x,
				pt_inLine_A.y - ptA.y
				).normalize();
		// rPt[0] and rPt[1] sit half the height either side of ptA toward A and B, so the box's
		// wall edge is structureHeight long.
		rPt[0] = new PointF(
				ptA.x + linePtAToPtBVector.x * structureHeight/2F,
				ptA.y + linePtAToPtBVector.y * structureHeight/2F
				);
		rPt[0] = new PointF(rPt[0].x, rPt[0].y);
		
		linePtAToPtBVector = new Vector2D(
				pt_inLine_B.x - ptA.x,
				pt_inLine_B.y - ptA.y
				).normalize();
		rPt[1] = new PointF(
				ptA.x + linePtAToPtBVector.x * structureHeight/2F,
				ptA.y + linePtAToPtBVector.y * structureHeight/2F
				);
		rPt[1] = new PointF(rPt[1].x, rPt[1].y);
		
		// linePQVector------ rPt[1]指向rPt[0]的向量
		Vector2D linePQVector = new Vector2D(
				rPt[0].x - rPt[1].x,
				rPt[0].y - rPt[1].y
				);
		Vector2D linePQVertiVec = linePQVector.opposite(linePQVector);
		Vector2D rayVec;
		HashMap hitMap;

		// 从两个角点向墙内发射射线，找到对面的墙体交点
		rayVec = (linePQVector.rotateLeft(90F)).normalize();
		// A 3000-unit ray is cast sideways from each wall corner. If it misses, the opposite
		// direction is tried and its result overwrites the side wall.
		hitMap = findNearestWallHit(
				rPt[1], 
				new PointF(
						rPt[1].x + 3000 * rayVec.x, 
						rPt[1].y + 3000 * rayVec.y
						), 
				curtWalls
				);
		mBox.endSideWall = (WallModel) hitMap.get("returnWall");
		rPt[2] = (PointF) hitMap.get("returnPoint");
		if(rPt[2] == null){
			rayVec = linePQVector.rotateLeft(90F);
			rayVec = rayVec.opposite(rayVec).normalize();
			hitMap = findNearestWallHit(
					rPt[1], 
					new PointF(
							rPt[1].x + 3000 * rayVec.x, 
							rPt[1].y + 3000 * rayVec.y
							), 
					curtWalls
					);
			mBox.endSideWall = (WallModel) hitMap.get("returnWall");
			rPt[2] = (PointF) hitMap.get("returnPoint");
		}
		rayVec = (linePQVertiVec.rotateRight(90F)).normalize();
		hitMap = findNearestWallHit(
				rPt[0], 
				new PointF(
						rPt[0].x + 3000 * rayVec.x, 
						rPt[0].y + 3000 * rayVec.y
						), 
				curtWalls
				);
		mBox.startSideWall = (WallModel) hitMap.get("returnWall");
		rPt[3] = (PointF) hitMap.get("returnPoint");
		if(rPt[3] == null){
			rayVec = linePQVertiVec.rotateRight(90F);
			rayVec = rayVec.opposite(rayVec).normalize();
			hitMap = findNearestWallHit(
					rPt[0], 
					new PointF(
							rPt[0].x + 3000 * rayVec.x, 
							rPt[0].y + 3000 * rayVec.y
							), 
					curtWalls
					);
			mBox.startSideWall = (WallModel) hitMap.get("returnWall");
			rPt[3] = (PointF) hitMap.get("returnPoint");
		}
		
		// Only the two ray hits can be null here. A miss in both directions rejects the box.
		if(rPt[0] == null || rPt[1] == null || rPt[2] == null || rPt[3] == null){
			rMap.put("flag", "0");
			return rMap;
		}
		// The mean of the four corners must be inside the room, or the box would span outside it.
		PointF centerTmp = new PointF(
				(rPt[0].x + rPt[1].x + rPt[2].x + rPt[3].x) / 4,
				(rPt[0].y + rPt[1].y + rPt[2].y + rPt[3].y) / 4
				);
		if(!GeometryUtil.isPointInPolygon(curtRoom.points, centerTmp)){
			rMap.put("flag", "0");
			return rMap;
		}
		
		// 两条侧边方向相反时无法放置
		Vector2D vec1 = new Vector2D(rPt[2].x - rPt[1].x, rPt[2].y - rPt[1].y);
		Vector2D vec2 = new Vector2D(rPt[3].x - rPt[0].x, rPt[3].y - rPt[0].y);
		if(vec1.dot(vec2) < 0F){
			rMap.put("flag", "2");
			return rMap;
		}
		
		float padding = ScreenUtil.doubleDimension(2.5F, context);
		// Dimensions measure toward the wall end nearer ptA, offset by padding. If the offset
		// start falls outside the room, the other side is used.
		if (GeometryUtil.distance(pt_inLine_A, ptA) < GeometryUtil.distance(pt_inLine_B, ptA)) {
			
			if (GeometryUtil.distance(pt_inLine_A, rPt[0]) > GeometryUtil.distance(pt_inLine_A, rPt[1])) {
				pt_inLine_C = (linePQVector.rotateLeft(90F)).normalize();
				mBox.dimensionStart = new PointF(
						rPt[1].x + pt_inLine_C.x * padding,
						rPt[1].y + pt_inLine_C.y * padding
						);
				if (!containsPoint(mBox.dimensionStart, curtRoom)) {
					 pt_inLine_C = (linePQVector.rotateRight(90F)).normalize();
					 mBox.dimensionStart = new PointF(
							 rPt[0].x + pt_inLine_C.x * padding,
							 rPt[0].y + pt_inLine_C.y * padding
							 );
				}
				mBox.dimensionEnd = new PointF(
						pt_inLine_A.x + pt_inLine_C.x * padding,
						pt_inLine_A.y + pt_inLine_C.y * padding
						);
				// A zero-length dimension triggers a retry from the other corner or side.
				if (mBox.dimensionStart.equals(mBox.dimensionEnd)) {
					pt_inLine_C = (linePQVertiVec.rotateRight(90F)).normalize();
					mBox.dimensionStart = new PointF(
							rPt[0].x + pt_inLine_C.x * padding,
							rPt[0].y + pt_inLine_C.y * padding
							);
					if (!containsPoint(mBox.dimensionStart, curtRoom)) {
						pt_inLine_C = (linePQVertiVec.rotateLeft(90F)).normalize();
						mBox.dimensionStart = new PointF(
								rPt[0].x + pt_inLine_C.x * padding,
								rPt[0].y + pt_inLine_C.y * padding
								);
					}
					mBox.dimensionEnd = new PointF(
							pt_inLine_B.x + pt_inLine_C.x * padding,
							pt_inLine_B.y + pt_inLine_C.y * padding
							);
				}
			} 
			else {
				pt_inLine_C = (linePQVertiVec.rotateRight(90F)).normalize();
				mBox.dimensionStart = new PointF(
						rPt[0].x + pt_inLine_C.x * padding,
						rPt[0].y + pt_inLine_C.y * padding
						);
				if (!containsPoint(mBox.dimensionStart, curtRoom)) {
					pt_inLine_C = (linePQVertiVec.rotateLeft(90F)).normalize();
					mBox.dimensionStart = new PointF(
							rPt[0].x + pt_inLine_C.x * padding,
							rPt[0].y + pt_inLine_C.y * padding
							);
				}
				mBox.dimensionEnd = new PointF(
						pt_inLine_A.x + pt_inLine_C.x * padding,
						pt_inLine_A.y + pt_inLine_C.y * padding
						);
				if (mBox.dimensionStart.equals(mBox.dimensionEnd)) {
					pt_inLine_C = (linePQVector.rotateLeft(90F)).normalize();
					mBox.dimensionStart = new PointF(
							rPt[1].x + pt_inLine_C.x * padding,
							rPt[1].y + pt_inLine_C.y * padding
							);
					if (!containsPoint(mBox.dimensionStart, curtRoom)) {
						pt_inLine_C = (linePQVector.rotateRight(90F)).normalize();
						mBox.dimensionStart = new PointF(
								rPt[0].x + pt_inLine_C.x * padding,
								rPt[0].y + pt_inLine_C.y * padding
								);
					}
					mBox.dimensionEnd = new PointF(
							pt_inLine_A.x + pt_inLine_C.x * padding,
							pt_inLine_A.y + pt_inLine_C.y * padding
							);
				}
			}
			
		} else {
			
			Vector2D mVec = new Vector2D(rPt[0].x - rPt[1].x, rPt[0].y - rPt[1].y);
			if (GeometryUtil.distance(pt_inLine_A, rPt[0]) > GeometryUtil.distance(pt_inLine_A, rPt[1])) {
				pt_inLine_C = (mVec.rotateLeft(90F)).normalize();
				mBox.dimensionStart = new PointF(
						rPt[0].x + pt_inLine_C.x * padding,
						rPt[0].y + pt_inLine_C.y * padding
						);
				if (!containsPoint(mBox.dimensionStart, curtRoom)) {
					pt_inLine_C = (mVec.rotateRight(90F)).normalize();
					mBox.dimensionStart = new PointF(
							rPt[1].x + pt_inLine_C.x * padding,
							rPt[1].y + pt_inLine_C.y * padding
							);
				}
				mBox.dimensionEnd = new PointF(
						pt_inLine_B.x + pt_inLine_C.x * padding,
						pt_inLine_B.y + pt_inLine_C.y * padding
						);
				if (mBox.dimensionStart.equals(mBox.dimensionEnd)) {
					pt_inLine_C = (linePQVertiVec.rotateRight(90F)).normalize();
					mBox.dimensionStart = new PointF(
							rPt[1].x + pt_inLine_C.x * padding,
							rPt[1].y + pt_inLine_C.y * padding
							);
					if (!containsPoint(mBox.dimensionStart, curtRoom)) {
						pt_inLine_C = (linePQVertiVec.rotateLeft(90F)).normalize();
						mBox.dimensionStart = new PointF(
								rPt[1].x + pt_inLine_C.x * padding,
								rPt[1].y + pt_inLine_C.y * padding
								);
					}
					mBox.dimensionEnd = new PointF(
							pt_inLine_B.x + pt_inLine_C.x * padding,
							pt_inLine_B.y + pt_inLine_C.y * padding
							);
				}
			} 
			else {
				pt_inLine_C = (linePQVertiVec.rotateRight(90F)).normalize();
				mBox.dimensionStart = new PointF(
						rPt[1].x + pt_inLine_C.x * padding,
						rPt[1].y + pt_inLine_C.y * padding
						);
				if (!containsPoint(mBox.dimensionStart, curtRoom)) {
					pt_inLine_C = (linePQVertiVec.rotateLeft(90F)).normalize();
					mBox.dimensionStart = new PointF(
							rPt[1].x + pt_inLine_C.x * padding,
							rPt[1].y + pt_inLine_C.y * padding
							);
				}
				mBox.dimensionEnd = new PointF(
						pt_inLine_B.x + pt_inLine_C.x * padding,
						pt_inLine_B.y + pt_inLine_C.y * padding
						);
				if (mBox.dimensionStart.equals(mBox.dimensionEnd)) {
					pt_inLine_C = (mVec.rotateLeft(90F)).normalize();
					mBox.dimensionStart = new PointF(
							rPt[0].x + pt_inLine_C.x * padding,
							rPt[0].y + pt_inLine_C.y * padding
							);
					if (!containsPoint(mBox.dimensionStart, curtRoom)) {
						pt_inLine_C = (mVec.rotateRight(90F)).normalize();
						mBox.dimensionStart = new PointF(
								rPt[1].x + pt_inLine_C.x * padding,
								rPt[1].y + pt_inLine_C.y * padding
								);
					}
					mBox.dimensionEnd = new PointF(
							pt_inLine_B.x + pt_inLine_C.x * padding,
							pt_inLine_B.y + pt_inLine_C.y * padding
							);
				}
			}
			
		}
		
		// Corner order is the two wall points, then the hit from rPt[1], then the hit from rPt[0],
		// so the polygon stays in order.
		mBox.points.clear();
		for (int i = 0; i < 4; i++) {
			mBox.points.add(rPt[i]);
		}
		rMap.put("flag", "1");
		rMap.put("wall",wall);
		rMap.put("boxModel", mBox);
		return rMap;
	}
	
	/**
	 * distance 与 stretchLength 之比不小于 0.94 时返回 true
	 */
	private boolean isWallAligned(WallModel wall){
		// Float division: stretchLength 0 yields Infinity or NaN, and neither is below 0.94, so
		// the result is true. Example: distance 94 over stretchLength 100 gives 0.94, which counts
		// as aligned.
		float centerRatio = wall.distance / wall.stretchLength;
		if(centerRatio < 0.940F){
			return false;
		}
		return true;
	}
	
	/**
	 * 查找顶点列表中含有该点的房间
	 */
	private Room findRoomAt(PointF pt) {
		Room myrom;
		Room rom;
		for (int i = 0; i < rooms.size(); i++) {
			rom = rooms.get(i);
			myrom = rom;
			// Exact PointF equality, so only a room with this very vertex matches. The first such
			// room in list order wins, and null is returned when none matches.
			if (myrom.points.contains(pt)) {
				return myrom;
			}
		}
		return null;
	}

	/**
	 * 删除传入的墙体
	 */
	private void removeWall2(WallModel wall) {
		// Removes the first equal element only, and does nothing if the wall is absent.
		walls.remove(wall);
	}

	/**
	 * 人为居中处理
	 */
	private boolean normalizeRoom(Room room) {
		
		// This branch needs at least four room points. Width and height come from area and
		// perimeter through CommonUtils.divideByTen, and the box is centred on the mean of the
		// first four points.
		if(getCorners().size() <= 1 && room != null && room.points != null){
			/**
			 * 四面墙居中处理
			 */
			PointF center = new PointF();
			center.x = (room.points.get(0).x + room.points.get(1).x + room.points.get(2).x + room.points.get(3).x) / 4F;
			center.y = (room.points.get(0).y + room.points.get(1).y + room.points.get(2).y + room.points.get(3).y) / 4F;
			float width = CommonUtils.divideByTen(room.area);
			float height = CommonUtils.divideByTen(room.perimeter);
			PointF leftBottomPt = new PointF(
					center.x - width/2F, 
					center.y - height/2F
					);
			PointF rightBottomPt = new PointF(
					center.x + width/2F, 
					center.y - height/2F
					);
			PointF rightTopPt = new PointF(
					center.x + width/2F, 
					center.y + height/2F
					);
			PointF leftTopPt = new PointF(
					center.x - width/2F, 
					center.y + height/2F
					);
			// Points are cleared and refilled in place, so other holders of this list see the new
			// rectangle.
			room.points.clear();
			room.points.add(leftBottomPt);
			room.points.add(rightBottomPt);
			room.points.add(rightTopPt);
			room.points.add(leftTopPt);

			return true;
		}
		else if(room != null && room.points != null && room.opening != null){
			
			//  平均值算法
			PointF center = new PointF();
			center.x = (room.points.get(2).x + room.points.get(3).x) / 2F;
			center.y = (room.points.get(2).y + room.points.get(3).y) / 2F;
			float area = CommonUtils.divideByTen(room.area);
			float circum = CommonUtils.divideByTen(room.perimeter);
			
			// pointA and pointB lie area/2 from the midpoint of points 2 and 3, toward each of
			// them, so A-B spans the full area value.
			PointF pointA = new PointF(
					center.x + (new Vector2D(
							room.points.get(2).x - center.x,
							room.points.get(2).y - center.y
							)).normalize().scale(area/2F).x,
					center.y + (new Vector2D(
							room.points.get(2).x - center.x,
							room.points.get(2).y - center.y
							)).normalize().scale(area/2F).y);
			PointF pointB = new PointF(
					center.x + (new Vector2D(
							room.points.get(3).x - center.x,
							room.points.get(3).y - center.y
							)).normalize().scale(area/2F).x,
					center.y + (new Vector2D(
							room.points.get(3).x - center.x,
							room.points.get(3).y - center.y
							)).normalize().scale(area/2F).y);
			// pointC and pointD extend circum units from A and B, along the directions of edges
			// 2->1 and 3->0.
			PointF pointC = new PointF(
					pointA.x + (new Vector2D(
							room.points.get(1).x - room.points.get(2).x,
							room.points.get(1).y - room.points.get(2).y
							)).normalize().scale(circum).x,
					pointA.y + (new Vector2D(
							room.points.get(1).x - room.points.get(2).x,
							room.points.get(1).y - room.points.get(2).y
							)).normalize().scale(circum).y);
			PointF pointD = new PointF(
					pointB.x + (new Vector2D(
							room.points.get(0).x - room.points.get(3).x,
							room.points.get(0).y - room.points.get(3).y
							)).normalize().scale(circum).x,
					pointB.y + (new Vector2D(
							room.points.get(0).x - room.points.get(3).x,
							room.points.get(0).y - room.points.get(3).y
							)).normalize().scale(circum).y);
			float floor = CommonUtils.divideByTen(room.ceilingHeight);
			
			// The opening's point 4 matching room.center picks pointA as the anchor against point
			// 4; otherwise pointB is anchored against point 5. This needs opening.points to hold
			// at least six entries.
			if(room.opening.points.get(4).equals(room.center)){
				Vector2D vec = new Vector2D(
						pointA.x - room.opening.points.get(4).x,
						pointA.y - room.opening.points.get(4).y
						);
				Vector2D vec2 = vec.normalize().scale(floor);
				// vec2 becomes unit(vec)*floor minus vec, so adding it moves the anchor to exactly
				// floor units from the opening point, in the same direction. Example: anchor 30
				// away and floor 12 gives a shift of -18 along vec, leaving it 12 away.
				vec2.set(vec2.x - vec.x, vec2.y - vec.y);
				// All four points get the same shift, so the rectangle keeps its shape and only
				// slides.
				pointD.set(
						pointD.x + vec2.x,
						pointD.y + vec2.y
						);
				pointC.set(
						pointC.x + vec2.x,
						pointC.y + vec2.y
						);
				pointA.set(
						pointA.x + vec2.x,
						pointA.y + vec2.y
						);
				pointB.set(
						pointB.x + vec2.x,
						pointB.y + vec2.y
						);
			}
			else{
				Vector2D vec = new Vector2D(
						pointB.x - room.opening.points.get(5).x,
						pointB.y - room.opening.points.get(5).y
						);
				Vector2D vec2 = vec.normalize().scale(floor);
				vec2.set(vec2.x - vec.x, vec2.y - vec.y);
				pointD.set(
						pointD.x + vec2.x,
						pointD.y + vec2.y
						);
				pointC.set(
						pointC.x + vec2.x,
						pointC.y + vec2.y
						);
				pointA.set(
						pointA.x + vec2.x,
						pointA.y + vec2.y
						);
				pointB.set(
						pointB.x + vec2.x,
						pointB.y + vec2.y
						);
			}
			
			ArrayList<PointF> list = new ArrayList<>();
			list.add(pointD);
			list.add(pointC);
			list.add(pointA);
			list.add(pointB);
			// The list reference is replaced, not cleared, so anyone holding the old points list
			// keeps the old vertices. The new order is D, C, A, B.
			room.points = list;
			return true;

		}
		// Returns false when room or its points are null, or when there is more than one corner
		// and no opening.
		return false;
	}
}
