/*
 * Holds a single long id for a node.
 */
package com.jalnolio.c.entity;

public class NodeEntry {
    public long id;
}
