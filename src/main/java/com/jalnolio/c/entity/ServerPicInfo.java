package com.jalnolio.c.entity;

import java.io.Serializable;

/**
 * Serializable picture info; width and height are strings, so they must be parsed before any
 * numeric use.
 */
public class ServerPicInfo implements Serializable {
    public String height;
    public String mime;
    public String url;
    public String width;

}
