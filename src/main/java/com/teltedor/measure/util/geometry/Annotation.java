/*
 * A tree node that holds an integer index, a list of child nodes, a parent link and a visited flag
 * for traversals.
 */
package com.teltedor.measure.util.geometry;

import java.util.ArrayList;

public class Annotation {
    public int index;
    public ArrayList<Annotation> children;
    public boolean visited;
    public Annotation parent;

    public Annotation() {
        children = new ArrayList<Annotation>();
        index = -1;
        visited = false;
        parent = null;
    }

    public Annotation(int index) {
        children = new ArrayList<Annotation>();
        this.index = index;
        visited = false;
        parent = null;
    }

    /**
     * Matches on index and child count only; the children themselves are never compared.
     */
    public boolean sameShape(Annotation s1) {
        if (index == s1.index && children.size() == s1.children.size()) {
            return true;
        } else {
            return false;
        }
    }
}
