/*
 * Serializable site entry with an int id, a site name and distance text.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class Decorating implements Serializable {
    public int id;
    public String site;
    public String distance;
}
