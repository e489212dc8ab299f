/*
 * Tag name and tag key pair; note the capital T in Tag_name when accessing it.
 */
package com.jalnolio.c.entity;

public class NodeAdapterEntry {
  public String Tag_name;

  public String tag_key;
}
