/*
 * Draws a list of strings around currentPosition, shifted by a pixel offset. A drag moves the list
 * smoothly, and a whole item is folded into currentPosition each time the offset passes half an
 * item. On release, a fast drag starts a Timer with a ScrollTimerTask, and the overridden
 * invalidate applies the velocity while that timer is set. finishScroll rounds the remaining
 * offset to an item and reports it.
 */
package com.teltedor.measure.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * A vertical list of texts scrolled by dragging, the middle one selected. A fling keeps moving by
 * velocity, slowed on each timer tick by PickerScrollHandler, and then snaps to the nearest item.
 */
public class PickerView extends View {

    private static final float ITEM_HEIGHT_DP = 40f;

    /**
     * Pixels per 16 ms tick, positive downwards. It is set from the last move and applied on each
     * invalidate while a fling timer exists.
     */
    float velocity;
    /**
     * Non-null while a fling runs; a new touch cancels it.
     */
    Timer scrollTimer;

    private final List<String> data = new ArrayList<String>();
    private int currentPosition;
    /** Offset of the list in pixels from the selected item, positive downwards. */
    private float offset;
    private float lastY;
    private float lastMoveY;
    private long lastMoveTime;
    private final float itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PickerScrollHandler handler = new PickerScrollHandler(this);
    private OnSelectListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(itemHeight * 0.45f);
    }

    public void setData(List<String> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // Keeps the selection if it is still in range, otherwise takes the last item; empty data
        // gives 0.
        currentPosition = data.isEmpty() ? 0 : Math.min(currentPosition, data.size() - 1);
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Ends a scroll: snaps to the nearest item and reports it. */
    void finishScroll() {
        // Rounds to the nearest item: with 120 px items, an offset of 70 gives 1 step and moves to
        // the item above, a lower index, while 50 gives none.
        int steps = Math.round(offset / itemHeight);
        moveBy(-steps);
        offset = 0;
        invalidate();
        if (listener != null && !data.isEmpty()) {
            listener.onSelect(currentPosition, data.get(currentPosition));
        }
    }

    private void moveBy(int steps) {
        // On empty data the upper bound is -1, and max then yields 0.
        currentPosition = Math.max(0, Math.min(data.size() - 1, currentPosition + steps));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + (i - currentPosition) * itemHeight + offset;
            // One extra item beyond each edge is still drawn, so items slide in rather than pop
            // in.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // closeness runs from 1 at the centre toward 0 at the edges, so alpha goes from 255
            // down to about 100.
            float closeness = 1f - Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f + 1));
            // The selected item is drawn black only while the offset is under half an item.
            paint.setColor(i == currentPosition && Math.abs(offset) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (100 + 155 * closeness));
            canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollTimer != null) {
                    scrollTimer.cancel();
                    scrollTimer = null;
                }
                lastY = event.getY();
                lastMoveY = lastY;
                lastMoveTime = event.getEventTime();
                velocity = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastY);
                // Calls View's invalidate directly, skipping the velocity step of the override.
                super.invalidate();
                lastY = event.getY();
                long dt = event.getEventTime() - lastMoveTime;
                if (dt > 0) {
                    // Scales pixels per ms to pixels per 16 ms tick: 30 px in 10 ms gives 48.
                    velocity = (event.getY() - lastMoveY) / dt * 16f;
                }
                lastMoveY = event.getY();
                lastMoveTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Below 2 px per tick the release snaps at once. Otherwise the task runs every 16
                // ms, starting now, on the Timer's own thread.
                if (Math.abs(velocity) >= 2f) {
                    scrollTimer = new Timer();
                    scrollTimer.schedule(new ScrollTimerTask(this, handler), 0, 16);
                } else {
                    finishScroll();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollBy(float dy) {
        offset += dy;
        // keep whole items out of the offset, so the selected item follows the finger
        while (offset > itemHeight / 2 && currentPosition > 0) {
            offset -= itemHeight;
            moveBy(-1);
        }
        // At either end these loops stop, so the offset can exceed half an item there.
        // finishScroll later drops the excess, because moveBy clamps.
        while (offset < -itemHeight / 2 && currentPosition < data.size() - 1) {
            offset += itemHeight;
            moveBy(1);
        }
    }

    /** Called on each timer tick by PickerScrollHandler: moves the list by the velocity left. */
    @Override
    public void invalidate() {
        // Outside a fling this is a plain invalidate.
        if (velocity != 0 && scrollTimer != null) {
            scrollBy(velocity);
        }
        super.invalidate();
    }
}
