/*
 * Serializable case detail holding location, dates, costs, spaces, feedback and contact fields;
 * getImages flattens its image lists into one.
 */
package com.jalnolio.c.cases.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CaseDetail implements Serializable {
    public String area;
    public String district;
    public String start_date;
    public String end_date;
    public String address;
    public String style;
    public String house_type;
    public String pic_num;
    public String share_url;
    public String description;
    public int is_favour;
    public int favour_num;
    /**
     * Cost, SpaceInfo and FeedbackInfo are Serializable too, as serializing this object requires.
     */
    public Cost costs;
    public ArrayList<SpaceInfo> spaceInfo;
    public ArrayList<String> design_images;
    public String chief_id;
    public String chief_name;
    public String chief_avatar;
    public String phone;
    public String name;
    public ArrayList<FeedbackInfo> feedback;
    public int chief_auth;
    public int orderCount;


    /**
     * Returns a new list: design_images first, then each non-null SpaceInfo's images in order,
     * skipping nulls; e.g. 2 design images and spaces with 3 and null images give 5; empty when
     * both are null.
     */
    public ArrayList<String> getImages() {
        ArrayList<String> list = new ArrayList<>();

        if (design_images != null) {
            list.addAll(design_images);
        }

        if (spaceInfo != null) {
            for (SpaceInfo i : spaceInfo) {
                if (i != null && i.images != null) {
                    list.addAll(i.images);
                }
            }
        }

        return list;
    }
}
