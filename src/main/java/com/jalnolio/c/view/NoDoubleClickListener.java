package com.jalnolio.c.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes a click on only when the last one it passed is a second or more
 * ago, so a quick second tap does not send a form twice.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_DELAY = 1000;
	private long lastClickTime = -MIN_CLICK_DELAY;

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (now - lastClickTime >= MIN_CLICK_DELAY) {
			lastClickTime = now;
			onNoDoubleClick(v);
		}
	}

	public abstract void onNoDoubleClick(View v);
}
