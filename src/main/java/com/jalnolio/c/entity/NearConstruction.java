/*
 * Serializable nearby construction site: picture, stage, site id and name, address, comment and
 * distance texts, area, house type and chief name, all kept as strings.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class NearConstruction implements Serializable {
    public String pic_url;
    public String stage_name;// "已装修"
    public String building_site_id;
    public String building_site_name;
    public String address;// "地址"
    public String comment_num;// "评论3"
    public String distance;// "距离140m"
    public String size;//面积
    public String house_type;//户型
    public String stage;
    public String chief_name;
}
