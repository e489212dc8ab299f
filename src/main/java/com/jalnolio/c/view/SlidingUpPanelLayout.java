/*
 * Lays out a content view and a sliding panel; state changes are set directly and not animated.
 * Each state maps to a fixed panel top in onLayout. setPanelState stores the new state, requests a
 * new layout and tells each listener the matching offset and the state change.
 */
package com.jalnolio.c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content, and a panel over its lower part. The panel shows a strip
 * (COLLAPSED), rises to the anchor point (ANCHORED), fills the layout (EXPANDED) or is gone
 * (HIDDEN).
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public enum PanelState {
		/**
		 * setPanelState ignores DRAGGING, so this class never enters that state by itself.
		 */
		EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
	}

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
	}

	public static class SimplePanelSlideListener implements PanelSlideListener {
		@Override
		public void onPanelSlide(View panel, float slideOffset) {
		}

		@Override
		public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
		}
	}

	private final List<PanelSlideListener> listeners = new ArrayList<>();
	private PanelState state = PanelState.COLLAPSED;
	/**
	 * With the default 1, ANCHORED puts the panel at the top, the same place as EXPANDED.
	 */
	private float anchorPoint = 1f;
	private final int collapsedHeight;
	private ScrollableViewHelper scrollableViewHelper;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The collapsed strip is 68dp, converted to pixels, for example 136 px at density 2.
		collapsedHeight = (int) (68 * getResources().getDisplayMetrics().density);
	}

	public void setAnchorPoint(float anchorPoint) {
		this.anchorPoint = anchorPoint;
		requestLayout();
	}

	public PanelState getPanelState() {
		return state;
	}

	public void setPanelState(PanelState newState) {
		// Null, DRAGGING or an unchanged state is ignored, so listeners hear only real changes.
		if (newState == null || newState == PanelState.DRAGGING || newState == state) {
			return;
		}
		PanelState previous = state;
		state = newState;
		requestLayout();
		View panel = getChildCount() > 1 ? getChildAt(1) : null;
		// The listeners are copied so that one can add another during the callback. Each gets
		// onPanelSlide first, then onPanelStateChanged; the panel is null when there is no second
		// child.
		for (PanelSlideListener listener : new ArrayList<>(listeners)) {
			listener.onPanelSlide(panel, slideOffset());
			listener.onPanelStateChanged(panel, previous, newState);
		}
	}

	public void addPanelSlideListener(PanelSlideListener listener) {
		listeners.add(listener);
	}

	public void setScrollableViewHelper(ScrollableViewHelper helper) {
		scrollableViewHelper = helper;
	}

	/** 0 when collapsed, 1 when expanded, the anchor point when anchored, below 0 when hidden. */
	private float slideOffset() {
		switch (state) {
			case EXPANDED:
				return 1f;
			case ANCHORED:
				return anchorPoint;
			case HIDDEN:
				return -1f;
			default:
				return 0f;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is measured to the full size of the layout, so the panel is as tall as
			// the layout even when collapsed.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (getChildCount() > 0) {
			getChildAt(0).layout(0, 0, width, height);
		}
		if (getChildCount() > 1) {
			int top;
			switch (state) {
				case EXPANDED:
					top = 0;
					break;
				case ANCHORED:
					// For example, height 1000 and anchor 0.3 give a top of 700. COLLAPSED gives
					// 1000 - 136 = 864 at density 2, and HIDDEN puts the panel just below the
					// bottom.
					top = (int) (height * (1 - anchorPoint));
					break;
				case HIDDEN:
					top = height;
					break;
				default:
					top = height - collapsedHeight;
			}
			getChildAt(1).layout(0, top, width, top + height);
		}
	}
}
