/*
 * Describes one reply between a sender and a receiver, each with a name and an id; every field,
 * including status, is_read and both times, is a string.
 */
package com.jalnolio.c.entity;

public class ReplyInfo {
    public String id;
    public String from_name;
    public String from_id;
    public String to_name;
    public String to_id;
    public String reply_id;
    public String pid;
    public String content;
    public String top;
    public String update_time;
    public String create_time;
    public String status;
    public String is_read;
    public String case_id;
    public String case_name;
}
