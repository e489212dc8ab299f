/*
 * Summarizes one completed case for a listing; every field is a string except the int nearby.
 */
package com.jalnolio.c.entity;

public class accomplishCaseLists {
    public String case_id;
    public String stage_name;
    public String house_type;
    public String pic_url;
    public String site;
    public String distance;
    public String area;
    public String evaluate_count;
    public int nearby;
}
