/*
 * Generic base for list adapters that keeps the rows in one ArrayList and calls
 * notifyDataSetChanged after every change. Subclasses supply getView, using the activity and
 * inflater held here. Position-based methods index straight into the list, and item ids are simply
 * the positions.
 */
package com.jalnolio.common.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the rows and the context; subclasses bind the views.
 */
public abstract class NiftyListAdapter<T> extends BaseAdapter {

    protected Activity context;
    private LayoutInflater inflater;
    /**
     * Never null: it starts empty and setList swaps in an empty list for null.
     */
    private ArrayList<T> list = new ArrayList<T>();

    public NiftyListAdapter(Activity context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Activity getContext() {
        return context;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public ArrayList<T> getList() {
        return list;
    }

    /**
     * Replaces the rows; a null list empties the adapter.
     */
    public void setList(List<T> items) {
        // An ArrayList argument is kept as is, not copied, so later changes the caller makes to it
        // show up in the adapter. Any other list type is copied.
        if (items instanceof ArrayList) {
            list = (ArrayList<T>) items;
        } else {
            list = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the next page's rows.
     */
    public void addUponItems(List<T> items) {
        // Items must not be null; addAll throws on a null collection.
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void add(int position, T item) {
        // Position must be between 0 and the current size, or ArrayList throws
        // IndexOutOfBoundsException.
        list.add(position, item);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }
}
