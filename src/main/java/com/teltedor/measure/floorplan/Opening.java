/*
 * Models one opening placed on a wall: its type code, size, height off the ground, corner
 * references, guide points and editing state. It is built empty, from a type code, or from JSON.
 * The JSON constructor rebuilds the nested corners and the scale reference wall, then swaps each
 * for the same-named object in lists the caller passes, so several models can share one corner
 * instance. toJSON writes the opening back, in full for type 0 and as a shorter subset otherwise,
 * and copy makes an independent deep copy. Equality and hashing use name alone.
 */
package com.teltedor.measure.floorplan;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示门窗孔洞
 */
public class Opening implements Serializable {
    /**
     * 名字
     */
    public String name;

    /**
     * 洞口类型，如门，窗
     */
    public int openingType;

    /**
     * 离于墙起始点的距离
     */
    public float step;

    /**
     * In the JSON constructor this is replaced by the same-named corner from the caller's corner
     * list when one exists.
     */
    public CornerPoint startCorner;
    /**
     * 所在参照墙体所属房间名称
     */
    public String roomName;
    /**
     * 所在墙体名称
     */
    public String wallName;
    /**
     * 角点渐进线，
     */
    public PointF anchorPoint;
    // 高度，建筑设计中的概念，就是顶标高减掉底标高。其实“高”是相对于标高而言的，我们所说的底标高、顶标高都是和某个平面的距离，是一种相对距离，当一个物体顶面距离某个平面的距离大于底面距离同样的平面的距离则“高”为正数当底面距离该平面大于顶面距离平面是，高为负数等于零的是顶面跟底面距离参照平面是一样的我们常说的EL 0.0就是士0.000上表面零点零的平面。
    public float height;

    /**
     * 角点渐进线，
     */
    public PointF asymptotePoint1;

    /**
     * 洞口，实际长度
     */
    public float stretchLength;

    /**
     * 角点渐进线，
     */
    public PointF asymptotePoint2;
    /**
     * 渐近线管理 门窗
     */
    public ArrayList<PointF> points;

    /**
     * 所在参照墙体的端点
     */
    public CornerPoint referCorner;

    /**
     * 离地高度
     */
    public float offGroundHeight;

    /**
     * transient only keeps x out of Java serialization; toJSON still writes x and the JSON
     * constructor reads it back.
     */
    public transient float x;

    /**
     * 开洞编号
     */
    public String openingNo;
    /**
     * 终点
     */
    public CornerPoint endCorner;
    /**
     * 是否正在编辑
     */
    public boolean editFlag;

    public transient float y;

    public float width;
    /**
     * Also transient and never written by toJSON; the JSON constructor fills it from the
     * offGroundHeight key, so after a JSON round trip it equals offGroundHeight.
     */
    public transient float elevation;
    /**
     * Read by the JSON constructor and deep-copied by copy, but toJSON never writes it, so it is
     * lost on a JSON round trip.
     */
    public ArrayList<PointF> tempPoints;
    /**
     * Only copy touches extent; it is neither read from nor written to JSON, so a reloaded opening
     * has 0 here.
     */
    public float extent;
    /**
     * 缩放参考墙
     */
    public WallModel scaleReferWall;
    /**
     * 旋转弧度
     */
    public float rotationZ;
    /**
     * typeName returns this as the label for type 1004.
     */
    public String openingName;
    /**
     * 所依附的墙的名称
     */
    public String ownWallName;

    /**
     * Every reference field gets an empty instance and every string gets "", so callers can use
     * fields without null checks; copy starts from this constructor, so a field that is null in
     * the source stays at this default in the copy.
     */
    public Opening() {
        asymptotePoint1 = new PointF();
        startCorner = new CornerPoint();
        stretchLength = 0.0f;
        asymptotePoint2 = new PointF();
        name = "";
        referCorner = new CornerPoint();
        offGroundHeight = 0;
        openingNo = "";
        editFlag = true;
        openingType = 0;
        height = 0;
        roomName = "";
        width = 0;
        step = 0;
        x = 0;
        y = 0;
        endCorner = new CornerPoint();
        elevation = 0;
        wallName = "";
        rotationZ = 0;
        points = new ArrayList<PointF>();
        anchorPoint = new PointF(0.0f, 0.0f);
        tempPoints = new ArrayList<PointF>();
        scaleReferWall = new WallModel();
        openingName = "";
        ownWallName = "";
    }

