/*
 * Draws the given letters as equal-height rows down the view and maps a touch's y position to a
 * row. The listener is called only when the touched row changes. last holds the reported row
 * during a gesture and resets when the gesture ends.
 */
package com.jalnolio.c.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A-Z side bar; touching a letter reports it to the listener.
 */
public class WordIndexer extends View {

	public interface OnTouchLetterChangedListener {
		void onTouchLetterChanged(String letter);
	}

	private String[] words = new String[0];
	private OnTouchLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int last = -1;

	public WordIndexer(Context context) {
		this(context, null);
	}

	public WordIndexer(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setWord(String[] words) {
		this.words = words == null ? new String[0] : words;
		invalidate();
	}

	public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (words.length == 0) {
			return;
		}
		// Each letter gets an equal slice of the height. Adding a third of the text size to the
		// slice centre moves the baseline so the glyph sits roughly centred.
		float h = getHeight() / (float) words.length;
		for (int i = 0; i < words.length; i++) {
			canvas.drawText(words[i], getWidth() / 2f, h * i + h / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (words.length == 0 || getHeight() == 0) {
			return false;
		}
		// For a height of 260, 26 letters and y = 55, the index is 55 / 260 × 26 = 5.5, truncated
		// to 5.
		int index = (int) (event.getY() / getHeight() * words.length);
		// Clamping keeps drags above or below the view on the first or last letter.
		index = Math.max(0, Math.min(words.length - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Resetting last lets the same letter be reported again on the next touch.
			last = -1;
		} else if (index != last) {
			last = index;
			if (listener != null) {
				listener.onTouchLetterChanged(words[index]);
			}
		}
		return true;
	}
}
