/*
 * Generic response envelope of code and msg strings plus a typed data payload, exposed read-only
 * through lowercase getters.
 */
package com.teltedor.measure.bean;

import java.io.Serializable;

public class ResultMsg<T> implements Serializable {
    private String code;
    private String msg;
    private T data;

    public String getcode() {
        return code;
    }

    public T getdata() {
        return data;
    }

    public String getmsg() {
        return msg;
    }
}
