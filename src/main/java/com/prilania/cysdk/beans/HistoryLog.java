/*
 * Plain holder for one cached log row: its row id, event type and serialized data, with no checks
 * on any value.
 */
package com.prilania.cysdk.beans;

/**
 * 数据库中缓存的一条日志
 */
public class HistoryLog {

    private int _id;
    private String eventType;
    private String data;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
