/*
 * Callback that receives either an error message, or a list together with its request type.
 */
package com.jalnolio.c.manager;

import java.util.ArrayList;

public interface SimpleListListenerV2<T>{
	public void onError(String message);
	public void onFinish(ArrayList<T> list ,int type);
}
