/*
 * Holds a user's ids, name, phone and picture; has_pwd and server_time are also strings.
 */
package com.jalnolio.c.entity;

public class UserInfo {

    public String ucode;
    public String userid;
    public String server_time;
    public String nickname;
    public String has_pwd;
    public String tel;
    public String name;
    public String picurl;

}
