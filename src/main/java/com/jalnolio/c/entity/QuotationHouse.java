/*
 * Room entry: name, type, an int quote amount and its QuotationRoomItem list.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class QuotationHouse {
    public String room_name;//": "房源",
    public String room_type;//": "附属房间",
    public int room_quote;//": 35000,
    public List<QuotationRoomItem> room_item_list;
}
