package com.jalnolio.c.entity;

import java.io.Serializable;

/**
 * Serializable schedule node with an int lit value and name, time and description strings.
 */
public class ScheduleNode implements Serializable{
    public int lit;
    public String name;
    public String time;
    public String desc;
}
