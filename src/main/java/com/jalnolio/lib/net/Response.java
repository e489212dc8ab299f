/*
 * Untyped response envelope with a result code, message and data object, exposed only through
 * getters. toString prints code and message, then the data's text with no separator when data is
 * present.
 */
package com.jalnolio.lib.net;

public class Response {
    private int result;
    private String message;
    private Object data;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("code=" + result + ", message=" + message);
        if(data != null) {
            sb.append(data.toString());
        }
        return sb.toString();
    }
}
