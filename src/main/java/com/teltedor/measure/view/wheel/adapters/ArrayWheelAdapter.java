/*
 * Wraps an array for WheelView, giving its length and each element's text. The Context is only
 * stored and returned.
 */
package com.teltedor.measure.view.wheel.adapters;

import android.content.Context;

/**
 * The items of a WheelView, from an array; each shows as its toString().
 */
public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /**
     * An out-of-range index or a null element gives an empty text instead of throwing.
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return "";
        }
        return items[index].toString();
    }

    public Context getContext() {
        return context;
    }
}
