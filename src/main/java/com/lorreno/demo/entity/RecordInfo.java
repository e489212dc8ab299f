package com.lorreno.demo.entity;

/**
 * One recording of a channel, on the device's card or in the cloud. Times are in milliseconds.
 */
public class RecordInfo extends BaseBean {
    public String recordId;
    public long beginTime;
    public long endTime;
}
