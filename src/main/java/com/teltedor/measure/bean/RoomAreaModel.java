/*
 * Holds one room's measured ground and wall areas and its ground and top perimeters, identified by
 * no and name.
 */
package com.teltedor.measure.bean;

import java.io.Serializable;

public class RoomAreaModel implements Serializable {
    public String no;
    public String name;
    public float ground_area;
    public float wall_area;
    public float ground_perimeter;
    public float top_perimeter;

    public RoomAreaModel() {
    }

    /**
     * Replaces a null no with an empty string and a null name with a fixed placeholder. toString
     * labels its output RoomAreasModel.
     */
    public RoomAreaModel(String no, String name, float ground_area, float wall_area, float ground_perimeter, float top_perimeter) {
        this.no = no == null ? "" : no;
        this.name = name == null ? "未知" : name;
        this.ground_area = ground_area;
        this.wall_area = wall_area;
        this.ground_perimeter = ground_perimeter;
        this.top_perimeter = top_perimeter;
    }

    @Override
    public String toString() {
        return "RoomAreasModel{" +
                "no='" + no + '\'' +
                ", name='" + name + '\'' +
                ", ground_area=" + ground_area +
                ", wall_area=" + wall_area +
                ", ground_perimeter=" + ground_perimeter +
                ", top_perimeter=" + top_perimeter +
                '}';
    }
}
