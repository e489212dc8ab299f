/*
 * Builds one child view per adapter item and wraps the children into lines. fill rebuilds the
 * children, first from setAdapter and then whenever the registered observer reports a data change.
 * onMeasure and onLayout walk the children with the same wrap rule. Measuring sets the height and
 * mIsSecond. Layout places every child and hides those past the first line while retracted.
 * setAdapter needs a non-null adapter, since it registers the observer on it straight away.
 */
package com.jalnolio.c.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Tags from an adapter, laid out left to right in lines. Retracted, it shows the first line only;
 * ismIsSecond tells whether the tags run past it. After each layout message 110 goes to the
 * handler, so the host can show or hide its arrow.
 */
public class TagCloudLayout extends ViewGroup {

	public interface TagItemClickListener {
		void itemClick(int position);
	}

	private BaseAdapter mAdapter;
	private TagItemClickListener mListener;
	private Handler mHandler;
	private boolean mRetract = true;
	private boolean mIsSecond;
	private final int mSpace;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public TagCloudLayout(Context context) {
		this(context, null);
	}

	public TagCloudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gap between tags and between lines is 8 dp in pixels. At density 2 that is 16 px.
		mSpace = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setAdapter(BaseAdapter adapter) {
		// The old adapter is unregistered so its changes no longer rebuild this layout.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fill();
	}

	public void setItemClickListener(TagItemClickListener listener) {
		mListener = listener;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public boolean isRetract() {
		return mRetract;
	}

	public void setRetract(boolean retract) {
		mRetract = retract;
		requestLayout();
	}

	public boolean ismIsSecond() {
		return mIsSecond;
	}

	private void fill() {
		// Every change recreates all tag views from scratch. No view is reused, because each
		// getView call receives null.
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View child = mAdapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.itemClick(position);
					}
				}
			});
			addView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// lines starts at 0 only when there are no children, and mIsSecond is then false.
		int x = 0, y = 0, lineHeight = 0, lines = getChildCount() > 0 ? 1 : 0, shownHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			// The x > 0 test lets a tag wider than the row sit alone on its line instead of
			// wrapping before it. With width 300 and tags of 120 each, x goes 0 → 136 → 272, and
			// the third tag wraps because 272 + 120 > 300.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + mSpace;
				lineHeight = 0;
				lines++;
			}
			x += child.getMeasuredWidth() + mSpace;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			if (!mRetract || lines == 1) {
				shownHeight = y + lineHeight;
			}
		}
		mIsSecond = lines > 1;
		setMeasuredDimension(width, shownHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		// This wrap rule must stay the same as in onMeasure, or the hidden tags would differ from
		// the measured height.
		int x = 0, y = 0, lineHeight = 0, lines = 1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight + mSpace;
				lineHeight = 0;
				lines++;
			}
			boolean shown = !mRetract || lines == 1;
			// INVISIBLE keeps the later tags laid out but not drawn.
			child.setVisibility(shown ? VISIBLE : INVISIBLE);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mSpace;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		if (mHandler != null) {
			// This message is sent after every layout pass, not only when mIsSecond changes.
			mHandler.sendEmptyMessage(110);
		}
	}
}
