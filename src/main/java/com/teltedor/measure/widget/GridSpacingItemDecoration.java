package com.teltedor.measure.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives equal gaps between the columns of a grid RecyclerView. With includeEdge, the outer edges
 * get a full gap as well.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view); // item position
        // Position is assumed to run in row-major order, one span per item.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Example with spanCount 3, spacing 30: columns 0, 1, 2 get left/right of 30/10,
            // 20/20, 10/30. Each neighbouring right+left pair sums to 30. Integer division may
            // drop a pixel when spacing is not a multiple of spanCount.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Example with spanCount 3, spacing 30: left/right of 0/20, 10/10, 20/0. The outer
            // edges get nothing, and the gaps between columns are still 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // Only rows after the first get a top gap.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }


    }
}
