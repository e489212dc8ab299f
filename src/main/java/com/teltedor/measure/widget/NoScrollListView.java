/*
 * ListView that measures itself with an AT_MOST height spec of a very large size, so it takes the
 * height of all its rows and shows them in full inside a scrolling parent instead of scrolling
 * itself.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context) {
		super(context);
	}


	// 以最大高度测量，使列表完整展开而不滚动
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec
                .makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
	}
}
