/*
 * Contract for supplying a pinned header view and updating it from the position of the first
 * visible item.
 */
package com.teltedor.measure.widget;

import android.view.View;

public interface PinnedHeaderAdapter {

	public void updatePinnedHeader(View headerView, int firstVisibleItem);
	
	public View getPinnedHeader();
}
