/*
 * Notice with a string id, promise text and title.
 */
package com.jalnolio.c.entity;

public class NoticeEntity {
    public String id;
    public String promise;
    public String title;
}
