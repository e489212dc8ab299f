/*
 * Holds one structural element of a plan and converts it to and from JSON. It carries sizes,
 * placement and material values, three reference walls and a scale wall, start and end corners,
 * and outline points. The JSON constructor parses nested points, corners and walls. It then swaps
 * parsed corners and walls for same-named objects from the lists it is given, so the element
 * shares them. toJson writes a short form, or the full form for flag 0. copy() duplicates every
 * field, and equality is by name.
 */
package com.teltedor.measure.floorplan;

import com.teltedor.measure.bean.PointF;
import com.teltedor.measure.ui.helper.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StructureModel implements Serializable {
    public String name;
    public String boxName;
    public float width;
    public float length;
    public float height;
    public float offGroundHeight;
    public float step;
    public String structureType;
    public float diameter;
    /**
     * getTypeName singles out type codes 2001, 2002 and 2003. LayoutAdjuster moves the outline
     * points only for 2002 and 2003.
     */
    public int boxesType;
    /**
     * The three reference walls and scaleReferWall start as fresh WallModel objects. After JSON
     * parsing with a wall list, they may be the very objects held in that list, so edits through
     * either show in both.
     */
    public WallModel referWall1;
    public WallModel referWall2;
    public WallModel referWall3;
    public float contraryDistance;
    public float droopDistance;
    /**
     * The JSON constructor may swap these for the matching corners from its list. Only
     * startCornerName and endCornerName reach JSON, never the corner objects.
     */
    public CornerPoint startCorner;
    public CornerPoint endCorner;
    public String startCornerName;
    public String endCornerName;
    public String materialNo;
    public float rotationZ;
    public float offsetX;
    public float offsetY;
    public String roomName;
    public float materialRotate;
    public float materialSpliceType;
    public float x;
    public float y;
    public float z;

    /**
     * After the JSON constructor this is always a list, empty when the key is missing.
     */
    public ArrayList<PointF> points;

    /**
     * Never read from or written to JSON. Only the typed constructor and copy() fill it, so it is
     * null after JSON parsing.
     */
    public ArrayList<PointF> sidePoints;

    /**
     * No constructor sets it. copy() carries it over when present, and toJson never writes it.
     */
    public PointF anchorPoint;
    public PointF circleCentre;
    public PointF droopPoint;
    public PointF contraryPoint;
    //渐近线点
    public PointF asymptotePoint1;
    public PointF asymptotePoint2;

    /**
     * Null after the typed constructor. Read from JSON with optString and written only when toJson
     * gets flag 0.
     */
    public String droopWallName;
    public String contraryWallName;

    /**
     * Matched by name against the wall list, like the three reference walls.
     */
    public WallModel scaleReferWall;

    /**
     * Builds an element of the given type with empty strings, zero sizes, fresh reference walls
     * and corners, and empty point lists. Its name comes from CommonUtils.generateUuid.
     * offGroundHeight stays 0. circleCentre, droopPoint, contraryPoint, anchorPoint and the
     * asymptote points stay null.
     */
    public StructureModel(int boxesType) {
        this.boxesType = boxesType;
        this.boxName = "";
        this.materialNo = "";
        this.droopDistance = 0f;
        this.contraryDistance = 0f;
        this.rotationZ = 0f;
        this.step = 0f;
        this.structureType = "";
        this.materialSpliceType = 0f;
        this.roomName = "";
        this.referWall1 = new WallModel();
        this.referWall2 = new WallModel();
        this.referWall3 = new WallModel();
        this.diameter = 0f;
        this.width = 0f;
        this.length = 0f;
        this.height = 0f;
        this.materialRotate = 0f;
        this.offsetX = 0f;
        this.offsetY = 0f;
        this.x = 0f;
        this.y = 0f;
        this.z = 0f;
        this.startCorner = new CornerPoint();
        this.endCorner = new CornerPoint();
        this.points = new ArrayList<>();
        this.sidePoints = new ArrayList<>();
        this.name = CommonUtils.generateUuid();
        this.scaleReferWall = new WallModel();
        this.startCornerName = "";
        this.endCornerName = "";
    }

    /**
     * Leaves every field at its Java default. copy() uses it so that fields null in the source
     * stay null instead of taking the typed constructor's values.
     */
    public StructureModel() {

    }

    /**
     * Through org.json's opt defaults, missing numbers become NaN, missing strings become empty,
     * and a missing boxesType becomes 0. Missing points, corners and walls get fresh blank
     * objects. Either list may be null, which skips its name matching.
     */
    public StructureModel(String jsonString, ArrayList<CornerPoint> corners, ArrayList<WallModel> walls) {
        try {
            JSONObject StructureModelJson = new JSONObject(jsonString);
            this.width = (float) StructureModelJson.optDouble("width");
            this.length = (float) StructureModelJson.optDouble("length");
            this.height = (float) StructureModelJson.optDouble("height");
            this.offGroundHeight = (float) StructureModelJson.optDouble("offGroundHeight");
            this.step = (float) StructureModelJson.optDouble("step");
            this.name = StructureModelJson.optString("name");
            this.boxName = StructureModelJson.optString("boxName");
            this.diameter = (float) StructureModelJson.optDouble("diameter");
            this.materialNo = StructureModelJson.optString("materialNo");
            this.structureType = StructureModelJson.optString("structureType");
            this.rotationZ = (float) StructureModelJson.optDouble("rotationZ");
            this.offsetX = (float) StructureModelJson.optDouble("offsetX");
            this.offsetY = (float) StructureModelJson.optDouble("offsetY");
            this.roomName = StructureModelJson.optString("roomName");
            this.materialRotate = (float) StructureModelJson.optDouble("materialRotate");
            this.materialSpliceType = (float) StructureModelJson.optDouble("materialSpliceType");
            this.x = (float) StructureModelJson.optDouble("x");
            this.y = (float) StructureModelJson.optDouble("y");
            this.z = (float) StructureModelJson.optDouble("z");
            this.boxesType = StructureModelJson.optInt("boxesType");
            this.startCornerName = StructureModelJson.optString("startCornerName");
            this.endCornerName = StructureModelJson.optString("endCornerName");

            if (null != StructureModelJson.opt("circleCentre")) {
                this.circleCentre = CommonUtils.parsePointF(StructureModelJson.opt("circleCentre").toString());
            } else {
                this.circleCentre = new PointF();
            }

            if (null != StructureModelJson.opt("droopPoint")) {
                this.droopPoint = CommonUtils.parsePointF(StructureModelJson.opt("droopPoint").toString());
            } else {
                this.droopPoint = new PointF(0, 0);
            }
            if (null != StructureModelJson.opt("contraryPoint")) {
                this.contraryPoint = CommonUtils.parsePointF(StructureModelJson.opt("contraryPoint").toString());
            } else {
                this.contraryPoint = new PointF(0, 0);
            }
            this.droopDistance = (float) StructureModelJson.optDouble("droopDistance");
            this.contraryDistance = (float) StructureModelJson.optDouble("contraryDistance");
            this.droopWallName = StructureModelJson.optString("droopWallName");
            this.contraryWallName = StructureModelJson.optString("contraryWallName");

            // optJSONArray gives null both for a missing key and for the empty string toJson
            // writes when points is null. Either case leaves an empty list.
            JSONArray pointsJson = StructureModelJson.optJSONArray("points");
            this.points = new ArrayList<>();
            if (null != pointsJson) {
                for (int i = 0; i < pointsJson.length(); i++) {
                    this.points.add(CommonUtils.parsePointF(pointsJson.get(i).toString()));
                }
            }

            if (null != StructureModelJson.opt("asymptotePoint1")) {
                this.asymptotePoint1 = CommonUtils.parsePointF(StructureModelJson.opt("asymptotePoint1").toString());
            } else {
                this.asymptotePoint1 = new PointF();
            }
            if (null != StructureModelJson.opt("asymptotePoint2")) {
                this.asymptotePoint2 = CommonUtils.parsePointF(StructureModelJson.opt("asymptotePoint2").toString());
            } else {
                this.asymptotePoint2 = new PointF();
            }

            if (null != StructureModelJson.opt("startCorner")) {
                this.startCorner = new CornerPoint(StructureModelJson.opt("startCorner").toString());
            } else {
                this.startCorner = new CornerPoint();
            }
            if (null != StructureModelJson.opt("endCorner")) {
                this.endCorner = new CornerPoint(StructureModelJson.opt("endCorner").toString());
            } else {
                this.endCorner = new CornerPoint();
            }

            // opt returns null only when the key is absent. A present value, even the empty string
            // toJson writes for a null wall, is still passed to WallModel as text.
            if (null != StructureModelJson.opt("referWall1")) {
                this.referWall1 = new WallModel(StructureModelJson.opt("referWall1").toString());
            } else {
                this.referWall1 = new WallModel();
            }
            if (null != StructureModelJson.opt("referWall2")) {
                this.referWall2 = new WallModel(StructureModelJson.opt("referWall2").toString());
            } else {
                this.referWall2 = new WallModel();
            }
            if (null != StructureModelJson.opt("referWall3")) {
                this.referWall3 = new WallModel(StructureModelJson.opt("referWall3").toString());
            } else {
                this.referWall3 = new WallModel();
            }
            if (null != StructureModelJson.opt("scaleReferWall")) {
                this.scaleReferWall = new WallModel(StructureModelJson.opt("scaleReferWall").toString());
            } else {
                this.scaleReferWall = new WallModel();
            }


            // The first corner whose name equals startCornerName becomes startCorner, and the same
            // rule fills endCorner. The loop stops once both are found. A name with no match keeps
            // the corner parsed from JSON, or a blank one.
            if (null != corners) {
                boolean startCornerFlag = false;
                boolean endCornerFlag = false;
                for (CornerPoint corner : corners) {
                    if (!startCornerFlag
                            && corner.name.equals(startCornerName)) {
                        startCorner = corner;
                        startCornerFlag = true;
                    }
                    if (!endCornerFlag
                            && corner.name.equals(endCornerName)) {
                        endCorner = corner;
                        endCornerFlag = true;
                    }
                    if (startCornerFlag && endCornerFlag) {
                        break;
                    }
                }
            }

            // Walls are matched by the names of the walls just parsed, and one wall may fill
            // several slots if they share a name. The return ends the constructor once all four
            // are found. Nothing follows the loop, so it only cuts the search short.
            if (null != walls) {
                boolean wall1Flag = false;
                boolean wall2Flag = false;
                boolean wall3Flag = false;
                boolean scaleWallFlag = false;
                for (WallModel wallModel : walls) {
                    if (!wall1Flag && wallModel.name.equals(this.referWall1.name)) {
                        this.referWall1 = wallModel;
                        wall1Flag = true;
                    }
                    if (!wall2Flag && wallModel.name.equals(this.referWall2.name)) {
                        this.referWall2 = wallModel;
                        wall2Flag = true;
                    }
                    if (!wall3Flag && wallModel.name.equals(this.referWall3.name)) {
                        this.referWall3 = wallModel;
                        wall3Flag = true;
                    }
                    if (!scaleWallFlag && wallModel.name.equals(this.scaleReferWall.name)) {
                        this.scaleReferWall = wallModel;
                        scaleWallFlag = true;
                    }
                    if (wall1Flag && wall2Flag && wall3Flag && scaleWallFlag) {
                        return;
                    }
                }
            }

        } catch (JSONException e) {
            // If jsonString itself fails to parse, every field stays at its Java default,
            // including null points and null reference walls.
            e.printStackTrace();
        }
    }

    public String getTypeName() {
        String name = "";

        // 2003 and 2002 map to fixed text labels and 2001 uses boxName. Any other type gives the
        // empty string.
        if (boxesType == 2003) {
            name = "房梁";
        } else if (boxesType == 2001) {
            name = boxName;
        } else if (boxesType == 2002) {
            name = "柱子";
        }

        return name;
    }

    /**
     * Always writes sizes, name, material and placement values, boxesType and circleCentre.
     * sidePoints, anchorPoint and the corner objects are never written. Returns null if a put
     * throws, which org.json does for NaN or infinite numbers, such as those the JSON constructor
     * fills in for missing keys.
     */
    public JSONObject toJson(int flag) {
        JSONObject StructureModelJson = new JSONObject();
        try {
            StructureModelJson.put("width", this.width);
            StructureModelJson.put("length", this.length);
            StructureModelJson.put("height", this.height);
            StructureModelJson.put("offGroundHeight", this.offGroundHeight);
            StructureModelJson.put("name", this.name);
            StructureModelJson.put("boxName", this.boxName);
            StructureModelJson.put("diameter", this.diameter);
            StructureModelJson.put("materialNo", this.materialNo);
            StructureModelJson.put("structureType", this.structureType);
            StructureModelJson.put("rotationZ", this.rotationZ);
            StructureModelJson.put("offsetX", this.offsetX);
            StructureModelJson.put("offsetY", this.offsetY);
            StructureModelJson.put("roomName", this.roomName);
            StructureModelJson.put("materialRotate", this.materialRotate);
            StructureModelJson.put("materialSpliceType", this.materialSpliceType);
            StructureModelJson.put("x", this.x);
            StructureModelJson.put("y", this.y);
            StructureModelJson.put("z", this.z);
            StructureModelJson.put("boxesType", this.boxesType);
            StructureModelJson.put("circleCentre", CommonUtils.pointToJson(this.circleCentre));

            // Only flag 0 adds the rest. step, unlike offGroundHeight, is written only here, so a
            // flag-1 result parsed back gets a step of NaN.
            if (0 == flag) {
                StructureModelJson.put("droopDistance", this.droopDistance);
                StructureModelJson.put("contraryDistance", this.contraryDistance);
                if (null != this.referWall1) {
                    // Each reference wall is written in full through its own flag-0 form, and a
                    // null wall becomes an empty string.
                    StructureModelJson.put("referWall1", this.referWall1.toJson(0));
                } else {
                    StructureModelJson.put("referWall1", "");
                }
                if (null != this.referWall2) {
                    StructureModelJson.put("referWall2", this.referWall2.toJson(0));
                } else {
                    StructureModelJson.put("referWall2", "");
                }
                if (null != this.referWall3) {
                    StructureModelJson.put("referWall3", this.referWall3.toJson(0));
                } else {
                    StructureModelJson.put("referWall3", "");
                }
                if (null != this.scaleReferWall) {
                    StructureModelJson.put("scaleReferWall", this.scaleReferWall.toJson(0));
                } else {
                    StructureModelJson.put("scaleReferWall", "");
                }
                StructureModelJson.put("droopWallName", this.droopWallName);
                StructureModelJson.put("contraryWallName", this.contraryWallName);

                StructureModelJson.put("asymptotePoint1", CommonUtils.pointToJson(asymptotePoint1));
                StructureModelJson.put("asymptotePoint2", CommonUtils.pointToJson(asymptotePoint2));
                StructureModelJson.put("step", this.step);
                StructureModelJson.put("droopPoint", CommonUtils.pointToJson(this.droopPoint));
                StructureModelJson.put("contraryPoint", CommonUtils.pointToJson(this.contraryPoint));
                // Only the corner names go out. On reading, the constructor rebuilds startCorner
                // and endCorner by matching these names against its corner list.
                StructureModelJson.put("startCornerName", this.startCornerName);
                StructureModelJson.put("endCornerName", this.endCornerName);
                if (null != this.points) {
                    JSONArray pointsJson = new JSONArray();
                    for (PointF point : this.points) {
                        pointsJson.put(CommonUtils.pointToJson(point));
                    }
                    StructureModelJson.put("points", pointsJson);
                } else {
                    StructureModelJson.put("points", "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            StructureModelJson = null;
        }
        return StructureModelJson;
    }

    public StructureModel copy() {
        StructureModel copy = new StructureModel();
        copy.boxName = this.boxName;
        copy.width = this.width;
        copy.length = this.length;
        copy.height = this.height;
        copy.offGroundHeight = this.offGroundHeight;
        copy.step = this.step;
        // The name is kept, so the copy equals the original and gives the same hash.
        copy.name = this.name;
        copy.diameter = this.diameter;
        // Walls, corners and points are passed through copy() or CommonUtils.copyPoint rather than
        // assigned directly. Corners use CornerPoint.copy, which builds a new object. Strings are
        // shared.
        if (null != this.referWall1) {
            copy.referWall1 = this.referWall1.copy();
        }
        if (null != this.referWall2) {
            copy.referWall2 = this.referWall2.copy();
        }
        if (null != this.referWall3) {
            copy.referWall3 = this.referWall3.copy();
        }
        copy.materialNo = this.materialNo;
        copy.structureType = this.structureType;
        copy.rotationZ = this.rotationZ;
        copy.offsetX = this.offsetX;
        copy.offsetY = this.offsetY;
        copy.roomName = this.roomName;
        copy.materialRotate = this.materialRotate;
        copy.materialSpliceType = this.materialSpliceType;
        copy.x = this.x;
        copy.y = this.y;
        copy.z = this.z;
        copy.boxesType = this.boxesType;
        if (null != this.circleCentre) {
            copy.circleCentre = CommonUtils.copyPoint(this.circleCentre);
        }
        if (null != this.droopPoint) {
            copy.droopPoint = CommonUtils.copyPoint(this.droopPoint);
        }
        if (null != this.contraryPoint) {
            copy.contraryPoint = CommonUtils.copyPoint(this.contraryPoint);
        }
        copy.droopDistance = this.droopDistance;
        copy.contraryDistance = this.contraryDistance;
        copy.droopWallName = this.droopWallName;
        copy.contraryWallName = this.contraryWallName;
        if (null != this.points) {
            copy.points = new ArrayList<>();
            for (int i = 0; i < this.points.size(); i++) {
                copy.points.add(CommonUtils.copyPoint(this.points.get(i)));
            }
        }
        if (null != this.sidePoints) {
            copy.sidePoints = new ArrayList<>();
            for (int i = 0; i < this.sidePoints.size(); i++) {
                copy.sidePoints.add(CommonUtils.copyPoint(this.sidePoints.get(i)));
            }
        }
        if (null != this.anchorPoint) {
            copy.anchorPoint = CommonUtils.copyPoint(this.anchorPoint);
        }
        if (null != this.asymptotePoint1) {
            copy.asymptotePoint1 = CommonUtils.copyPoint(this.asymptotePoint1);
        }
        if (null != this.asymptotePoint2) {
            copy.asymptotePoint2 = CommonUtils.copyPoint(this.asymptotePoint2);
        }

        if (null != this.startCorner) {
            copy.startCorner = this.startCorner.copy();
        }

        if (null != this.endCorner) {
            copy.endCorner = this.endCorner.copy();
        }
        if (null != this.scaleReferWall) {
            copy.scaleReferWall = this.scaleReferWall.copy();
        }

        copy.startCornerName = this.startCornerName;
        copy.endCornerName = this.endCornerName;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (null != o) {
            if (this == o) {
                isEqual = true;
            } else {
                if (o instanceof StructureModel) {
                    StructureModel model = (StructureModel) o;
                    // Two elements are equal when their names match, whatever their sizes, points
                    // or type.
                    isEqual = model.name.equals(this.name);
                }
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // A null name, as left by the empty constructor, hashes to 0.
        return null == name ? 0 : name.hashCode();
    }
}
