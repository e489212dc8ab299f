/*
 * Holds one record's content and times, with its comments, its images and a comment count kept as
 * a string.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class ReferRecord {
    public String id;
    public String add_time;
    public String add_timestamp;
    public String content;
    public String comment_num;
    public List<RecordComment> comment_list;
    public List<RecordImage> img_list;
}
