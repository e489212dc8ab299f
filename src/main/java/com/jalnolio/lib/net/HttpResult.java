/*
 * Generic response envelope holding a result code, message, payload of type T and return_code,
 * with getters only and no setters. toString appends the payload's text directly after
 * return_code, with no separator.
 */
package com.jalnolio.lib.net;

public class HttpResult<T> {
    private int result;
    private String message;
    private T data;
    private int return_code;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public int getReturn_code() {
        return return_code;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("code=" + result + ", message=" + message + ", return_code=" + return_code);
        if (data != null) {
            sb.append(data.toString());
        }
        return sb.toString();
    }
}
