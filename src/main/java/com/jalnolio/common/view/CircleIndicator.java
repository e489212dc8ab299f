/*
 * A view that draws a row of dots through the shared static drawDots, which CirclePageIndicatorV2
 * also uses. setCount and setCurrent store the state and call invalidate to trigger a redraw.
 */
package com.jalnolio.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the current page's dot filled.
 */
public class CircleIndicator extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0xFFFF6A3C);
        empty.setColor(0xFFCCCCCC);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawDots(canvas, this, count, current, fill, empty);
    }

    /**
     * Draws count dots centred in the view, the one at current filled.
     */
    static void drawDots(Canvas canvas, View view, int count, int current, Paint fill, Paint empty) {
        // A count of zero or less draws nothing. A current outside 0 to count-1 draws every dot
        // empty.
        if (count <= 0) {
            return;
        }
        float radius = 3 * view.getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        // Dots are spaced four radii apart and the row is centred. At density 2 the radius is 6
        // and the gap 24, so three dots in a 200 px view start at (200 - 48) / 2 = 76 and sit at
        // 76, 100 and 124.
        float start = (view.getWidth() - gap * (count - 1)) / 2f;
        float cy = view.getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * gap, cy, radius, i == current ? fill : empty);
        }
    }
}
