/*
 * Decoration progress: the current stage number plus the list of DefaultNode stages.
 */
package com.jalnolio.c.entity;

import java.util.List;

//装修进度
public class DecorationSchedule {
    public int now_schedule;// 当前装修阶段
    public List<DefaultNode> node_list;
}
