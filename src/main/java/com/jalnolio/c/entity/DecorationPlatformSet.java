/*
 * Platform description paired with the list of DecorationPlatform hyperlinks it carries.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class DecorationPlatformSet {
    public String platform_desc;
    public List<DecorationPlatform> html_list;
}
