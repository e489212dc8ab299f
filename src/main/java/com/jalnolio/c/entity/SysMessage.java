/*
 * Serializable system message; the add and read timestamps are ints, the matching times are
 * strings, and custom holds a MessageAction.
 */
package com.jalnolio.c.entity;

import com.jalnolio.c.model.MessageAction;

import java.io.Serializable;

public class SysMessage implements Serializable {

    public String id;
    public String title;
    public String content;
    public String icon;
    public int add_timestamp;
    public int read_timestamp;
    public String add_time;
    public String read_time;
    public MessageAction custom;
}
