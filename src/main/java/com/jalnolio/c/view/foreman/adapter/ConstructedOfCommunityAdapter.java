/*
 * Shows each Decorating as one line of HTML-formatted text, built from its distance and site, in a
 * TextView that is recycled through a holder.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.Decorating;
import com.jalnolio.common.view.NiftyListAdapter;

/**
 * Description:
 * 小区施工现状的Adapter
 */
public class ConstructedOfCommunityAdapter extends NiftyListAdapter<Decorating> {
    public ConstructedOfCommunityAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_constructed_community, null);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvCommunityInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Decorating obj = getItem(position);
        // distance and site fill the first and second format arguments of
        // fd_construct_community_content. Html.fromHtml then applies any markup in that resource.
        Spanned spanned = Html.fromHtml(getContext().getString(R.string.fd_construct_community_content,obj.distance,obj.site));
        holder.tvInfo.setText(spanned);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvInfo;
    }
}
