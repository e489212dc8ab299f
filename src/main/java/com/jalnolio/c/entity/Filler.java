/*
 * Serializable height holder; the no-argument constructor leaves height at zero.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class Filler implements Serializable {
    public Filler(){

    }

    public Filler(int height){
        this.height=height;
    }

    public int height;
}
