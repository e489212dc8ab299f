/*
 * RecyclerView adapter that shows each authentication label as an image and a title, with the
 * title colour chosen by the label's is_show flag; setData replaces the list and redraws
 * everything.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.AuthenticationLabel;
import com.talmevan.ImageLoader;

import java.util.List;

public class AuthenticationLabelAdapter extends RecyclerView.Adapter<AuthenticationLabelAdapter.ViewHolder> {
    Activity context;
    List<AuthenticationLabel> labels;

    public AuthenticationLabelAdapter(Activity context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_authentication_label, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItemCount is already 0 without data, so this guard only keeps get(position) from
        // running on an empty or null list.
        if (labels == null || labels.size() == 0)
            return;
        AuthenticationLabel label = labels.get(position);
        // is_show equal to 1 uses lib_color_2; any other value, such as 0, uses lib_color_3.
        if (label.is_show == 1) {
            holder.labelNameTv.setTextColor(context.getResources().getColor(R.color.lib_color_2));
        } else {
            holder.labelNameTv.setTextColor(context.getResources().getColor(R.color.lib_color_3));
        }
        holder.labelNameTv.setText(label.title);
        // bg_default_image stays in place while the label picture loads.
        ImageLoader.load(label.pic_url).loading(R.drawable.bg_default_image).in(holder.labelImg);
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.size();
    }

    public void setData(List<AuthenticationLabel> authentication_label) {
        // A null argument keeps the previous list but still triggers a redraw.
        if (authentication_label != null)
            this.labels = authentication_label;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView labelImg;
        TextView labelNameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            labelImg = (ImageView) itemView.findViewById(R.id.foreman_detail_label_img);
            labelNameTv = (TextView) itemView.findViewById(R.id.foreman_detail_label_name_tx);
        }
    }
}
