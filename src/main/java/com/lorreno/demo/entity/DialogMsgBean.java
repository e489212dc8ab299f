/*
 * Serializable message made of a title, a description and a phone string.
 */
package com.lorreno.demo.entity;

public class DialogMsgBean extends BaseBean {

    public String title;
    public String desc;
    public String phone;

}
