/*
 * Holds one wall of a floor plan: its measurements, the rooms on either side, its start and end
 * corners, derived point pairs and, when isArcwall is 1, the data of a curved wall. Walls are
 * built from JSON in one of two ways. The corners come either from objects embedded in the JSON
 * or, when a corner list is given, are looked up by corner name, so walls that meet at a corner
 * share one CornerPoint object. copy makes an independent duplicate, toJson writes a subset of
 * fields that depends on its mode argument, and equality and hashing use only the wall name.
 */
package com.teltedor.measure.floorplan;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.util.geometry.Vector2D;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WallModel implements Serializable {

	public float length;

	public float distance;

	public float height;

	public int type;

	public boolean isDismantle;

	public int hasOwnHeight;

	/**
	 * These names are the empty string when the JSON lacks the key, and also after the no-argument
	 * constructor.
	 */
	public String backwardRoomName;
	public String forwardRoomName;

	/**
	 * The corner names are what toJson writes in place of the corner objects, and the two-argument
	 * constructor uses them to find the corners in its list.
	 */
	public String startCornerName;
	public String stopCornerName;

	public String name;


	/**
	 * When the JSON or the list gives no corner, each constructor uses an empty CornerPoint here.
	 * copy duplicates the corners deeply through CornerPoint.copy.
	 */
	public CornerPoint startCorner;
	public CornerPoint endCorner;

	/**
	 * The inner, outer and centre point pairs are never read from JSON or written by toJson. Each
	 * constructor starts them as new PointF objects, and copy duplicates them through
	 * CommonUtils.copyPoint.
	 */
	public PointF innerStartPoint;
	public PointF innerEndPoint;
	public PointF outerStartPoint;
	public PointF outerEndPoint;

	public PointF centerStartPoint;
	public PointF centerEndPoint;

	/**
	 * sweepOffset is carried only by copy; neither JSON path reads or writes it.
	 */
	public float sweepOffset;

	public Vector2D vector;


	/**
	 * Like sweepOffset, sweepScale travels only through copy.
	 */
	public float sweepScale;


	/**
	 * Only the value 1 makes the constructors read, and toJson write, the asymptote points, the
	 * control point, stretchLength and step. When the key is absent the value becomes 0.
	 */
	public int isArcwall;
	public PointF arcwallAnchorPoint;
	public PointF asymptotePoint1;
	public PointF asymptotePoint2;
	public PointF arcControlPoint;

	public float stretchLength;
	public float step;

	/**
	 * label is not read, written or copied in this class, so a copy always has label null.
	 */
	public String label;

	/** Working marks of the wall merge, not stored. */
	public transient int status;
	public transient int mergeFlag;
	/**
	 * Transient like the fields around it, so Java serialization skips it, and copy does not carry
	 * it either.
	 */
	public transient float arcRadius;
	/** Unit normal towards the room, set while the room's walls are offset. */
	public transient Vector2D normal;


	/**
	 * 从JSON解析墙数据，墙角从JSON中读取
	 * @param json
	 */
	public WallModel(String json) {
		// A malformed string throws JSONException, which is printed. Fields set before the failure
		// keep their values and the rest stay at Java defaults, so object fields such as the
		// corners can be null.
		try {
			JSONObject jobj = new JSONObject(json);
			// optDouble returns NaN for a missing or non-numeric key, so a missing length,
			// distance or height becomes Float.NaN rather than 0.
			this.length = (float) jobj.optDouble("length");
			this.distance = (float) jobj.optDouble("distance");
			this.height = (float) jobj.optDouble("height");
			this.type = jobj.optInt("type");
			// Only this constructor reads isDismantle. The list-based one leaves it false, and the
			// no-argument one sets it to true.
			this.isDismantle = jobj.optBoolean("isDismantle");
			this.hasOwnHeight = jobj.optInt("hasOwnHeight");
			this.backwardRoomName = jobj.optString("backwardRoomName");
			this.forwardRoomName = jobj.optString("forwardRoomName");
			this.startCornerName = jobj.optString("startCornerName");
			this.stopCornerName = jobj.optString("stopCornerName");
			this.name = jobj.optString("name");
			// opt returns null only for an absent key. A present value is passed in its string
			// form to the CornerPoint JSON constructor.
			if (jobj.opt("startCorner") != null) {
				this.startCorner = new CornerPoint(jobj.opt("startCorner")
						.toString());
			} else {
				this.startCorner = new CornerPoint();
			}
			if (jobj.opt("endCorner") != null) {
				this.endCorner = new CornerPoint(jobj.opt("endCorner")
						.toString());
			} else {
				this.endCorner = new CornerPoint();
			}
			this.innerStartPoint = new PointF();
			this.innerEndPoint = new PointF();
			this.outerStartPoint = new PointF();
			this.outerEndPoint = new PointF();
			this.centerStartPoint = new PointF();
			this.centerEndPoint = new PointF();

			if(jobj.has("isArcwall")) {
				isArcwall = jobj.optInt("isArcwall");
			} else {
				isArcwall = 0;
			}

			// The anchor point is read whenever it is present, even for a straight wall, while the
			// other arc fields below need isArcwall equal to 1.
			if(jobj.has("arcwallAnchorPoint")) {
				arcwallAnchorPoint = CommonUtils.parsePointF(jobj.optString("arcwallAnchorPoint"));
			}

			if(isArcwall == 1) {
				asymptotePoint1 = CommonUtils.parsePointF(jobj.optString("asymptotePoint1"));
				asymptotePoint2 = CommonUtils.parsePointF(jobj.optString("asymptotePoint2"));
				stretchLength = (float) jobj.optDouble("stretchLength");
				step = (float) jobj.optDouble("step");
				arcControlPoint = CommonUtils.parsePointF(jobj.optString("arcControlPoint"));
			}

			// toJson writes vector back only in mode 0.
			this.vector = CommonUtils.parseOffset(jobj.optString("vector"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从JSON解析墙数据，cList不为空时按名称从中查找起止墙角
	 * @param json
	 * @param cList
	 */
	public WallModel(String json, ArrayList<CornerPoint> cList) {
		try {
			JSONObject jobj = new JSONObject(json);
			this.length = (float) jobj.optDouble("length");
			this.distance = (float) jobj.optDouble("distance");
			this.height = (float) jobj.optDouble("height");
			this.type = jobj.optInt("type");
			this.hasOwnHeight = jobj.optInt("hasOwnHeight");
			this.backwardRoomName = jobj.optString("backwardRoomName");
			this.forwardRoomName = jobj.optString("forwardRoomName");
			this.startCornerName = jobj.optString("startCornerName");
			this.stopCornerName = jobj.optString("stopCornerName");
			this.name = jobj.optString("name");

			this.vector = CommonUtils.parseOffset(jobj.optString("vector"));

			// With a list, corners are matched by name and the list's own objects are stored
			// rather than copies, so every wall that names the same corner shares it. Any corners
			// embedded in the JSON are ignored in this case.
			if (cList != null) {

				boolean isStartFinded0 = false;
				boolean isEndFinded0 = false;

				// Trace for start name B and stop name A over the list A, B, C: A fills endCorner,
				// B fills startCorner, and the loop breaks before C. If the list repeats a name,
				// the first match wins.
				for(CornerPoint corner : cList) {
					if(!isStartFinded0) {
						if (corner.name.equals(startCornerName)) {
							startCorner = corner;
							isStartFinded0 = true;
						}
					}

					if(!isEndFinded0) {
						if (corner.name.equals(stopCornerName)) {
							endCorner = corner;
							isEndFinded0 = true;
						}
					}

					if(isStartFinded0 && isEndFinded0) {
						break;
					}
				}

				// 墙的起点和终点如果在cornerlist中未找到，执行下面代码保护程序
				if(!isStartFinded0) {
					this.startCorner = new CornerPoint();
				}
				if(!isEndFinded0) {
					this.endCorner = new CornerPoint();
				}

			} else {
				// Without a list, the corners come from the embedded JSON exactly as in the
				// one-argument constructor.
				if (jobj.opt("startCorner") != null) {
					this.startCorner = new CornerPoint(jobj.opt("startCorner")
							.toString());
				} else {
					this.startCorner = new CornerPoint();
				}
				if (jobj.opt("endCorner") != null) {
					this.endCorner = new CornerPoint(jobj.opt("endCorner")
							.toString());
				} else {
					this.endCorner = new CornerPoint();
				}
			}

			this.innerStartPoint = new PointF();
			this.innerEndPoint = new PointF();
			this.outerStartPoint = new PointF();
			this.outerEndPoint = new PointF();
			this.centerStartPoint = new PointF();
			this.centerEndPoint = new PointF();


			if(jobj.has("isArcwall")) {
				isArcwall = jobj.optInt("isArcwall");
			} else {
				isArcwall = 0;
			}

			if(jobj.has("arcwallAnchorPoint")) {
				arcwallAnchorPoint = CommonUtils.parsePointF(jobj.optString("arcwallAnchorPoint"));
			}

			if(isArcwall == 1) {
				asymptotePoint1 = CommonUtils.parsePointF(jobj.optString("asymptotePoint1"));
				asymptotePoint2 = CommonUtils.parsePointF(jobj.optString("asymptotePoint2"));
				arcControlPoint = CommonUtils.parsePointF(jobj.optString("arcControlPoint"));

				stretchLength = (float) jobj.optDouble("stretchLength");
				step = (float) jobj.optDouble("step");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults differ from the JSON constructors: isDismantle is true here, and vector starts as a
	 * zero vector instead of being parsed. The arc points stay null.
	 */
	public WallModel() {
		this.length = 0;
		this.distance = 0;
		this.height = 0;
		this.type = 0;
		this.isDismantle = true;
		this.hasOwnHeight = 0;
		this.backwardRoomName = "";
		this.forwardRoomName = "";
		this.startCornerName = "";
		this.stopCornerName = "";
		this.name = "";
		this.startCorner = new CornerPoint();
		this.endCorner = new CornerPoint();
		this.innerStartPoint = new PointF();
		this.innerEndPoint = new PointF();
		this.outerStartPoint = new PointF();
		this.outerEndPoint = new PointF();
		this.centerStartPoint = new PointF();
		this.centerEndPoint = new PointF();
		this.vector = new Vector2D(0, 0);
		this.isArcwall = 0;
	}

	/**
	 * Corners, point pairs and vector are new objects in the duplicate, so editing it leaves this
	 * wall unchanged, while the copied corner names still match the same corners. A null corner or
	 * point in this wall leaves the empty object made by the no-argument constructor. label and
	 * the transient fields are not copied.
	 */
	public WallModel copy() {
		WallModel aWallModel = new WallModel();

		aWallModel.length = this.length;
		aWallModel.distance = this.distance;
		aWallModel.height = this.height;
		aWallModel.type = this.type;
		aWallModel.isDismantle = this.isDismantle;

		aWallModel.hasOwnHeight = this.hasOwnHeight;

		aWallModel.backwardRoomName = this.backwardRoomName;
		aWallModel.forwardRoomName = this.forwardRoomName;
		aWallModel.stopCornerName = this.stopCornerName;
		aWallModel.startCornerName = this.startCornerName;
		aWallModel.name = this.name;

		if(this.startCorner != null) {
			aWallModel.startCorner = this.startCorner.copy();
		}
		if(this.endCorner != null) {
			aWallModel.endCorner = this.endCorner.copy();
		}

		if(this.innerStartPoint != null) {
			aWallModel.innerStartPoint = CommonUtils.copyPoint(innerStartPoint);
		}
		if(this.innerEndPoint != null) {
			aWallModel.innerEndPoint = CommonUtils.copyPoint(innerEndPoint);
		}
		if(this.outerStartPoint != null) {
			aWallModel.outerStartPoint = CommonUtils.copyPoint(outerStartPoint);
		}
		if(this.outerEndPoint != null) {
			aWallModel.outerEndPoint = CommonUtils.copyPoint(outerEndPoint);
		}

		if(this.centerStartPoint != null) {
			aWallModel.centerStartPoint = CommonUtils.copyPoint(centerStartPoint);
		}
		if(this.centerEndPoint != null) {
			aWallModel.centerEndPoint = CommonUtils.copyPoint(centerEndPoint);
		}

		aWallModel.sweepOffset = this.sweepOffset;

		if(this.vector != null) {
			aWallModel.vector = this.vector.copy();
		}
		aWallModel.sweepScale = this.sweepScale;

		aWallModel.isArcwall = this.isArcwall;
		aWallModel.step = this.step;
		aWallModel.stretchLength = this.stretchLength;

		aWallModel.arcwallAnchorPoint = CommonUtils.copyPoint(this.arcwallAnchorPoint);
		aWallModel.asymptotePoint1 = CommonUtils.copyPoint(this.asymptotePoint1);
		aWallModel.asymptotePoint2 = CommonUtils.copyPoint(this.asymptotePoint2);
		aWallModel.arcControlPoint = CommonUtils.copyPoint(this.arcControlPoint);

		return aWallModel;
	}

	/**
	 * The argument shadows the type field, which is why this.type is used below. Corners are
	 * written only as names, and isDismantle, the sweep values and the point pairs are left out.
	 * Any JSONException makes the method return null; for example, JSONObject.put rejects NaN, so
	 * a wall read from JSON without a length gives null.
	 */
	public JSONObject toJson(int type) {
		JSONObject jobj = new JSONObject();
		try {

			jobj.put("length", length);
			jobj.put("height", height);
			jobj.put("hasOwnHeight", hasOwnHeight);
			jobj.put("backwardRoomName", backwardRoomName);
			jobj.put("forwardRoomName", forwardRoomName);
			jobj.put("startCornerName", startCornerName);
			jobj.put("stopCornerName", stopCornerName);
			jobj.put("name", name);

			// isArcwall is always written, so a reader finds 0 for a straight wall rather than a
			// missing key.
			jobj.put("isArcwall", isArcwall);

			// 弧墙额外写入弧线相关数据
			if(isArcwall == 1) {
				jobj.put("asymptotePoint1", CommonUtils.pointToJson(asymptotePoint1));
				jobj.put("asymptotePoint2", CommonUtils.pointToJson(asymptotePoint2));
				jobj.put("arcControlPoint", CommonUtils.pointToJson(arcControlPoint));
				jobj.put("stretchLength", stretchLength);
				jobj.put("step", step);

				// The constructors read the anchor for any wall, but here it is written only
				// inside the arc-wall branch and only when it is set.
				if(arcwallAnchorPoint != null) {
					jobj.put("arcwallAnchorPoint", CommonUtils.pointToJson(arcwallAnchorPoint));
				}

			}

			// 传递模式为0时额外写入distance、type和vector
			if(type == 0) {
				jobj.put("distance", this.distance);
				jobj.put("type", this.type);

				jobj.put("vector", CommonUtils.offsetToJson(this.vector));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			jobj = null;
		}
		return jobj;
	}

	/**
	 * Two walls are equal when their names match, whatever their geometry, so sets and list
	 * lookups treat walls with the same name as one. hashCode hashes that same name so that the
	 * two stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		if(this == obj) {
			return true;
		}
		// 确保obj能够转化为实体类
		if(!(obj instanceof WallModel)) {
			return false;
		}
		WallModel wall = (WallModel)obj;
		return (this.name.equals(wall.name));
	}

	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : 0;
	}

	/**
	 * Corners and arc points print through their own toString. The room names, hasOwnHeight, the
	 * point pairs and vector are left out.
	 */
	@Override
	public String toString() {
		return "WallModel{" +
				"length=" + length +
				", distance=" + distance +
				", height=" + height +
				", type=" + type +
				", isDismantle=" + isDismantle +
				", startCornerName='" + startCornerName + '\'' +
				", stopCornerName='" + stopCornerName + '\'' +
				", name='" + name + '\'' +
				", startCorner=" + startCorner +
				", endCorner=" + endCorner +
				", isArcwall=" + isArcwall +
				", arcwallAnchorPoint=" + arcwallAnchorPoint +
				", asymptotePoint1=" + asymptotePoint1 +
				", asymptotePoint2=" + asymptotePoint2 +
				", arcControlPoint=" + arcControlPoint +
				'}';
	}
}
