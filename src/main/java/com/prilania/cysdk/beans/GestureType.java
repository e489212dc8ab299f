/*
 * Enumerates gesture kinds, each tied to a fixed integer code from 1 to 6, read through getValue.
 */
package com.prilania.cysdk.beans;

public enum GestureType {
    DOWN(1),
    LONG_PRESS(2),
    UP_SLIDE(3),
    DOWN_SLIDE(4),
    LEFT_SLIDE(5),
    RIGHT_SLIDE(6);

    private int value;
    private GestureType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
