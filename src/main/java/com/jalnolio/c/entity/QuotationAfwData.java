/*
 * House type, area, share URL, and the chief's avatar and name, all as strings.
 */
package com.jalnolio.c.entity;

public class QuotationAfwData {
    public String house_type;
    public String share_url;
    public String house_area;
    public String chief_avatar;
    public String chief_name;
}
