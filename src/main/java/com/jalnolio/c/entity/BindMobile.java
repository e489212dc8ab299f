/*
 * Mobile-binding data: the user returned on confirming, plus the phone and ucode submitted.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class BindMobile implements Serializable {
    // 确定绑定返回
    public String userid;
    public String nickname;

    //绑定提交用
    public String tel;
    public String ucode;
}
