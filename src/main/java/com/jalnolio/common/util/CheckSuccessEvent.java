/*
 * Immutable event holding one int type code set at construction.
 */
package com.jalnolio.common.util;

public class CheckSuccessEvent {
    public final int type;

    public CheckSuccessEvent(int type) {
        this.type = type;
    }
}
