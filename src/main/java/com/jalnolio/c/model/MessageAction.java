/*
 * Fields of a push notification's action. PushParser fills most of them from the push's custom
 * JSON, and contract_copy_id falls back to contract_id.
 */
package com.jalnolio.c.model;

import java.io.Serializable;

/**
 * @description：通知消息
 */
public class MessageAction implements Serializable {

    public String after_open_type;
    public String msg_title;
    public String msg_text;
    public String activity_type;
    public boolean is_login;
    public String now_status_val;
    public String operate_id;
    public String target_url;
    public String activity_title;
    public String activity_content;
    public String uMessage;
    public String add_time;
    public String title;
    public String contract_id;
    public String contract_copy_id;
    public String content;
    //问题标示
    public int question_id;
}
