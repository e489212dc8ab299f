/*
 * Full detail of one building site: its summary fields, the linked chief and quotation, a picture
 * list, and progress updates grouped into BuildingDynamic sections. Unlike BuildingSite, ids and
 * counts are held here as ints.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class BuildingSiteDetail {
    public int building_site_id;
    public String building_site_name;
    public String pic_url;
    public String chief_name;
    public String mouth_contract_num;
    public String address;
    public int comment_num;
    public String house_type;
    public String size;
    public String stage_name;
    public String stage;
    public String distance;
    public int type;
    public int chief_id;
    public String quotation_price;
    public int quotation_id;
    public String latitude;
    public String longitude;
    public String chief_score;
    public List<String> img_list;
    public List<BuildingDynamic> dynamic_list;
}
