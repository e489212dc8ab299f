package com.jalnolio.common;

public interface SimpleListenerV2<T> {
	void onFinish(T obj, boolean isCache);
	void onError(String message);
}
