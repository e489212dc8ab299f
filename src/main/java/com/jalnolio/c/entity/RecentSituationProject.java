/*
 * Pairs a project id with a single picture URL string.
 */
package com.jalnolio.c.entity;

public class RecentSituationProject {
    public String id;
    public String pic_url;
}
