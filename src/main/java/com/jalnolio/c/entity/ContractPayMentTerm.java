/*
 * Serializable payment term holding a name, a value and a notify text.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class ContractPayMentTerm implements Serializable {
    public String name;
    public String value;
    public String notify;
}
