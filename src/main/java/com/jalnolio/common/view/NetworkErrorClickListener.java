package com.jalnolio.common.view;

/**
 * Told when the user asks to retry from the load error screen.
 */
public interface NetworkErrorClickListener {
	void onNetworkErrorClick();
}
