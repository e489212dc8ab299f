/*
 * Presenter contract made of a subscribe call and a matching unsubscribe call.
 */
package com.jalnolio.lib.base;

public interface BasePresenter {
    void subscribe();
    void unsubscribe();
}
