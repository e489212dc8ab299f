package com.jalnolio.c.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 底部TAB按钮栏
 */
public class DFragmentTabHost extends FragmentTabHost {

	public DFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DFragmentTabHost(Context context) {
		super(context);
	}

	public interface Allow {
		boolean allow(int position);
	}

	Allow allow;

	/**
	 * When an Allow is set, a tab changes only if allow(index) returns true; a refused index is
	 * dropped silently and the current tab stays.
	 */
	@Override
	public void setCurrentTab(int index) {
		if (allow == null) {
			super.setCurrentTab(index);
		} else if (allow.allow(index)) {
			super.setCurrentTab(index);
		}
	}

	public void setAllow(Allow allow) {
		this.allow = allow;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// stop tab switching when the touch mode changes
		getViewTreeObserver().removeOnTouchModeChangeListener(this);
	}
}
