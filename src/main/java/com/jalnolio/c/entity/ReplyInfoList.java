/*
 * Holds a list of replies and their count, kept as a string rather than an int.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class ReplyInfoList {
    public String sub_count;
    public List<ReplyInfo> sub;
}
