/*
 * Shows each GridObject's name as a tag whose background and text color mark whether it is
 * selected.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.GridObject;
import com.jalnolio.common.view.NiftyListAdapter;

public class HomeTownAdapter extends NiftyListAdapter<GridObject> {
    public HomeTownAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.tag_province_textview, null);
            // The inflated layout's root is itself the TextView, so the holder keeps the row view
            // directly.
            holder.tvProvince = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GridObject obj = getList().get(position);
        //根据状态设置显示内容
        if (obj.state == 1) {
            // Reached only when state is exactly 1, giving the checked background and white text;
            // any other value takes the normal style. Both branches set both background and color,
            // so a recycled row never keeps the other style.
            holder.tvProvince.setBackgroundResource(R.drawable.tag_province_checked_bg);
            holder.tvProvince.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            holder.tvProvince.setBackgroundResource(R.drawable.tag_province_nomal_bg);
            holder.tvProvince.setTextColor(getContext().getResources().getColor(R.color.tag_text_color));
        }
        holder.tvProvince.setText(obj.name);
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvProvince;
    }
}
