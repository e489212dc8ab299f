/*
 * Holds an error code with optional English and default messages; the four constructors set the
 * code only, the code and message, all three, or nothing, leaving unset strings null and the code
 * 0.
 */
package com.lorreno.demo.entity;

public class ErrorBean extends BaseBean {

    public String errorMsgEn;
    public String errorMsg;
    public int errorCode;

    public ErrorBean(int error){
        this.errorCode = error;
    }
    public ErrorBean(int errorCode, String errorMsg){
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
    public ErrorBean(int errorCode, String errorMsgEn , String errorMsg){
        this.errorCode = errorCode;
        this.errorMsgEn = errorMsgEn;
        this.errorMsg = errorMsg;
    }
    public ErrorBean() {
    }
}
