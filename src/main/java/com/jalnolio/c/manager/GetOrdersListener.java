/*
 * Callback for an orders query: orders with a link on success, or an error message.
 */
package com.jalnolio.c.manager;

import com.jalnolio.c.entity.Cheif4Cart;

import java.util.ArrayList;

public interface GetOrdersListener {
	void onFinish(ArrayList<Cheif4Cart> orders, String caipuLink);

	void onError(String errorMessage);

}
