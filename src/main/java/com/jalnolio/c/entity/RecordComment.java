/*
 * Serializable comment on a record; identity is an int code while both time fields are strings.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class RecordComment implements Serializable {

    public String name;
    public int identity;
    public String content;
    public String add_time;
    public String add_timestamp;

}
