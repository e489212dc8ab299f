/*
 * Immutable event carrying a class name string fixed at construction.
 */
package com.jalnolio.common.util;

public class FinishEvent {

    public final String clsName;

    public FinishEvent(String clsName) {
        this.clsName = clsName;
    }
}
