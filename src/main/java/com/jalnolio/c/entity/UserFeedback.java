/*
 * Serializable feedback entry in which every field, including the access time, is a string.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class UserFeedback implements Serializable {
    public String access_step;
    public String demand_desc;
    public String result_desc;
    public String access_time;
    public String user_comment;
}
