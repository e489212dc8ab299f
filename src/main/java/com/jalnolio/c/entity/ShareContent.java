/*
 * Holds the URL, abstract and content strings used for sharing.
 */
package com.jalnolio.c.entity;

public class ShareContent {
    public String share_url;
    public String share_abstract;
    public String share_content;
}
