package com.jalnolio.c.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnolio.common.view.FlowLayout;

/**
 * Children of unequal widths laid out left to right in lines (FlowLayout).
 */
public class UnfixedRuleLayout extends FlowLayout {

	public UnfixedRuleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
