package com.teltedor.measure.bean;

import com.teltedor.measure.ui.helper.CommonUtils;

import java.util.ArrayList;

/**
 * A piece of furniture placed on the plan: its type, the room it stands in, and where, how large
 * and how turned it is.
 */
public class FurnitureModel {
    public String no;
    public String name;
    public int type;
    public String roomNo;
    public PointF centerPoint = new PointF();
    public PointF oldCenterPoint;
    public float scale = 1f;
    public float rotate;
    public float length;
    public float width;
    public boolean isEdit;
    public boolean isAdsorption;

    /** type, name, width and length on the plan (a tenth of the mm) of each piece the picker offers */
    private static final Object[][] CATALOGUE = {
            {10001, "双人床", 180f, 200f}, {10002, "单人床", 120f, 200f}, {10003, "沙发", 200f, 90f},
            {10015, "餐桌", 140f, 80f}, {10021, "衣柜", 160f, 60f},
            {10101, "洗手台", 80f, 50f}, {10111, "马桶", 40f, 70f}, {10121, "淋浴房", 90f, 90f},
            {10131, "浴缸", 170f, 75f}, {10141, "灶台", 80f, 60f}, {10151, "冰箱", 70f, 70f},
            {10201, "书桌", 120f, 60f}, {10204, "电视柜", 180f, 45f}, {10211, "绿植", 40f, 40f}};

    private static Object[] entry(int type) {
        for (Object[] e : CATALOGUE) {
            if ((Integer) e[0] == type) {
                return e;
            }
        }
        return CATALOGUE[0];
    }

    /** The piece with this number, or null. */
    public static FurnitureModel findModelByNo(String no, ArrayList<FurnitureModel> models) {
        if (no != null && models != null) {
            for (FurnitureModel m : models) {
                if (no.equals(m.no)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Width and length of the type on the plan. */
    public static float[] getModelSize(int type) {
        Object[] e = entry(type);
        return new float[]{(Float) e[2], (Float) e[3]};
    }

    /** The outline's file under assets/flatmodel. */
    public static String getModelSvgName(int type) {
        return entry(type)[0] + ".svg";
    }

    /** The outline's drawing size (its viewBox, 100 x 100) and its size on the plan. */
    public static float[] getSvgAndRealSize(int type) {
        float[] size = getModelSize(type);
        return new float[]{100f, 100f, size[0], size[1]};
    }

    /** A new piece of the type, with a fresh number, at full scale. */
    public static FurnitureModel createModleByType(int type) {
        Object[] e = entry(type);
        FurnitureModel model = new FurnitureModel();
        model.no = CommonUtils.generateUuid();
        model.type = (Integer) e[0];
        model.name = (String) e[1];
        model.width = (Float) e[2];
        model.length = (Float) e[3];
        return model;
    }
}
