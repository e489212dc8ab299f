package com.jalnolio.c.entity;

import java.io.Serializable;

/**
 * Serializable service option; id, checked and able are ints, while name, value and notify are
 * strings.
 */
public class ServiceParams implements Serializable {

    public int id;
    public String name;
    public String value;
    public int checked;
    public int able;
    public String notify;

}
