/*
 * Static factories that build named server requests with Protocol.create and attach their
 * parameters as key/value pairs; each call returns a new Protocol for the caller to send.
 */
package com.jalnolio.c.manager;

import com.jalnolio.common.Protocol;

public class Protocols {

    public String getType() {
        return "1";
    }

    /**
     * 联系工长
     */
    public static Protocol chatList(String uCode) {
        return Protocol.create("app.customer.workerlist")
                .add("ucode", uCode);
    }

    /**
     * 投诉接口
     */
    public static Protocol complain(String uCode, String data) {
        return Protocol.create("app.customer.complain")
                .add("ucode", uCode)
                .add("data", data);
    }

    /**
     * 获取系统信息接口
     */
    public static Protocol requestSystemInfo(String type, String clientType, String clientVersion) {
        return Protocol.create("app.system.info")
                .add("type", type)
                .add("client_type", clientType)
                .add("client_ver", clientVersion);
    }
}
