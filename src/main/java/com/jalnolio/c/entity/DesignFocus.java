/*
 * Serializable design banner with title, picture, link and a string 3D flag.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class DesignFocus implements Serializable {
    public String title;
    public String pic_url;
    public String link;
    public String is_3d;
}
