/*
 * Lays children out in rows that wrap when the next child would pass the right padding, and can
 * fill itself with clickable tag labels. setTags2 rebuilds the children; onMeasure then works out
 * each child's position and stores it on the child under a keyed tag. onLayout only reads those
 * stored positions, so a layout always uses the positions from the last measure pass. onMeasure
 * also records the total row count, which moreThen3 reports. When haveMaxLine is set, children
 * past the third row keep no position and are laid out with zero size.
 */
package com.jalnolio.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;

import java.util.List;

/**
 * Lays its children out left to right, wrapping into rows. With a max line set it shows at most
 * three rows. setTags/setTags2 fill it with tag labels; each label's view tag is its position.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Row limit applied when haveMaxLine is set; moreThen3 also compares against it.
     */
    private static final int MAX_LINES = 3;

    private boolean haveMaxLine;
    /**
     * Row count from the last onMeasure, including rows hidden by the limit. Before the first
     * measure it is 0, so moreThen3 is false.
     */
    private int lineCount;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHaveMaxLine(boolean haveMaxLine) {
        this.haveMaxLine = haveMaxLine;
        requestLayout();
    }

    public boolean isHaveMaxLine() {
        return haveMaxLine;
    }

    /**
     * True when the labels need more than three rows.
     */
    public boolean moreThen3() {
        // Only valid after a measure pass, because lineCount is written in onMeasure. Since hidden
        // rows are still counted, this can be true while haveMaxLine is cutting the view down to
        // three rows.
        return lineCount > MAX_LINES;
    }

    public void setTags(List<String> tags, View.OnClickListener listener) {
        setTags2(tags, -1, listener);
    }

    /**
     * Shows one label per tag; the one at selected is shown as chosen.
     */
    public void setTags2(List<String> tags, int selected, View.OnClickListener listener) {
        removeAllViews();
        // 6dp in pixels, used as inner padding (double it horizontally) and as the right and
        // bottom margin that spaces the labels. At density 2 that is 12 px, giving 24 px side
        // padding.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tags.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(tags.get(i));
            // The plain view tag holds the index for click listeners. Placement uses a keyed tag,
            // so the two don't overwrite each other.
            tv.setTag(i);
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            tv.setSelected(i == selected);
            tv.setBackgroundColor(i == selected ? 0xFFFF6A3C : 0xFFEEEEEE);
            tv.setTextColor(i == selected ? 0xFFFFFFFF : 0xFF666666);
            if (listener != null) {
                tv.setOnClickListener(listener);
            }
            // Margin params are required here because onMeasure casts every child's params to
            // MarginLayoutParams.
            MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, pad, pad);
            addView(tv, lp);
        }
    }

    /**
     * Places the children in rows; a child past the shown rows gets an empty place.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit from the parent (for example inside a horizontal scroller), the
        // screen width is used as the wrap width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int lines = 0;
        int shownHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Starts a new row for the first child or when this child would cross maxRight.
            // Example: maxRight 300 and children 120 px wide including margins. The first two end
            // at x = 240; the third would reach 360, so it moves to a new row at the left padding.
            if (lines == 0 || x + w > maxRight) {
                // Only moves y down after a previous row exists, so the first row starts at the
                // top padding.
                if (lines > 0) {
                    y += rowHeight;
                }
                x = getPaddingLeft();
                rowHeight = 0;
                lines++;
            }
            // Without the limit every child is placed. With it, only rows 1 to 3 are.
            boolean shown = !haveMaxLine || lines <= MAX_LINES;
            // Stores the child's top-left corner inside its margins for onLayout. Null marks a
            // child past the row limit.
            child.setTag(R.id.flow_layout_place, shown ? new int[] {x + lp.leftMargin, y + lp.topMargin} : null);
            x += w;
            rowHeight = Math.max(rowHeight, h);
            if (shown) {
                // Height only grows with rows that are shown, so hidden rows add no space below
                // the third row.
                shownHeight = y + rowHeight;
            }
        }
        lineCount = lines;
        // With no visible children shownHeight stays 0, and the height comes out as top plus
        // bottom padding.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(Math.max(shownHeight, getPaddingTop()) + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The place is read before the GONE check. A GONE child is skipped either way, keeping
            // whatever bounds it had.
            int[] place = (int[]) child.getTag(R.id.flow_layout_place);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (place == null) {
                // A child with no stored place is collapsed to a zero-size box at the corner, so
                // it takes no visible space.
                child.layout(0, 0, 0, 0);
            } else {
                child.layout(place[0], place[1], place[0] + child.getMeasuredWidth(), place[1] + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Together with the generateLayoutParams overrides, this makes sure every child ends up with
     * MarginLayoutParams, which measureChildWithMargins and the cast in onMeasure depend on.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
