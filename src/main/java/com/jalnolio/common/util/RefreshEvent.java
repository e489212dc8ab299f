/*
 * Immutable event carrying a class name string, set once in the constructor.
 */
package com.jalnolio.common.util;

public class RefreshEvent {

    public final String clsName;

    public RefreshEvent(String clsName) {
        this.clsName = clsName;
    }

}
