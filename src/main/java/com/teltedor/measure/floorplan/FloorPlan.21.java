package com.teltedor.measure.floorplan;

import android.content.Context;
import android.view.WindowManager;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.HouseArea;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FloorPlan implements Serializable {
	/**
	 * Read once when the class loads; later changes to MeasureApi.mContext are not seen here.
	 */
	private static Context context = MeasureApi.mContext;
	private ArrayList<WallModel> walls;
	private ArrayList<CornerPoint> corners;
	private ArrayList<Room> rooms;
	private ArrayList<StructureModel> boxes;
	public ArrayList<BoxModel> segments;
	private ArrayList<TextLabel> markers;
	public ArrayList<String> labels;
	private Settings2 settings;
	
	public boolean removeRoom(Room selectedRoom){
		boolean flag = false;
		
		// Any exception returns false and leaves removals already made in place; a null
		// selectedRoom fails at the name check and removes no boxes, corners, walls or room.
		try {
			ArrayList<Opening> dWindows = new ArrayList<Opening>();
			ArrayList<Opening> dDoors = new ArrayList<Opening>();
			
			if (selectedRoom != null && selectedRoom.realityWalls != null) {
				ArrayList<Opening> groups = null;
				ArrayList<Opening> fixtureOps = null;
				for (WallModel wall : selectedRoom.realityWalls) {
					groups = groupsByName(wall.name);
					fixtureOps = this.findFixturesOnWall(wall);
					
					
					if (groups != null && groups.size() >0) {
						dWindows.addAll(groups);
					}
					if (fixtureOps.size() > 0) {
						dDoors.addAll(fixtureOps);
					}
				}
			}
			
			
			
			for (Opening opening2 : dWindows) {
				deleteLine(opening2);
			}
			for (Opening opening2 : dDoors) {
				// Every opening found by name is deleted, but of the fixtures on the walls only
				// those with openingType 1003 are deleted.
				if (opening2.openingType == 1003) {
					deleteLine(opening2);
				}
			}
			//del boxes of the room
			 ArrayList<StructureModel> listDel = new ArrayList<StructureModel>();
			 for (StructureModel box : boxes) {
				if (selectedRoom.name.equals(box.roomName)) {
					listDel.add(box);
				}
			 }
			boxes.removeAll(listDel);
			//del corner
			if (selectedRoom.realityWalls != null) {
				for (WallModel wall : selectedRoom.realityWalls) {
					removePointFrom(wall.startCorner,corners);
					removePointFrom(wall.endCorner,corners);
				}
			}
			//del walls
			walls.removeAll(selectedRoom.realityWalls);
			
			//del room
			rooms.remove(selectedRoom);
			
			// When the last wall is gone, leftover corners are dropped as well.
			if (walls.size() == 0) {
				corners.clear();
			}
			flag = true;
		} catch (Exception e) {
		}

		return flag;
	}
	
	public PointF getCenter() {

		// 计算中心点
		float minX = 99999;
		float minY = 99999;
		float maxX = -99999;
		float maxY = -99999;

		for (int i = 0; i < corners.size(); i++) {

			CornerPoint corner = corners.get(i);
			
			// Corners with a coordinate of 1 or less are ignored. If none remain, the sentinels
			// cancel and the center is (0,0); corners (10,20) and (50,80) give (30,50).
			if (corner.posX <= 1 || corner.posY <= 1) {
				continue;
			}
			
			if (corner.posX < minX) {
				minX = corner.posX;
			}

			if (corner.posX > maxX) {
				maxX = corner.posX;
			}

			if (corner.posY < minY) {
				minY = corner.posY;
			}

			if (corner.posY > maxY) {
				maxY = corner.posY;
			}
		}
		
		return new PointF((minX + maxX) / 2, (maxY + minY) / 2);
	}

	/**
	 * 计算适应屏幕大小的缩放率，确保图封闭在指定大小内
	 * Compute the scale rate to make the floor-plan fit within the given size
	 * 
	 * @return 缩放的比率
	 */
	public float computeFitScale() {
		// 默认缩放率1.0
		// Default Scale factor is 1.0
		float scale = 1.0f;
		
		try {
			WindowManager wm = (WindowManager) MeasureApi.mContext.getSystemService(Context.WINDOW_SERVICE);
					
			// Usable area is the display less 100 px across and 550 px down, e.g. 1080x1920 gives
			// 980x1370.
			int viewWidth = wm.getDefaultDisplay().getWidth() - 100;
			int viewHeight = wm.getDefaultDisplay().getHeight() - 550;
			
			float[] bounds = getBoundsSize();
			float width = bounds[0];
			float height = bounds[1];
			
			float widthRatio = 1.0f;
			float heightRatio = 1.0f;
			
			// 如果当前图的长或宽大于可以显示的区域
			if (width > viewWidth || height > viewHeight) {
				//计算X和Y的缩放率，取最小的缩放比
				widthRatio = viewWidth / width;
				// A ratio of 0 or less, from a display smaller than the margins, falls back to
				// 1.0.
				if (widthRatio <= 0) {
					widthRatio = 1.0f;
				}
				heightRatio = viewHeight / height;
				if (heightRatio <= 0) {
					heightRatio = 1.0f;
				}
				
				if (widthRatio < heightRatio) {
					scale = widthRatio;
				} else {
					scale = heightRatio;
				}
			} 
		}catch (Exception e) {
		}
		return scale;
	}
	
	/**
	 * 返回当前图的宽度和高度
	 * Returns the width and height of the floor-plan
	 *
	 * @return 表示宽度和高度的浮点型数组
	 *         An array of float for width and height.
	 */
	public float[] getBoundsSize() {
		float maxX = -99999;
		float minX = 99999;
		float maxY = -99999;
		float minY = 99999;
		
		for (int i = 0; i < corners.size(); i++) {
			CornerPoint corner = corners.get(i);
			
			// Same filter as getCenter; with no usable corners, width and height are both -99999 -
			// 99999 = -199998.
			if (corner.posX <= 1 || corner.posY <= 1) {
				continue;
			}
			if (corner.posX < minX) {
				minX = corner.posX;
			}
			if (corner.posX > maxX) {
				maxX = corner.posX;
			}
			if (corner.posY < minY) {
				minY = corner.posY;
			}
			if (corner.posY > maxY) {
				maxY = corner.posY;
			}
		}
		
		float width = maxX - minX;
		float height = maxY - minY;
		
		return new float[]{ width, height };
	}

	/**
	 * 返回当前图的楼层参数
	 * Returns the settings of the floor-plan
	 *
	 * @return 楼层参数
	 *         An object of Settings2
	 */
	public Settings2 getSettings() {
		return settings;
	}

	/**
	 * Return the list of boxes of the current floor-plan
	 *
	 * @return The list that includes all boxes
	 */
	public ArrayList<StructureModel> getLineSegments() {
		return this.boxes;
	}
	
	/**
	 * Re-build the wall joints from the computed corner points.
	 */
	public void rebuildWallPoints() {
		// Wall joints are rebuilt from the offset corner positions, not from the stored corners.
		List<CornerPoint> cornerPoints = computeCornerPoints();
		computeWallJoints(cornerPoints);
	}
	
	/**
	 * 计算房间所有角点的坐标(x,y)
	 * Compute the points of each corner of the room
	 * @return 点的列表
	 *         The list of the points
	 */
	public List<CornerPoint> computeCornerPoints() {
		List<CornerPoint> cornerPoints = new ArrayList<CornerPoint>();
		
		for (int i = 0; i < corners.size(); i++) {
			CornerPoint corner = corners.get(i);
			String cornerName = corner.name;
			CornerPoint pointCopy = corner.copy();
			
			ArrayList<Record> records = new ArrayList<Record>();
			
			for (int j = 0; j < walls.size(); j++) {
				WallModel line = walls.get(j);
				// Offset is half of the converted 5% of the wall length, e.g. a length of 200
				// gives 10 before conversion, and half of the converted value is used.
				float offset = ScreenUtil.doubleDimension(line.length * 0.05f, context)/2;
				if (cornerName.equals(line.startCornerName)
						|| cornerName.equals(line.stopCornerName)) {
					
					PointF endPoint = new PointF(line.endCorner.posX, line.endCorner.posY);
					PointF startPoint = new PointF(line.startCorner.posX, line.startCorner.posY);
					
					Vector2D direction = new Vector2D(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
					direction = direction.normalize();
					
					BoxModel extend1 = GeometryUtil.offsetLine(offset, startPoint, endPoint, 0);
					BoxModel extend2 = GeometryUtil.offsetLine(offset, startPoint, endPoint, 1);
					
					// 房间内部和外部的偏移的点
					//offset vertexes inside the room and outside the room
					Record record = new Record();
					
					//两个偏移点的中点
					//center point of extend1, extend2
					PointF c1Pt = new PointF((extend1.start.x + extend1.end.x) / 2,
							(extend1.start.y + extend1.end.y) / 2);
					PointF c2Pt = new PointF((extend2.start.x + extend2.end.x) / 2,
							(extend2.start.y + extend2.end.y) / 2);
					PointF lPt = new PointF((line.startCorner.posX + line.endCorner.posX) / 2,
							(line.startCorner.posY + line.endCorner.posY) / 2);
					
					Vector2D c1Direct = new Vector2D(c1Pt.x - lPt.x, c1Pt.y - lPt.y);
					c1Direct = c1Direct.normalize();
					
					Vector2D c2Direct = new Vector2D(c2Pt.x - lPt.x, c2Pt.y - lPt.y);
					c2Direct = c2Direct.normalize();
					
					float len = 1;
					
					PointF p1 = new PointF(lPt.x + (c1Direct.x * len), lPt.y + (c1Direct.y * len));
					PointF p2 = new PointF(lPt.x + (c2Direct.x * len), lPt.y + (c2Direct.y * len));
					
					// A point 1 unit from the wall midpoint toward each offset line is tested, and
					// the outside offset line becomes thirdExtent; if neither side is outside, the
					// wall line itself is used.
					if(isOutsideRoom(p1,line)){
						//外侧
						record.thirdExtent = extend1;
					}else if(isOutsideRoom(p2,line)){
						record.thirdExtent = extend2;
					}else{
						record.thirdExtent = new BoxModel(startPoint, endPoint);
					}
					
					record.wall = line;
					record.position = direction;
					
					records.add(record);
				}
			}
			
			int recordsSize = records.size();
			
			// A corner with one wall is a free line end and keeps its position; a corner with no
			// walls skips the loop below and is also added unchanged.
			if (recordsSize == 1) {
				
				//直线末端只有一根线段
				cornerPoints.add(pointCopy);
				
			} else {
				int nextIndex;
				for (int p = 0; p < recordsSize; p++) {
					nextIndex = (p + 1) % recordsSize;
					if (p != nextIndex) {
						
						Record record = records.get(p);
						Record nextRecord = records.get(nextIndex);
						
						BoxModel extend1 = record.thirdExtent;
						BoxModel extend2 = nextRecord.thirdExtent;
						
						//计算两个偏移线型的交叉点
						//compute crossed point of extend1, extend2
						PointF crossPt = GeometryUtil.intersection(extend1, extend2);
						
						PointF tempPt = new PointF(0.0f, 0.0f);
						PointF unknownPt = new PointF(-1.0f, -1.0f);
						
						// Intersection results of (0,0) or (-1,-1) count as no crossing, so a
						// crossing that lands exactly on either point also falls back to the
						// shared-endpoint checks.
						if (crossPt.equals(tempPt)
								|| crossPt.equals(unknownPt)) {
							if (GeometryUtil.isSamePoint(extend1.start, extend2.start)) {
								tempPt = extend1.start;
							} else if (GeometryUtil.isSamePoint(extend1.start, extend2.end)) {
								tempPt = extend1.start;
							} else if (GeometryUtil.isSamePoint(extend1.end, extend2.end)) {
								tempPt = extend1.end;
							} else if (GeometryUtil.isSamePoint(extend1.end, extend2.start)) {
								tempPt = extend1.end;
							} else {
								// When the two offset lines neither cross nor share an endpoint,
								// the next wrapped pair is tried; if none works, the corner keeps
								// its original position.
								continue;
							}
						} else {
							tempPt = crossPt;
						}
						
						//取得交叉点后,点的交点就是原始交点的偏移量
						pointCopy.posX = tempPt.x;
						pointCopy.posY = tempPt.y;
						pointCopy.name = cornerName;
						
						// Only the first usable pair of walls sets the corner, so with three or
						// more walls the order of walls decides the result.
						break;
					}
				}
				
				cornerPoints.add(pointCopy);
			}
		}
		return cornerPoints;
	}
	
	
	
	/**
	 * 根据原始墙体的位置，记录每个房间所有的多边形，
	 * 点和线用ArrayList保存
	 * Build the polygon of each room
	 * @return
	 * 		one HashMap per room with points, lines, insideWalls and insidePoints
	 */
	public ArrayList buildRoomPolygons() {
		
	    ArrayList rooms2 = new ArrayList();
	    
	    for (int i = 0 ; i < rooms.size(); i++) {
	    	ArrayList<BoxModel> allWalls = new ArrayList<BoxModel>();
	    	ArrayList<PointF> allPoints = new ArrayList<PointF>();
	    	
	        Room room = rooms.get(i);
	        ArrayList<WallModel> corners = computeWallJoints(room.points);
	        
	        ArrayList polygonPoints = new ArrayList();
	        ArrayList polygonLines = new ArrayList();
	        
	        int cornerCount = corners.size();
	        for (int j = 0; j < cornerCount; j++) {
	            WallModel prePt = corners.get(j);
	            // Indices wrap, so the last wall pairs with the first and the polygon closes; with
	            // a single wall, the wall pairs with itself.
	            WallModel nextPt = corners.get((j + 1) % cornerCount);
	            
	            BoxModel seg1 = collectWallSegment(prePt, allWalls, allPoints);
	            BoxModel seg2 = collectWallSegment(nextPt, allWalls, allPoints);
	            
	            PointF seg1Start = new PointF(seg1.start.x, seg1.start.y);
	            PointF seg1End = new PointF(seg1.end.x, seg1.end.y);
	            PointF seg2Start = new PointF(seg2.start.x, seg2.start.y);
	            PointF seg2End = new PointF(seg2.end.x, seg2.end.y);
	            PointF cross = GeometryUtil.intersectionOfLines(seg1Start, seg1End, seg2Start, seg2End);
	            
	            // 获取线段的正方向
	            ///get the positive direction of the line
	            BoxModel positiveLine1, positiveLine2;
				// Line 1 is turned so that it ends at the crossing and line 2 so that it starts
				// there, so consecutive lines chain through each shared corner.
				if (GeometryUtil.isSamePoint(seg1Start, cross)) {
					positiveLine1 = new BoxModel(seg1End, seg1Start);
					if (!polygonPoints.contains(seg1End)) {
						polygonPoints.add(seg1End);
					}
					if (!polygonPoints.contains(seg1Start)) {
						polygonPoints.add(seg1Start);
					}
				} else {
					positiveLine1 = new BoxModel(seg1Start, seg1End);
					if (!polygonPoints.contains(seg1Start)) {
						polygonPoints.add(seg1Start);
					}
					if (!polygonPoints.contains(seg1End)) {
						polygonPoints.add(seg1End);
					}
				}
	            
				if (GeometryUtil.isSamePoint(seg2Start, cross)) {
					positiveLine2 = new BoxModel(seg2Start, seg2End);
					if (!polygonPoints.contains(seg2End)) {
						polygonPoints.add(seg2End);
					}
				} else {
					positiveLine2 = new BoxModel(seg2End, seg2Start);
					if (!polygonPoints.contains(seg2Start)) {
						polygonPoints.add(seg2Start);
					}
				}
	            
				if (!polygonLines.contains(positiveLine1)) {
					polygonLines.add(positiveLine1);
				}
				if (!polygonLines.contains(positiveLine2)) {
					polygonLines.add(positiveLine2);
				}
			}

	    	
	    	HashMap roomInfo = new HashMap();
	    	roomInfo.put("points", polygonPoints);
			roomInfo.put("lines", polygonLines);
			roomInfo.put("insideWalls", allWalls);
			roomInfo.put("insidePoints", allPoints);
			

	        rooms2.add(roomInfo);
	    }
	    
	    return rooms2;
	}
	
	/**
	 * Get the walls of the flat view <br/>
	 * @return HashMap holding the outsideWalls lines;
	 *           without rooms it also holds the insideWalls lines<br/>
	 */
	public HashMap getFlatView() {
		HashMap flatView = new HashMap();
		if (rooms.size() == 0) {
			
			ArrayList insideWalls = new ArrayList();
			ArrayList outsideWalls = new ArrayList();
			
			for (WallModel wallModel : walls) {
				// The end whose inner and outer points are farther apart goes to outsideWalls, the
				// other end to insideWalls; on a tie the start is inside and the end outside.
				if (GeometryUtil.distance(wallModel.innerStartPoint, wallModel.outerStartPoint) > GeometryUtil.distance(wallModel.innerEndPoint, wallModel.outerEndPoint)) {
					insideWalls.add(new BoxModel(wallModel.innerEndPoint, wallModel.outerEndPoint));
					outsideWalls.add(new BoxModel(wallModel.innerStartPoint, wallModel.outerStartPoint));
				} else {
					insideWalls.add(new BoxModel(wallModel.innerStartPoint, wallModel.outerStartPoint));
					outsideWalls.add(new BoxModel(wallModel.innerEndPoint, wallModel.outerEndPoint));
				}
			}
			
			flatView.put("insideWalls", insideWalls);
			flatView.put("outsideWalls", outsideWalls);
		}else{
			// This local list shadows the rooms field.
			ArrayList rooms = this.buildRoomPolygons();
			flatView = getOutsideWalls(rooms);
			LogUtil2.logDebug("caluFlatView", ((ArrayList)flatView.get("outsideWalls")).size()+"");
		}
		
		return flatView;
	}
	
	public ArrayList<TextLabel> getLabels() {
		return markers;
	}

	/**
	 * 根据墙体的名字重新连接墙体。<br/>
	 * rerelate walls by name
	 */
	public void relinkWalls() {
		for (int i = 0; i < rooms.size(); i++) {
			Room room = rooms.get(i);
			for (int j = 0; j < room.walls.size(); j++) {
				WallModel wall = room.walls.get(j);
				for (int k = 0; k < walls.size(); k++) {
					WallModel wallTmp = walls.get(k);
					// Only the first wall with a matching name is used; it replaces the entry at
					// the same index in realityWalls, and a failed set for one wall is skipped
					// silently.
					if (wall.name.equals(wallTmp.name)) {
						try {
							room.realityWalls.set(j, wallTmp);
						} catch (Exception e) {
						}
						break;
					}
				}
			}
		}
	}
	public String toJson3() {
		Gson json = new Gson();
		ArrayList<HouseArea> areas = new ArrayList<HouseArea>();
		HouseArea totalAreas = getTotalArea();
		ArrayList<HouseArea> roomAreas = getRoomAreas();
		// The total always comes first in the JSON array, followed by one entry per room.
		areas.add(totalAreas);
		if(roomAreas!=null&&roomAreas.size()>0)
			areas.addAll(roomAreas);
		return json.toJson(areas);
	}

	public HouseArea getTotalArea() {
		HouseArea totalArea = new HouseArea();
		float groundArea = 0.f;
		float toparea = 0.f;
		float groundPerim = 0.f;
		float topPerim = 0.f;
		ArrayList<Room> rooms = getRooms();
		for (Room room:rooms) {
			groundArea = groundArea + computeRoomArea(room);
			toparea = toparea + computeRoomCost(room);
			groundPerim = groundPerim + computeRoomNetLength(room);
			topPerim = topPerim + computeRoomGrossLength(room);
		}
		// Totals are summed unrounded and then rounded to at most two decimals, e.g. 12.3456
		// becomes 12.35, so the sum of rounded room values can differ from the total by a few
		// hundredths.
		DecimalFormat df=new DecimalFormat("#.##");
		float area = Float.parseFloat(df.format(Math.abs(groundArea)));
		float area2 = Float.parseFloat(df.format(Math.abs(toparea)));
		float wallLen = Float.parseFloat(df.format(Math.abs(groundPerim)));
    	float wallLen2 = Float.parseFloat(df.format(Math.abs(topPerim)));
    	totalArea.name = "总面积";
    	totalArea.groundArea = area;
    	totalArea.metopeArea = area2;
    	totalArea.groundPerimeter = wallLen;
    	totalArea.topPerimeter = wallLen2;
		return totalArea;
	}
	
	public ArrayList<HouseArea> getRoomAreas() {

		ArrayList<HouseArea> areas = null;
		
		ArrayList<Room> rooms = getRooms();
		if (rooms == null) {
			return null;
		} else {
			areas = new ArrayList<HouseArea>();
			for (int i = 0; i < rooms.size(); i++) {

				Room room = rooms.get(i);

				float groundArea = computeRoomArea(room);
				float toparea = computeRoomCost(room);
				float groundPerim = computeRoomNetLength(room);
				float topPerim = computeRoomGrossLength(room);
				DecimalFormat df=new DecimalFormat("#.##");
				// Each value is rounded on its own and is never negative because of Math.abs.
				float area = Float.parseFloat(df.format(Math.abs(groundArea)));
				float area2 = Float.parseFloat(df.format(Math.abs(toparea)));
				float wallLen = Float.parseFloat(df.format(Math.abs(groundPerim)));
	        	float wallLen2 = Float.parseFloat(df.format(Math.abs(topPerim)));
				
	        	
            	HouseArea houseArea = new HouseArea();
            	houseArea.name = room.funcName;
            	houseArea.groundArea = area;
            	houseArea.metopeArea = area2;
            	houseArea.groundPerimeter = wallLen;
            	houseArea.topPerimeter = wallLen2;
            	areas.add(houseArea);

			}
		}
		return areas;
	}
}
