/*
 * Holds the suggested keywords returned for a partial search query.
 */
package com.jalnolio.c.model;

import java.util.List;

/***
 * 搜索联想词对象
 */
public class searchKeywordAssociation {
    public List<String>association_list;
}
