/*
 * Tagged item whose constructor sets type: 1 for id, space and description, 0 for id and url, 2
 * for id alone; fields a constructor leaves unset stay null.
 */
package com.jalnolio.c.cases.model;

public class SpaceItem {
    public String id;
    public String space;
    public String description;
    public String url;
    public int type;

    public SpaceItem(String id, String space, String description) {
        this.description = description;
        this.id = id;
        this.space = space;
        type = 1;
    }

    public SpaceItem(String id, String url) {
        this.url = url;
        this.id = id;
        type = 0;
    }

    public SpaceItem(String id) {
        this.id = id;
        type = 2;
    }
}
