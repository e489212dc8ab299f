/*
 * Serializable address record: its id plus the main address line and an attached supplementary
 * line.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class DecorationAddress implements Serializable {
    public String address_id;//地址id
    public String decoration_address;
    public String decoration_address_attach;
}