    /**
     * Same defaults as the no-arg constructor except openingType; extent stays 0.
     */
    public Opening(int openingType) {
        asymptotePoint1 = new PointF();
        startCorner = new CornerPoint();
        stretchLength = 0.0f;
        asymptotePoint2 = new PointF();
        name = "";
        referCorner = new CornerPoint();
        offGroundHeight = 0;
        openingNo = "";
        editFlag = true;
        this.openingType = openingType;
        height = 0;
        roomName = "";
        width = 0;
        step = 0;
        x = 0;
        y = 0;
        endCorner = new CornerPoint();
        elevation = 0;
        wallName = "";
        rotationZ = 0;
        points = new ArrayList<PointF>();
        tempPoints = new ArrayList<PointF>();
        anchorPoint = new PointF(0.0f, 0.0f);
        openingName = "";
        scaleReferWall = new WallModel();
        ownWallName = "";
    }

    /**
     * 解析Json构造函数
     */

    public Opening(String jsonString, ArrayList<CornerPoint> corners, ArrayList<WallModel> walls) {
        // Each flag makes its corner slot bind to the first match only and lets the loop stop once
        // all three are bound.
        boolean isFindStartCorner = false;
        boolean isFindEndCorner = false;
        boolean isFindReferCorner = false;
        try {
            // A malformed string throws here and jumps to the catch, so unlike the other
            // constructors no field gets a default: references stay null and numbers stay 0.
            JSONObject json = new JSONObject(jsonString);
            if (json.opt("asymptotePoint1") != null)
                this.asymptotePoint1 = CommonUtils.parsePointF(json.opt(
                        "asymptotePoint1").toString());
            else
                this.asymptotePoint1 = new PointF();
            // optDouble returns NaN when the key is missing, so a missing numeric key yields NaN
            // rather than 0; the same holds for every optDouble read below.
            this.stretchLength = (float) json.optDouble("stretchLength");
            if (json.opt("asymptotePoint2") != null)
                this.asymptotePoint2 = CommonUtils.parsePointF(json.opt(
                        "asymptotePoint2").toString());
            else
                this.asymptotePoint2 = new PointF();
            this.name = json.optString("name");
            this.offGroundHeight = (float) json.optDouble("offGroundHeight");
            // The key is sOpeningNo, which matches what toJSON writes.
            this.openingNo = json.optString("sOpeningNo");
            // A missing editFlag reads as false, while the other constructors default it to true.
            this.editFlag = json.optBoolean("editFlag");
            this.openingType = json.optInt("openingType");
            this.height = (float) json.optDouble("height");
            this.roomName = json.optString("roomName");
            this.width = (float) json.optDouble("width");
            this.step = (float) json.optDouble("step");

            this.ownWallName = json.optString("ownWallName");
            // optJSONArray returns null for a missing or non-array value, which leaves points as
            // an empty list.
            JSONArray ja_points = json.optJSONArray("points");
            this.points = new ArrayList<PointF>();
            if (ja_points != null)
                for (int i = 0; i < ja_points.length(); i++) {
                    points.add(CommonUtils.parsePointF(ja_points.get(i)
                            .toString()));
                }
            JSONArray tmp_points = json.optJSONArray("tempPoints");
            this.tempPoints = new ArrayList<PointF>();
            if (tmp_points != null)
                for (int i = 0; i < tmp_points.length(); i++) {
                    tempPoints.add(CommonUtils.parsePointF(tmp_points.get(i)
                            .toString()));
                }
            this.x = (float) json.optDouble("x");
            this.y = (float) json.optDouble("y");
            // Each corner is first rebuilt as a standalone object from its nested JSON; the loop
            // below may swap it for a shared one.
            if (json.opt("referCorner") != null)
                this.referCorner = new CornerPoint(json.opt("referCorner")
                        .toString());
            else
                this.referCorner = new CornerPoint();
            if (json.opt("endCorner") != null)
                this.endCorner = new CornerPoint(json.opt("endCorner")
                        .toString());
            else
                this.endCorner = new CornerPoint();
            if (json.opt("startCorner") != null)
                this.startCorner = new CornerPoint(json.opt("startCorner")
                        .toString());
            else
                this.startCorner = new CornerPoint();

            // One pass binds each slot to the first corner in the list with the same name, so the
            // opening then shares those instances with the caller and sees later edits to them. A
            // slot with no match keeps the parsed copy. Example: with corners [A, B, A2], where A2
            // has A's name and the opening's start and refer corners both name A, both slots take
            // A, not A2.
            if (corners != null) {
                for (Iterator<CornerPoint> iterator = corners.iterator(); iterator
                        .hasNext(); ) {
                    CornerPoint item = iterator.next();
                    if (!isFindStartCorner && item.name.equals(startCorner.name)) {
                        startCorner = item;
                        isFindStartCorner = true;
                    }
                    if (!isFindEndCorner && item.name.equals(endCorner.name)) {
                        endCorner = item;
                        isFindEndCorner = true;
                    }
                    if (!isFindReferCorner
                            && item.name.equals(referCorner.name)) {
                        referCorner = item;
                        isFindReferCorner = true;
                    }
                    if (isFindStartCorner && isFindEndCorner && isFindReferCorner)
                        break;
                }
            }
            // Like the corners, the parsed wall is replaced by the first wall in walls whose name
            // is equal, if any.
            if (json.opt("scaleReferWall") != null)
                this.scaleReferWall = new WallModel(json.opt("scaleReferWall")
                        .toString());
            else
                this.scaleReferWall = new WallModel();
            if (walls != null) {
                for (Iterator<WallModel> iterator = walls.iterator(); iterator
                        .hasNext(); ) {
                    WallModel item = iterator.next();
                    if (item.name.equals(scaleReferWall.name)) {
                        scaleReferWall = item;
                        break;
                    }
                }
            }

            // elevation has no key of its own and is read from offGroundHeight.
            this.elevation = (float) json.optDouble("offGroundHeight");
            this.wallName = json.optString("wallName");
            this.rotationZ = (float) json.optDouble("rotationZ");
            // anchorPoint and extent are not set in this constructor, so anchorPoint stays null
            // and extent stays 0.
            this.openingName = json.optString("openingName");
        } catch (JSONException e) {
            // The exception is only logged; the object keeps whatever fields were set before the
            // failing step.
            e.printStackTrace();
        }
    }

