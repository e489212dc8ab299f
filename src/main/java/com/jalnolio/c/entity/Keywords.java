/*
 * Holds the association_list of Keyword entries, each with a keyword, an xid and a type.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class Keywords {
    public List<Keyword> association_list;
}
