/*
 * Shows picture URLs in a grid of image cells. When showBig is set, tapping a cell opens
 * ShowReportActivity at that picture over the whole list.
 */
package com.jalnolio.c.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.c.view.activity.ShowReportActivity;
import com.talmevan.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of a site dynamic or a consulting record; with showBig a tap opens the pictures
 * full screen.
 */
public class SiteImgAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> urls;
    private final boolean showBig;

    public SiteImgAdapter(Context context, List<String> urls, boolean showBig) {
        this.context = context;
        // The adapter keeps its own copy of the URLs, and a null list becomes empty. Later changes
        // to the caller's list therefore do not alter the grid.
        this.urls = urls == null ? new ArrayList<String>() : new ArrayList<>(urls);
        this.showBig = showBig;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        ImageLoader2.load(getItem(position), imageView);
        // showBig is fixed for the adapter, so every cell gets a listener or none does. A recycled
        // cell never keeps a listener it should not have.
        if (showBig) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped position is passed together with the whole URL list, so the
                    // full-screen view can page through all pictures.
                    ShowReportActivity.start(context, position, urls, "");
                }
            });
        }
        return convertView;
    }
}
