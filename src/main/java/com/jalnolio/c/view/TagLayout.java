package com.jalnolio.c.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The line layout that holds tag views.
 */
public class TagLayout extends UnfixedRuleLayout {

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
