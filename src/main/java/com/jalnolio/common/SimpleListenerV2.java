/*
 * Callback for a result with a cache flag, or an error message.
 */
package com.jalnolio.common;

public interface SimpleListenerV2<T> {
	void onFinish(T result, boolean isCache);
	void onError(String message);
}
