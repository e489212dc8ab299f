/*
 * Holds advert slot contents as untyped objects, plus an integer offset for the middle slot.
 */
package com.jalnolio.c.model;

/**
 * @description：广告
 */
public class Advert {
    public Object cheiflist_banner;
    public Object cheiflist_middle;
    public int cheiflist_middle_offset;
    public Object chiefloading_qianggongzhang_static;
}
