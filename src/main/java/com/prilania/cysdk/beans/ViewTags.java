/*
 * Plain holder that pairs a name with an integer position.
 */
package com.prilania.cysdk.beans;

public class ViewTags {
    public String name;
    public int pos;

    public ViewTags() {
    }

    public ViewTags(String name, int pos) {
        this.name = name;
        this.pos = pos;
    }
}