    /**
     * Codes 1001 to 1003, 2002 and 2003 map to fixed labels and 1004 maps to openingName; any
     * other code gives an empty string.
     */
    public String typeName() {
        String name = "";
        switch (this.openingType) {
            case 2002:
                name = "风烟道";
                break;
            case 2003:
                name = "房梁";
                break;
            case 1001: {
                name = "直窗";
            }
            break;
            case 1002:
                name = "飘窗";
                break;
            case 1003:
                name = "门洞";
                break;
            case 1004:
                name = openingName;
                break;
            default:
        }
        return name;
    }

    /**
     * Fields written for every nType come first; nType 0 adds editing state, corners, points, room
     * name and the scale reference wall. Nested corners and the wall are always serialized with
     * toJson(0), whatever nType is. offGroundHeight is written under both offGroundHeight and z.
     * Returns null if any put fails.
     */
    public JSONObject toJSON(int nType) {
        JSONObject json = new JSONObject();
        try {
            json.put("asymptotePoint2",
                    CommonUtils.pointToJson(asymptotePoint2));
            json.put("name", name);
            json.put("offGroundHeight", offGroundHeight);
            json.put("sOpeningNo", openingNo);
            json.put("openingType", openingType);
            json.put("height", height);
            json.put("name", name);
            json.put("width", width);
            json.put("x", x);
            json.put("y", y);
            json.put("openingName", openingName);
            json.put("z", offGroundHeight);
            json.put("wallName", wallName);
            json.put("rotationZ", rotationZ);

            if (nType == 0) {
                json.put("stretchLength", stretchLength);
                json.put("step", step);
                json.put("ownWallName", ownWallName);
                // A null reference is written as an empty string rather than left out, so the key
                // is always present for type 0.
                if (startCorner != null)
                    json.put("startCorner", startCorner.toJson(0));
                else
                    json.put("startCorner", "");
                if (endCorner != null)
                    json.put("endCorner", endCorner.toJson(0));
                else
                    json.put("endCorner", "");
                json.put("editFlag", editFlag);

                json.put("roomName", roomName);
                // tempPoints, anchorPoint and extent are not written, so they do not survive a
                // JSON round trip.
                JSONArray points_array = new JSONArray();
                if (points != null) {
                    for (PointF pointModel : points)
                        points_array.put(CommonUtils.pointToJson(pointModel));
                    json.put("points", points_array);
                } else
                    json.put("points", "");

                if (scaleReferWall != null)
                    json.put("scaleReferWall", scaleReferWall.toJson(0));
                else
                    json.put("scaleReferWall", "");
                if (referCorner != null)
                    json.put("referCorner", referCorner.toJson(0));
                else
                    json.put("referCorner", "");
                if (asymptotePoint1 != null)
                    json.put("asymptotePoint1",
                            CommonUtils.pointToJson(asymptotePoint1));
                else
                    json.put("asymptotePoint1", "");
                if (asymptotePoint2 != null)
                    json.put("asymptotePoint2",
                            CommonUtils.pointToJson(asymptotePoint2));
                else
                    json.put("asymptotePoint2", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Deep copy: point lists, single points, corners and the scale reference wall are all
     * duplicated. Corners that were shared with a corner list after JSON loading therefore become
     * private to the copy. A null field in the source keeps the no-arg default in the copy.
     */
    public Opening copy() {
        Opening opening = new Opening();
        opening.x = x;
        opening.y = y;
        opening.elevation = elevation;
        opening.height = height;
        opening.width = width;
        opening.offGroundHeight = offGroundHeight;
        opening.stretchLength = stretchLength;
        opening.openingType = openingType;
        opening.rotationZ = rotationZ;
        opening.name = name;
        opening.wallName = wallName;
        opening.openingNo = openingNo;
        if (points != null) {
            opening.points = new ArrayList<PointF>();
            for (int i = 0; i < points.size(); i++) {
                opening.points.add(CommonUtils.copyPoint(points.get(i)));
            }
        }
        if (anchorPoint != null)
            opening.anchorPoint = CommonUtils.copyPoint(anchorPoint);
        if (asymptotePoint1 != null)
            opening.asymptotePoint1 = CommonUtils.copyPoint(asymptotePoint1);
        if (asymptotePoint2 != null)
            opening.asymptotePoint2 = CommonUtils.copyPoint(asymptotePoint2);
        opening.step = step;
        if (tempPoints != null) {
            opening.tempPoints = new ArrayList<PointF>();
            for (int i = 0; i < tempPoints.size(); i++) {
                opening.tempPoints.add(CommonUtils.copyPoint(tempPoints.get(i)));
            }
        }
        opening.extent = extent;
        opening.editFlag = editFlag;
        opening.roomName = roomName;
        if (startCorner != null)
            opening.startCorner = startCorner.copy();
        if (endCorner != null)
            opening.endCorner = endCorner.copy();
        if (referCorner != null)
            opening.referCorner = referCorner.copy();
        opening.openingName = openingName;
        if (scaleReferWall != null)
            opening.scaleReferWall = scaleReferWall.copy();
        opening.ownWallName = ownWallName;
        return opening;
    }

    /**
     * Two openings are equal when their names match, whatever their other fields hold; hashCode
     * uses the same name, so it stays consistent with this for hashed collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (!(obj instanceof Opening))
            return false;
        Opening opening = (Opening) obj;
        return opening.name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

}
