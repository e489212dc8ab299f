/*
 * Builds five clickable star images in code and keeps the selected count in countSelected. A star
 * tap and setCountSelected both go through showStars, which lights the first countSelected stars.
 * Only a tap calls the listener, not setting the count from code.
 */
package com.jalnolio.c.view.decoration.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnolio.c.R;

/**
 * A row of five stars; tapping the n-th star selects the first n and tells the listener. The
 * layout may preselect some with countSelected.
 */
public class XLHRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onChange(int countSelected);
    }

    /**
     * The bar always holds this many stars, and setCountSelected clamps to this range.
     */
    private static final int COUNT_NUM = 5;
    private int countSelected;
    private OnRatingChangeListener onRatingChangeListener;

    public XLHRatingBar(Context context) {
        this(context, null);
    }

    public XLHRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Each star is a 24 dp square, with a right margin of a quarter of that. At density 2 that
        // is a 48 px star and a 12 px gap.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < COUNT_NUM; i++) {
            // Each listener keeps its own 1-based count. Tapping the third star selects 3.
            final int count = i + 1;
            ImageView star = new ImageView(context);
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = size / 4;
            star.setLayoutParams(lp);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCountSelected(count);
                    if (onRatingChangeListener != null) {
                        // The listener receives the count after clamping.
                        onRatingChangeListener.onChange(countSelected);
                    }
                }
            });
            addView(star);
        }
        // A bar made in code has no attributes and starts with no stars selected.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XLHRatingBar);
            countSelected = a.getInt(R.styleable.XLHRatingBar_countSelected, 0);
            a.recycle();
        }
        showStars();
    }

    public int getCountSelected() {
        return countSelected;
    }

    public void setCountSelected(int countSelected) {
        // Out-of-range values are clamped, so 7 selects 5 and -1 selects 0.
        this.countSelected = Math.max(0, Math.min(COUNT_NUM, countSelected));
        showStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    /**
     * A star is shown on when its index is below the count. With 3 selected, stars 0 to 2 are on
     * and 3 to 4 are off.
     */
    private void showStars() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < countSelected ? R.drawable.rating_star_on : R.drawable.rating_star_off);
        }
    }
}
