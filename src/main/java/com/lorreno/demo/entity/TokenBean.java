/*
 * Serializable pair of strings, token and userToken, with no logic.
 */
package com.lorreno.demo.entity;

public class TokenBean extends BaseBean {

    public String token;
    public String userToken;

}
