/*
 * Home message with id, MessageAction custom data, title, icon, content, and the time as text and
 * as a timestamp.
 */
package com.jalnolio.c.entity;

import com.jalnolio.c.model.MessageAction;

public class HomepageMessage {
    public String id;
    public MessageAction custom;
    public String title;
    public String icon;
    public String content;
    public String add_time;
    public String add_timestamp;
}
