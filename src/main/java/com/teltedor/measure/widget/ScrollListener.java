/*
 * Callback for a view's scroll change, reported as two float amounts.
 */
package com.teltedor.measure.widget;

import android.view.View;

public interface ScrollListener {
    void onScrollChanged(View view, float dx, float dy);
}
