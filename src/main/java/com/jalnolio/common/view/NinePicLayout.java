/*
 * Arranges its children in a three-column grid of equal square cells with a 4dp gap between cells.
 * onMeasure and onLayout both derive the cell size from the width with cellSize. Only the first
 * nine children are given cells; any extra children are measured but laid out with zero size.
 */
package com.jalnolio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays up to nine pictures out in a grid of three square columns.
 */
public class NinePicLayout extends ViewGroup {

    private static final int COLUMNS = 3;
    private final int gap;

    public NinePicLayout(Context context) {
        this(context, null);
    }

    public NinePicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    private int cellSize(int width) {
        // Example: width 300, no padding, density 2 so the gap is 8. Then (300 - 16) / 3 = 94 px
        // per cell, with integer division dropping any remainder.
        return (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Clamps to 0 so a width too small for the padding and gaps can't produce a negative exact
        // size.
        int cell = Math.max(cellSize(width), 0);
        // Only children that get a cell count toward the rows, so a tenth child adds no height.
        int count = Math.min(getChildCount(), COLUMNS * COLUMNS);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // Ceiling division: 4 children give 2 rows, 9 give 3, and 0 give 0.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        // Example: with 2 rows of 94 px and an 8 px gap the height is 196. With no children only
        // the padding remains.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        // The incoming width is used whatever the spec mode, so this view takes the width it is
        // offered.
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the actual laid-out width, which matches the measured width when the parent keeps
        // it.
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children past the ninth are collapsed to zero size, so they draw nothing.
            if (i >= COLUMNS * COLUMNS) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Example: child 4 with 94 px cells and an 8 px gap sits in column 1, row 1. That puts
            // it at left 102 and top 102, plus padding.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
