/*
 * Serializable sort option pairing an int type with a display name.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class SortFilter implements Serializable{

    public int type;

    public String name;

}
