package com.teltedor.measure.floorplan;

import android.content.Context;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.geometry.BoxModel;
import com.teltedor.measure.util.geometry.GeometryUtil;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.ScreenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlan implements Serializable{
	/**
	 * This is copied once when the class initializes. Later changes to MeasureApi.mContext are not
	 * seen through this field, though some methods read MeasureApi.mContext directly.
	 */
	private static Context context=MeasureApi.mContext;
	public ArrayList<String> nameList;
	private ArrayList<WallModel> walls;
	private ArrayList<Room> rooms;
	private ArrayList<TextLabel> markers;
	private ArrayList<StructureModel> boxes;
	private ArrayList<Opening> openings;
	private Settings2 settings;
	private ArrayList<CornerPoint> corners;
	public ArrayList<BoxModel> segments;
	
	
	/***
	 * @Title: validateWallMove 
	 * @Description: 平移墙体 
	 * @param: @param modifyWall 修改的墙体
	 * @param: @param newWall 调整后的墙体
	 * @param: @return
	 * @return: HashMap
	 * @throws
	 */
	public HashMap validateWallMove(WallModel modifyWall,WallModel newWall){
		HashMap hashMap=new HashMap();
		//判断，平行
		if(!isWallAligned(newWall)){
			hashMap.put("flag", "1");
			return hashMap;
		}
		float doubled = ScreenUtil.doubleDimension(newWall.distance*0.05f, MeasureApi.mContext);//间距
		float step = ScreenUtil.doubleDimension(newWall.step*0.05f, MeasureApi.mContext);
		float stretch = ScreenUtil.doubleDimension(newWall.stretchLength*0.05f, MeasureApi.mContext);
		PointF point2=new PointF(modifyWall.startCorner.posX,modifyWall.startCorner.posY);
		PointF point4=new PointF(modifyWall.endCorner.posX,modifyWall.endCorner.posY);
		// The end of modifyWall nearer newWall.asymptotePoint2 is the origin. The new span runs
		// from step to step+distance along the wall from that end. For example, step 40 and
		// distance 60 give offsets of 2 and 5 before ScreenUtil.doubleDimension converts them.
		boolean pointOnLeft=GeometryUtil.distance(newWall.asymptotePoint2, point2)<GeometryUtil.distance(newWall.asymptotePoint2, point4);
		PointF startPoint;
        PointF endPoint;
		if(pointOnLeft){
			Vector2D lineAxis = new Vector2D(point4.x - point2.x, point4.y - point2.y);
			Vector2D startPointMove=lineAxis.unit(lineAxis).scale(step);
			startPoint = new PointF(startPointMove.x+ point2.x, startPointMove.y+ point2.y);
			Vector2D endPointMove=lineAxis.unit(lineAxis).scale(doubled+step);
			endPoint = new PointF(endPointMove.x+ point2.x, endPointMove.y+ point2.y);
			// Both new endpoints must stay on the original wall line, otherwise flag "0" rejects
			// the move.
			if(GeometryUtil.isPointOnLine(point2, point4, startPoint)&&
					GeometryUtil.isPointOnLine(point2, point4, endPoint)){
				
			}else {
				hashMap.put("flag", "0");
				return hashMap;
			}
		}else {
			Vector2D lineAxis = new Vector2D(point2.x - point4.x, point2.y - point4.y);
			Vector2D startPointMove=lineAxis.unit(lineAxis).scale(step);
			startPoint = new PointF(startPointMove.x+ point4.x, startPointMove.y+ point4.y);
			Vector2D endPointMove=lineAxis.unit(lineAxis).scale(doubled+step);
			endPoint = new PointF(endPointMove.x+ point4.x, endPointMove.y+ point4.y);
			if(GeometryUtil.isPointOnLine(point2, point4, startPoint)&&
					GeometryUtil.isPointOnLine(point2, point4, endPoint)){
				
			}else {
				hashMap.put("flag", "0");
				return hashMap;
			}
		}
		//判断是否跟相邻的墙体有重合部分
		CornerPoint cornerPoint1=modifyWall.startCorner;
		CornerPoint cornerPoint2=modifyWall.endCorner;
		// Flag "4" is set when a new endpoint lands on an existing corner and another wall at that
		// corner overlaps modifyWall.
		if((GeometryUtil.isSamePoint(cornerPoint1.toPointF(), startPoint)||
				GeometryUtil.isSamePoint(cornerPoint1.toPointF(), endPoint))&&
				hasOverlappingWall(cornerPoint1.name, modifyWall)){
			hashMap.put("flag", "4");
			return hashMap;
		}
		if((GeometryUtil.isSamePoint(cornerPoint2.toPointF(), startPoint)||
				GeometryUtil.isSamePoint(cornerPoint2.toPointF(), endPoint))&&
				hasOverlappingWall(cornerPoint2.name, modifyWall)){
			hashMap.put("flag", "4");
			return hashMap;
		}
		//判断重叠
		ArrayList<Opening> openingList = groupsByName(modifyWall.name);
		for(Opening opening : openingList){
			// Only opening types 1001, 1002, 1003 and 1005 block the move, with flag "3". Other
			// types are ignored. Their first two points form the base edge that is tested.
			if(opening.openingType==1001||
					opening.openingType==1002||
					opening.openingType==1003||
					opening.openingType==1005){
				PointF pa = opening.points.get(0);  //底边
				PointF pb = opening.points.get(1);
				if(GeometryUtil.segmentsOverlap(pa, pb, startPoint, endPoint)){
					hashMap.put("flag", "3");
					return hashMap;
				}
			}
		}
		//可以移动，判断尺寸标注线

        Vector2D axis = new Vector2D(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
		PointF centerPoint = new PointF((startPoint.x+endPoint.x)/2, (startPoint.y+endPoint.y)/2);
        Vector2D aAxis = axis.rotate(90).normalize();
		PointF checkPoint = new PointF(centerPoint.x+aAxis.scale(5).x, centerPoint.y+aAxis.scale(5).y);
		Vector2D centerPos =  aAxis.scale(stretch);
		PointF anchorPoint = new PointF(centerPos.x+centerPoint.x, centerPos.y+centerPoint.y);
		Room room=findRoomByWall(modifyWall);
		// checkPoint lies 5 units along the wall normal from the centre. If that side is inside
		// the room, the control point is pushed out to twice stretch instead of once.
		if(room!=null&&containsPoint(checkPoint, room)){
			anchorPoint =new PointF(centerPoint.x+centerPos.add(centerPos).x,centerPoint.y+centerPos.add(centerPos).y);//算中心点的时候要用中心点当起点
		}
		//计算渐近线point1
		//计算startPoint与asymptotePoint2的距离，沿渐近线方向求交点
		Vector2D addAxis=new Vector2D(newWall.asymptotePoint1.x-newWall.asymptotePoint2.x,newWall.asymptotePoint1.y-newWall.asymptotePoint2.y);
        // asymptotePoint1 is placed along the old asymptote direction, at the same distance from
        // asymptotePoint2 as the new startPoint. endPoint plays no part in it.
        float newDistance=GeometryUtil.distance(startPoint,newWall.asymptotePoint2);
		Vector2D addPosX=addAxis.normalize().scale(newDistance);//上面说的交点对应的矢量
		float newAsymptotePointX=addPosX.x+newWall.asymptotePoint2.x;//实际交点
		float newAsymptotePointY=addPosX.y+newWall.asymptotePoint2.y;
		//计算完毕
		PointF anchorPoint1 = new PointF(0,stretch);
		//更新墙体的渐近线点、端点、控制点和锚点
		newWall.asymptotePoint1=new PointF(newAsymptotePointX,newAsymptotePointY);
        newWall.startCorner = new CornerPoint(startPoint.x, startPoint.y);
        newWall.endCorner = new CornerPoint(endPoint.x, endPoint.y);
		newWall.arcControlPoint=anchorPoint;
		newWall.arcwallAnchorPoint=anchorPoint1;
		newWall.height=modifyWall.height;
		// Flag "2" is the only outcome for which this method writes to newWall.
		hashMap.put("flag", "2");
		return hashMap;
	}
	
	/***
	 * @Title: findRoomAt 
	 * @Description: 判断点在哪个区域,在区域内 
	 * @param: @param points
	 * @param: @param tempPoints
	 * @param: @return
	 * @return: HashMap
	 * @throws
	 */
	public HashMap findRoomAt(ArrayList<Room>points,PointF tempPoints){
		HashMap hashMap=new HashMap();
		// The first matching room wins, so list order decides between overlapping rooms. A room
		// matches if the point is in its polygon or inside its outline.
		for (int i = 0; i < points.size(); i++) {
			Room room=points.get(i);
			if(GeometryUtil.isPointInPolygon(tempPoints, room.points)){
				hashMap.put("room", room);
				hashMap.put("type", "1");
				hashMap.put("roomName", room.name);
				return hashMap; 
			}else if(GeometryUtil.isInsideOutline(getRoomOutline(room), tempPoints)){
				hashMap.put("room", room);
				hashMap.put("type", "1");
				hashMap.put("roomName", room.name);
				return hashMap;
			}
		}
		// On a miss there is no "room" key, so callers must check "type" before reading it.
		hashMap.put("type", "0");
		hashMap.put("roomName", "");
		return hashMap;
		
	}
	
	/***
	 * @Title: mergeLines 
	 * @Description: 合并线段 
	 * @param: @param lines1
	 * @param: @param lines2
	 * @param: @return
	 * @return: HashMap
	 * @throws
	 */
	public HashMap mergeLines(HashMap lines1,HashMap lines2){
		HashMap mlines=new HashMap();
		ArrayList<BoxModel> oLines=(ArrayList<BoxModel>) lines1.get("lines");
		ArrayList<BoxModel> mLines=(ArrayList<BoxModel>) lines2.get("lines");
		ArrayList<BoxModel> tempLines=new ArrayList<BoxModel>();
		// oLines and mLines are the caller's own lists and are changed in place. size() is read on
		// every pass, so pieces appended during the loop are tested against mLines in the same
		// pass.
		for (int i = 0; i < oLines.size(); i++) {
			BoxModel line1=oLines.get(i);
			for (int j = 0; j < mLines.size(); j++) {
				BoxModel line2=mLines.get(j);
				PointF opoint1=new PointF(line1.start.x,line1.start.y);
				PointF opoint2=new PointF(line1.end.x,line1.end.y);
				PointF mpoint1=new PointF(line2.start.x,line2.start.y);
				PointF mpoint2=new PointF(line2.end.x,line2.end.y);
				PointF tempPoint=GeometryUtil.intersection(opoint1, opoint2, mpoint1,mpoint2);
				// intersection reports no crossing as (0,0) and collinear overlap as (-1,-1). Any
				// other value is the crossing point itself.
				if(tempPoint.equals(0, 0)){
					//不相交
				}else if(tempPoint.equals(-1, -1)||
						!opoint1.equals(mpoint1)&&!opoint1.equals(mpoint2)&&!opoint2.equals(mpoint1)&&!opoint2.equals(mpoint2)){
					//共线重叠，或相交且没有共同端点
					if(tempPoint.equals(-1, -1)){
						// In the collinear case only line1 is dropped. Its pieces up to the
						// matching endpoint of line2 take its place.
						tempLines.add(line1);
						
						if(GeometryUtil.isPointOnLine(opoint1, opoint2, mpoint1)){
							if(!GeometryUtil.isSamePoint(opoint1, mpoint1)){
								BoxModel line3=new BoxModel(opoint1, mpoint1);
								if(!oLines.contains(line3))oLines.add(line3);
							}
							if(!GeometryUtil.isSamePoint(opoint2, mpoint1)){
								BoxModel line3=new BoxModel(opoint2, mpoint1);
								if(!oLines.contains(line3))oLines.add(line3);
							}
						}else {
							if(!GeometryUtil.isSamePoint(opoint1, mpoint2)){
								BoxModel line3=new BoxModel(opoint1, mpoint2);
								if(!oLines.contains(line3))oLines.add(line3);
							}
							if(!GeometryUtil.isSamePoint(opoint2, mpoint2)){
								BoxModel line3=new BoxModel(opoint2, mpoint2);
								if(!oLines.contains(line3))oLines.add(line3);
							}
						}
					}else {
						//切割线
						if(!GeometryUtil.isSamePoint(opoint1, tempPoint)){ 
							BoxModel line3=new BoxModel(opoint1, tempPoint);
							if(!oLines.contains(line3))oLines.add(line3);
							if(!GeometryUtil.isSamePoint(opoint2, tempPoint))tempLines.add(line1);
						} 
						if(!GeometryUtil.isSamePoint(opoint2, tempPoint)){ //线段
							BoxModel line3=new BoxModel(tempPoint, opoint2);
							if(!oLines.contains(line3))oLines.add(line3);
							if(!GeometryUtil.isSamePoint(opoint1, tempPoint)) tempLines.add(line1);
						}
					}
				}
			}
		}
		// Removal waits until here because the loops above walk oLines by index and also append
		// split pieces to it. Removing inside the loop would shift indexes and skip lines.
		for (BoxModel line : tempLines){
			oLines.remove(line);
		}
		tempLines.clear();
		for (int i = 0; i < mLines.size(); i++) {
			BoxModel line1=mLines.get(i);
			for (int j = 0; j < oLines.size(); j++) {
				BoxModel line2=oLines.get(j);
				PointF opoint1=new PointF(line1.start.x,line1.start.y);
				PointF opoint2=new PointF(line1.end.x,line1.end.y);
				PointF mpoint1=new PointF(line2.start.x,line2.start.y);
				PointF mpoint2=new PointF(line2.end.x,line2.end.y);
				PointF tempPoint=GeometryUtil.intersection(opoint1, opoint2, mpoint1,mpoint2);
				if(tempPoint.equals(0, 0)){
					//不相交
				}else if(tempPoint.equals(-1, -1)||
						!opoint1.equals(mpoint1)&&!opoint1.equals(mpoint2)&&!opoint2.equals(mpoint1)&&!opoint2.equals(mpoint2)){
					//相交或者内嵌套
					//共线重叠，或相交且没有共同端点
					if(tempPoint.equals(-1, -1)){
						// In this pass, new pieces from a collinear overlap or a cut go into
						// mLines, not oLines.
						tempLines.add(line1);
						tempLines.add(line2);
						if(GeometryUtil.isPointOnLine(opoint1, opoint2, mpoint1)){
							if(!GeometryUtil.isSamePoint(opoint1, mpoint1)){
								BoxModel line3=new BoxModel(opoint1, mpoint1);
								if(!mLines.contains(line3))mLines.add(line3);
							}
							if(!GeometryUtil.isSamePoint(opoint2, mpoint1)){
								BoxModel line3=new BoxModel(opoint2, mpoint1);
								if(!mLines.contains(line3))mLines.add(line3);
							}
						}else {
							if(!GeometryUtil.isSamePoint(opoint1, mpoint2)){
								BoxModel line3=new BoxModel(opoint1, mpoint2);
								if(!mLines.contains(line3))mLines.add(line3);
							}
							if(!GeometryUtil.isSamePoint(opoint2, mpoint2)){
								BoxModel line3=new BoxModel(opoint2, mpoint2);
								if(!mLines.contains(line3))mLines.add(line3);
							}
						}
					}else {
						//切割线
						if(!GeometryUtil.isSamePoint(opoint1, tempPoint)){ //整体要向mLines移动
							BoxModel line3=new BoxModel(opoint1, tempPoint);
							if(!mLines.contains(line3)) {
								mLines.add(line3);
								tempLines.add(line1);
							}
						} 
						if(!GeometryUtil.isSamePoint(opoint2, tempPoint)){ //整体要向mLines移动
							BoxModel line3=new BoxModel(tempPoint, opoint2);
							if(!mLines.contains(line3)) {
								mLines.add(line3);
								tempLines.add(line1);
							}
						}
					}
				}
			}
		}
		for (BoxModel line : tempLines){
			mLines.remove(line);
		}
		ArrayList<BoxModel> lines=new ArrayList<BoxModel>();
		lines.addAll(oLines);
		lines.addAll(mLines);
		mlines.put("lines", lines);
		// "points" is always the empty string, so only "lines" carries data.
		mlines.put("points", "");
		return mlines;
	}
	
	public Map snapToWall(PointF points, PointF tempPoints,int measureDistance,int magneticDistance) {
		LogUtil2.logDebug("points", corners.toString());
		LogUtil2.logDebug("points", "startPoints:---"+tempPoints.toString());
		Map tempMap=new HashMap();
		// snap is the expected distance from tempPoints: measureDistance scaled by 0.05, then
		// converted by ScreenUtil.doubleDimension. A hit passes only if its distance is within 1
		// of snap.
		float snap=ScreenUtil.doubleDimension(measureDistance*0.05f, context);
		ArrayList<PointF> arrayList = new ArrayList<PointF>();
		PointF pointF=null;
		for (int i = 0; i < walls.size(); i++) {
			PointF point1=new PointF(walls.get(i).startCorner.posX,walls.get(i).startCorner.posY);
			PointF point2=new PointF(walls.get(i).endCorner.posX,walls.get(i).endCorner.posY);
			PointF tempPoint=GeometryUtil.intersection(tempPoints, points, point1, point2);
			if (tempPoint.equals(0, 0)||GeometryUtil.isSamePoint(tempPoints, tempPoint)||tempPoint.equals(-1, -1)) {
			}else{
				arrayList.add(tempPoint);
				
				float a=GeometryUtil.distance(tempPoint,point1);
				float b=GeometryUtil.distance(tempPoint,point2);
				// If the hit is within 5 of a wall end, that end is used when the length is
				// measured. With several walls, the last one checked wins.
				if(a<5)pointF= point1;
				if(b<5) pointF=point2;
			}
			
		}
		if(arrayList.size()==0){
			//中点未命中任何一面墙
			tempMap.put("flag", "1");
		}else {
			//中点命中至少一面墙
			boolean inWall=true;
			if(arrayList.size()>1){
				for (int i = 0; i < arrayList.size()-1; i++) {
					if(!GeometryUtil.isSamePoint(arrayList.get(i), arrayList.get(i+1))){
						inWall=false;
						// This flag is the string "3 ", with a trailing space.
						tempMap.put("flag", "3 ");
						break;
					}
				}
			}
			
			if(inWall){
				//未含在门窗里，与墙体重复,或者距离不一致
				for (int i = 0; i < openings.size(); i++) {
					Opening opening=openings.get(i);
					if(GeometryUtil.isPointOnSegment(opening.points.get(0), opening.points.get(1), arrayList.get(0))){
						//重合在开口上
						tempMap.put("flag", "0");
						return tempMap;
					}
				}
				float distance=GeometryUtil.distance(arrayList.get(0), tempPoints);
				if(Math.abs(snap-distance)>1){
					tempMap.put("flag", "1");
					return tempMap;
				}else {
					tempMap.put("flag", "2");
					tempMap.put("centerPoint", arrayList.get(0));
					if(pointF!=null){
						LogUtil2.logDebug("points",pointF.toString());
						distance=GeometryUtil.distance(pointF,tempPoints);
					}
					
					// The distance is mapped back through halveDimension and the 0.05 factor, then
					// rounded to a whole number.
					tempMap.put("length", (float)Math.round(ScreenUtil.halveDimension(distance, MeasureApi.mContext)/0.05f));
					
					LogUtil2.logDebug("points", corners.toString());
					LogUtil2.logDebug("tempPoints", arrayList.get(0).toString());
					return tempMap;
				}
			}
			
		}
		
		return tempMap;
	}
	
	/****
	 * @Title: checkNewWall 
	 * @Description: 检测导航虚拟墙体 
	 * @param: @param centerPoint 中点
	 * @param: @param tempPoints	起点
	 * @param: @param distance 距离
	 * @param: @param wallOffset 偏移
	 * @param: @param mType 吸附查找的类型
	 * @param: @param isCorner 是否合并顶点
	 * @param: @return
	 * @return: Map
	 * @throws
	 */
	public Map checkNewWall(PointF centerPoint, PointF tempPoints,int distance,int wallOffset,int mType,boolean isCorner) {
		Map tempMap=new HashMap();
		float snap=ScreenUtil.doubleDimension(distance*0.05f, context);
		
		PointF point=offsetPoint(centerPoint, tempPoints, snap, wallOffset);
		BoxModel newWall=new BoxModel(point, tempPoints);
		tempMap.put("flag", "1");
		ArrayList<WallModel> mArrayList=new ArrayList<WallModel>();
		// A proper crossing anywhere except at tempPoints rejects the new wall at once with "0".
		// Collinear walls, reported as (-1,-1), are kept for the checks below.
		for (int i = 0; i < walls.size(); i++) {
			PointF point1=new PointF(walls.get(i).startCorner.posX,walls.get(i).startCorner.posY);
			PointF point2=new PointF(walls.get(i).endCorner.posX,walls.get(i).endCorner.posY);
			PointF tempPoint=GeometryUtil.crossPoint(tempPoints, point, point1, point2);
			if(tempPoint.equals(-1, -1)){
				mArrayList.add(walls.get(i));
			}else if (tempPoint.equals(0, 0)||GeometryUtil.isSamePoint(tempPoints, tempPoint)) {
				
			}else{
				tempMap.put("flag", "0");
				return tempMap;
			}
		}
		// The flag is overwritten for each wall without stopping on "0" or "1". The last collinear
		// wall checked decides, unless one sets "2" and breaks.
		for (int i = 0; i < mArrayList.size(); i++) {
			PointF point1=new PointF(mArrayList.get(i).startCorner.posX,mArrayList.get(i).startCorner.posY);
			PointF point2=new PointF(mArrayList.get(i).endCorner.posX,mArrayList.get(i).endCorner.posY);
			WallModel wallModel=mArrayList.get(i);
			
			if(GeometryUtil.isPointOnLine(point1, point2, point)){
				ArrayList<Opening> openingList = groupsByName(wallModel.name);
				if(openingList.size()==0){
					tempMap.put("flag", "2");
					break;
				}
				//选取最近的门窗来获取能够延伸的最大距离
				Opening fag=new Opening();
				float distanceFirst=-1;
				for (int j = 0; j < openingList.size(); j++) {
					float tempDistance=GeometryUtil.distanceToSegment(tempPoints, openingList.get(j).points.get(0), openingList.get(j).points.get(1));
					if(distanceFirst==-1) {
						distanceFirst=tempDistance;
						fag=openingList.get(j);
					}else if (tempDistance<distanceFirst) {
						distanceFirst=tempDistance;
						fag=openingList.get(j);
					}
				}
				PointF flag1=fag.points.get(0);
				PointF flag2=fag.points.get(1);
				float dis1=GeometryUtil.distance(tempPoints, flag1);
				float dis2=GeometryUtil.distance(tempPoints, flag2);
				if(dis1>dis2) flag1=fag.points.get(1);
				float dis3=GeometryUtil.distance(tempPoints, point);
				float dis4=GeometryUtil.distance(tempPoints, flag1);
				// Flag "0" is set when the new end reaches beyond the nearer edge of the nearest
				// opening on this wall.
				if(dis3>dis4){
					tempMap.put("flag", "0");
				}else {
					tempMap.put("flag", "2");
					break;
				}
			}else {
				BoxModel oWall=new BoxModel(point1, point2);
				if(GeometryUtil.containsSegment(oWall, newWall)||GeometryUtil.containsSegment(newWall, oWall)){
					tempMap.put("flag", "2");
					break;
				}else {
					tempMap.put("flag", "1");
				}
			}
		}
		PointF resultPoint=point;
		// Snapping runs only for flags "1" or "2" and only when isCorner is set. A snap centre
		// replaces point; otherwise a snap type of "1" is passed on as "check".
		if((tempMap.get("flag").equals("1")||tempMap.get("flag").equals("2"))&&isCorner){
			HashMap<String, Object> snapResult=findSnapPoint(point, tempPoints, mType, false);

			//查找点和顶点，墙体的吸附点
			PointF centerPointAgain=(PointF) snapResult.get("centerPoint");
			if(centerPointAgain!=null){
				resultPoint=centerPointAgain;
			}else if("1".equals((String) snapResult.get("type"))) {
				tempMap.put("check", "1");
			}
		}
		tempMap.put("centerPoint",resultPoint);
		return tempMap;
	}
	
	
	/***
	 * @Title: buildSegmentData 
	 * @Description: 构造分段数据 
	 * @param: @param wall
	 * @param: @param boxModel
	 * @param: @return
	 * @return: Map
	 * @throws
	 */
	public Map buildSegmentData(WallModel wall,StructureModel boxModel){
		// Types 2001 and 2004 share checkPlacement. Any other unlisted type returns null.
		switch (boxModel.boxesType) {
		case 2001:
			return checkPlacement(wall, boxModel);
		case 2002:
			return computeBoxModel(wall, boxModel);
		case 2003:
			return fitBoxInRoom(boxModel);
		case 2004:
			return checkPlacement(wall, boxModel);
		default:
			break;
		}
		return null;
	}
	
	
	/**
	 * 构造开口的数据
	 * @param modifyWall
	 * @param tempOpeing
	 * @param isDoubleWindow 是否为双层飘窗
	 * @return
	 */
	public Map buildOpeningData(WallModel modifyWall,Opening tempOpeing,boolean isDoubleWindow){
		// Types 1001, 1003 and 1005 share checkOpeningFit. Any unlisted type falls through to
		// placeStraightWindow instead of failing.
		switch (tempOpeing.openingType) {
		case 1001:
			return checkOpeningFit(modifyWall, tempOpeing);
		case 1002:
			return placeBayWindow(modifyWall, tempOpeing,isDoubleWindow);
		case 1003:
			return checkOpeningFit(modifyWall, tempOpeing);
		case 1004:
			return placeFixture(modifyWall, tempOpeing);
		case 1005:
			return checkOpeningFit(modifyWall, tempOpeing);
		default:
			return placeStraightWindow(modifyWall, tempOpeing);
		}
		
	}

	// ==================== JSON序列化 ============================

	/**
	 * 序列化为JSON
	 */
	public JSONObject toJson4() {
		JSONObject json = new JSONObject();

		try {
			json.put("settings", settings.toJSON(0));

			JSONArray _corners = new JSONArray();

			for (CornerPoint c : corners) {
				_corners.put(c.toJson(0));
			}

			json.put("corners", _corners);

			JSONArray _walls = new JSONArray();

			for (WallModel wall : walls) {
				_walls.put(wall.toJson(0));
			}

			json.put("walls", _walls);

			JSONArray _openings = new JSONArray();

			for (Opening opening : openings) {
				_openings.put(opening.toJSON(0));
			}

			json.put("openings", _openings);

			JSONArray _boxes = new JSONArray();

			for(StructureModel box : boxes) {
				_boxes.put(box.toJson(0));
			}

			json.put("boxes", _boxes);

			JSONArray _labels = new JSONArray();

			for(TextLabel label : markers) {
				_labels.put(label.toJSON());
			}

			// markers are written under the key "texts".
			json.put("texts", _labels);

			JSONArray _rooms = new JSONArray();
			for(Room room : rooms) {
				ArrayList<WallModel> arrayList=room.realityWalls;
				// Serializing changes the model: updateWallNormals runs on each room's own
				// realityWalls list before the room is written.
				updateWallNormals(arrayList, room);
				_rooms.put(room.toJSON(arrayList, 0));
			}
			json.put("rooms", _rooms);
			
			JSONArray _boxWalls=new JSONArray();
			ArrayList<BoxModel> boxArrayList=getOutsideWalls();
			for (BoxModel line : boxArrayList) {
				_boxWalls.put(line.toJson());
			}
			json.put("out_walls", _boxWalls);
			

		} catch (JSONException ex) {
			ex.printStackTrace();
			// Any JSONException makes the whole result null rather than a partial object.
			json = null;
		}

		return json;
	}
}
