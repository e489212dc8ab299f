/*
 * Serializable description of one space in a case, with area, cover flag, dates and a list of
 * thumbnail strings; every other field is a string.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class SpaceInfo implements Serializable{
    public String id;
    public String area;
    public String space;
    public String space_num;
    public String is_cover;
    public String son_case_id;
    public String description;
    public String add_time;
    public String end_date;
    public List<String> thumb_image;
}
