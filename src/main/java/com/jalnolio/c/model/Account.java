/*
 * Plain holder for a user's profile fields, with a raw JSON string kept beside them.
 */
package com.jalnolio.c.model;

/**
 * @description：账户
 */
public class Account {
    public String userid;
    public String picurl;
    public String name;
    public String nickName;
    public String tel;
    public int has_pwd;
    public String server_time;
    public String ucode;

    public String json;

    @Override
    public String toString() {
        // Prints the profile fields in declaration order; ucode and json are left out.
        return String.format("userid=%s;picurl=%s;name=%s;nickName=%s;tel=%s;has_pwd=%s;server_time=%s;",
                userid,
                picurl, name, nickName, tel, has_pwd, server_time);
    }
}
