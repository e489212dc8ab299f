/*
 * Holds two int state values for a user.
 */
package com.jalnolio.c.entity;

public class User {
    public int state;
    public int index_state;
}
