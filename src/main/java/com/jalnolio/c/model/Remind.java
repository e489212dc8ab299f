package com.jalnolio.c.model;

/**
 * @description：提醒信息
 */
public class Remind {
    /**
     * time is kept as text, and no format is enforced here.
     */
    public String time;
    public String text;
    public RemindType remindType;

    /**
     * APPOINTMENT 预约
     PROGRESS 进度
     TEXT 文本
     H5 H5内容
     */
    public enum RemindType {
        APPOINTMENT, PROGRESS, TEXT, H5
    }
}
