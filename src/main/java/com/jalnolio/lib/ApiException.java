package com.jalnolio.lib;

/**
 * 服务端返回失败(result 为 0)时抛出,code 为返回的 return_code,message 为返回的 message
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
