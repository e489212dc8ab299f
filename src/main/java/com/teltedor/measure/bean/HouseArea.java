package com.teltedor.measure.bean;

/**
 * Areas (㎡) and perimeters (m) of one room, or of the whole house under the name "总面积".
 */
public class HouseArea {
    public String name;
    /** 地面面积 */
    public float groundArea;
    /** 墙面面积 */
    public float metopeArea;
    /** 地面周长 */
    public float groundPerimeter;
    /** 顶面周长 */
    public float topPerimeter;
}
