package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.Friend;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.TimeUtil;
import com.talmevan.ImageLoader2;

/**
 * Conversation list with one row layout for every Friend; the row's title and icon depend on the
 * Friend's type.
 */
public class ChatListAdapter extends NiftyListAdapter<Friend> {


    public ChatListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_chat_list, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
            holder.textTv = (TextView) convertView.findViewById(R.id.textTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.messageNumberTv = (TextView) convertView.findViewById(R.id.messageNumberTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Friend info = getList().get(position);
        holder.textTv.setText(info.lastMsg);
        // An all-digit lastTime is parsed as a long and formatted by TimeUtil.getTime; any other
        // text is shown as it is.
        holder.timeTv.setText(TextUtils.isDigitsOnly(info.lastTime) ? TimeUtil.getTime(Long.valueOf(info.lastTime)) : info.lastTime);
        if (info.unRead > 0) {
            // Counts above 99 are capped for display, e.g. 150 shows "99+" and 7 shows "7".
            holder.messageNumberTv.setText(info.unRead > 99 ? "99+" : "" + info.unRead);
            holder.messageNumberTv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so row layouts line up whether
            // or not there are unread messages.
            holder.messageNumberTv.setVisibility(View.INVISIBLE);
        }
        // Every branch sets both name and picture, because a recycled row still holds the previous
        // item's values. Only FRIEND rows use the item's own name and headerUrl; the other types
        // use a fixed title and a bundled icon.
        switch (info.type) {
            case FRIEND:
                holder.nameTv.setText(info.name);
                ImageLoader2.loadRemote(info.headerUrl, holder.picIv);
                break;
            case CONSULTING:
                holder.nameTv.setText("客服咨询");
                holder.picIv.setImageResource(R.drawable.kefu_icon);
                break;
            case COMPLAIN:
                holder.nameTv.setText("投诉建议");
                holder.picIv.setImageResource(R.drawable.tousu_icon);
                break;
            case NOTIFY:
                holder.nameTv.setText("提醒服务");
                holder.picIv.setImageResource(R.drawable.tixing_icon);
                break;
        }


        return convertView;
    }

    static class ViewHolder {
        ImageView picIv;
        TextView nameTv;
        TextView textTv;
        TextView timeTv;
        TextView messageNumberTv;
    }

}
