/*
 * Describes one advert placement: its id, type, link, image, city, title and an extra param
 * string.
 */
package com.jalnolio.c.model;

/**
 * @description：广告位信息
 */
public class AdvertUnit {
    public String id;
    public String type;
    public String link;
    public String image;
    public String city;
    public String title;
    public String param;
}
