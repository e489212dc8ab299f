package com.teltedor.measure.bean;

/**
 * A piece of furniture placed on the plan: its type, the room it stands in, and where, how large
 * and how turned it is.
 */
public class FurnitureModel {
    public String no;
    public String name;
    public int type;
    public String roomNo;
    public PointF centerPoint;
    public PointF oldCenterPoint;
    public float scale = 1f;
    public float rotate;
    public float length;
    public float width;
    public boolean isEdit;
    public boolean isAdsorption;
}
