/*
 * Full detail of one case: location, chief, style, area, cost and dates, design images, per-space
 * info, materials, user feedback and sharing data. getImages merges the case's pictures into one
 * list for display.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CaseListParticulars implements Serializable{
    public int id;
    public String name;
    public String address;
    public String tel;
    public String chief_name;
    public String chief_id;
    public String chief_avatar;
    public String chief_auth;
    public String style;
    public String area;//案例面积
    public String district; //所在区域
    public int pic_num;//含有户型图数量
    public String category;
    public String house_type;
    public String cost;
    public String major_price;
    public String start_date;
    public String end_date;
    public int favour_num;

    public int is_favour;
    public int cart_num;
    public List<String> design_images;
    public MinorStuff minor_stuff;
    public List<MajorStuff> major_stuff;
    public String description;
    public List<SpaceInfo> space_info;


    //案例详情分享相关
    public String share_url;
    public int is_mark;


    public String CaseSum; //案例工地
    public UserFeedbackList user_feedback;

    /**
     * Starts as "0" (ordinary user) until the data sets it.
     */
    public String user_identity = "0"; //拼房用 0普通用户 1工地 2案例

    /**
     * Builds a new list on each call: all design_images first, then every space's thumb_image in
     * space_info order. Null lists, null spaces and null thumb lists are skipped, so the result is
     * never null but may be empty. Example: two design images plus spaces with 3 thumbs and a null
     * thumb list give 5 entries.
     */
    public ArrayList<String> getImages(){
        ArrayList<String> imageAll = new ArrayList<>();
        if(design_images!=null){
            imageAll.addAll(design_images);
        }

        if(space_info!=null) {
            for(SpaceInfo info:space_info){
                if(info!=null) {
                    if (info.thumb_image != null)
                        imageAll.addAll(info.thumb_image);
                }
            }
        }
        return imageAll;
    }

}
