/*
 * Result of an account-removal request: a numeric code and a message.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class AccountRemoveEntity implements Serializable {
    public int code;
    public String message;
}
