/*
 * Serializable feedback entry of string fields, stored in CaseDetail.feedback lists.
 */
package com.jalnolio.c.cases.model;

import java.io.Serializable;

public class FeedbackInfo implements Serializable{
    public String access_time;
    public String access_step;
    public String demand_desc;
    public String result_desc;
    public String user_comment;
}
