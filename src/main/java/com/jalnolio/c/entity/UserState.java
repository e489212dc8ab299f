/*
 * Wraps a single User object, which stays null until assigned.
 */
package com.jalnolio.c.entity;

public class UserState {
    public User user;
}
