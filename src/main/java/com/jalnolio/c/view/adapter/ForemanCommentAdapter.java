/*
 * Binds each comment to a list row whose four text views are kept in a ViewHolder on the view's
 * tag.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseComment;
import com.jalnolio.common.view.NiftyListAdapter;

/**
 * Comments on a case: who, when, what, and how many replies.
 */
public class ForemanCommentAdapter extends NiftyListAdapter<CaseComment> {

    public ForemanCommentAdapter(Activity context) {
        super(context);
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvDate;
        TextView tvContent;
        TextView tvReplyCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Fresh rows are inflated and their views looked up once. Recycled rows take the holder
        // back from their tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_case_comment, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvReplyCount = (TextView) convertView.findViewById(R.id.tvReplyCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CaseComment comment = getItem(position);
        holder.tvName.setText(comment.username);
        holder.tvDate.setText(comment.time);
        holder.tvContent.setText(comment.content);
        // The count is followed by the Chinese word for "replies", so 3 shows as "3条回复".
        holder.tvReplyCount.setText(comment.reply_count + "条回复");
        return convertView;
    }
}
