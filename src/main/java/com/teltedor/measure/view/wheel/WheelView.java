/*
 * Draws the adapter's item texts in fixed-height rows centred on currentItem and turns vertical
 * drags into whole-item changes. setCurrentItem is the single place that clamps the index, stores
 * it and notifies listeners, and touch handling goes through it too. The height is measured as
 * visibleItems rows. There is no fling or animation: the wheel jumps one row each time the drag
 * covers a row height.
 */
package com.teltedor.measure.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltedor.measure.view.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: the current item in the middle, visibleItems rows shown; dragging
 * turns it item by item and tells the changing listeners.
 */
public class WheelView extends View {

    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    /**
     * Index into the adapter. setViewAdapter resets it to 0 without telling the listeners.
     */
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 36dp row in pixels, for example 108 px at density 3; the text size is 45% of it.
     */
    private final float rowHeight;
    private float lastY;
    /**
     * Drag distance not yet turned into item steps, kept between move events.
     */
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = 36 * context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(rowHeight * 0.45f);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * With no adapter or no items, the call is ignored. Example with 10 items: 15 becomes 9 and -2
     * becomes 0. Listeners fire only when the clamped index differs from the current one.
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterating a copy lets a listener add listeners without a
            // ConcurrentModificationException.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps an exact height or a smaller at-most height from the parent. For
        // example, 5 rows of 108 px ask for 540 px.
        int height = resolveSize((int) (rowHeight * visibleItems), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        float centerY = getHeight() / 2f;
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            // Row i sits (i - currentItem) row heights from the centre. Rows whose centre falls
            // outside the view are skipped.
            float y = centerY + (i - currentItem) * rowHeight;
            if (y < 0 || y > getHeight()) {
                continue;
            }
            paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
            // Subtracting half of descent plus ascent centres the text on y, since ascent is
            // negative.
            canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                // The cast truncates toward zero, so the drag must cover a full row in either
                // direction before the item changes. Dragging down moves to lower indexes: a 250
                // px drag with 108 px rows gives 2 steps, currentItem drops by 2, and 34 px stay
                // in dragged.
                int steps = (int) (dragged / rowHeight);
                if (steps != 0) {
                    dragged -= steps * rowHeight;
                    setCurrentItem(currentItem - steps);
                }
                return true;
            // Up and cancel fall to the View default; the leftover drag is reset at the next down.
            default:
                return super.onTouchEvent(event);
        }
    }
}
