/*
 * Serializable profile of a foreman; user_identity starts as the string "0" unless it is
 * overwritten.
 */
package com.jalnolio.c.model;

import java.io.Serializable;

/**
 * @description 工长信息
 */
public class ForemanInfo implements Serializable {

    public String name;
    public String pic_url;
    public String verify;
    public String location;
    public String star_type;
    ///工长userid
    public String foremanId;
    public String user_identity="0";
}
