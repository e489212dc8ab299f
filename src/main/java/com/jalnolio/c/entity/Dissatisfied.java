/*
 * Count paired with a description text, such as an empty-reward message.
 */
package com.jalnolio.c.entity;

//赞&满意
public class Dissatisfied {
    public String desc;// "TA还没收到奖励~"
    public int count;
}
