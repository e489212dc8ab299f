/*
 * One list entry whose type records which constructor built it: 0 for an id with a URL, 1 for an
 * id with a space and description, 2 for an id alone.
 */
package com.jalnolio.c.entity;

public class SpaceItem {
    public String id;
    public String url;
    public String space;
    public String description;
    public int type;

    public SpaceItem(String id, String url) {
        this.type = 0;
        this.url = url;
        this.id = id;
    }

    public SpaceItem(String id,String space,String description) {
        this.type = 1;
        this.description = description;
        this.id=id;
        this.space=space;
    }

    /**
     * Leaves url, space and description null.
     */
    public SpaceItem(String id) {
        this.id=id;
        this.type = 2;
    }
}
