/*
 * Holds a single username string.
 */
package com.jalnolio.c.entity;

public class RenameResult {
    public String username;
}
