/*
 * An indicator that follows a ViewPager by itself. setViewPager stores the real page count,
 * registers as a page change listener and syncs to the current item at once. Each selected
 * position is reduced modulo that count, and drawing reuses CircleIndicator.drawDots with white
 * empty dots.
 */
package com.jalnolio.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dots for a looping ViewPager: the pager's position modulo the real page count picks the dot.
 */
public class CirclePageIndicatorV2 extends View implements ViewPager.OnPageChangeListener {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public CirclePageIndicatorV2(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0xFFFF6A3C);
        empty.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager pager, int count) {
        this.count = count;
        pager.addOnPageChangeListener(this);
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // With count 4, position 1001 selects dot 1. A count of 0 would divide by zero, so in that
        // case the dot is pinned to 0.
        current = count > 0 ? position % count : 0;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** A row of dots high, not all the height offered (the banner's pager above it got none). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width takes whatever the spec offers. The height asks for 16 dp, which resolveSize
        // caps at an AT_MOST limit or replaces with an EXACTLY size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (16 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CircleIndicator.drawDots(canvas, this, count, current, fill, empty);
    }
}
