/*
 * Shows the follow-up comments under one evaluation, each with its add time and text. Tapping any
 * row opens EvaluateDetailActivity for the evaluation id given to the constructor, so every row
 * links to the same detail screen.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.AddEvaluate;
import com.jalnolio.c.view.foreman.activity.EvaluateDetailActivity;
import com.jalnolio.common.view.NiftyListAdapter;

public class ExtendsCommentAdapter extends NiftyListAdapter<AddEvaluate> {

    /**
     * Shared by every row's click handler. It is fixed at construction, and setList does not
     * change it.
     */
    private String evaluateId;

    public ExtendsCommentAdapter(Activity context, String evaluate_id) {
        super(context);
        this.evaluateId = evaluate_id;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_comment_extends, null);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvExtendsContent = (TextView) convertView.findViewById(R.id.tvExtendsContent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AddEvaluate addEvaluate = getItem(position);
        holder.tvDate.setText(addEvaluate.add_time);
        holder.tvExtendsContent.setText(addEvaluate.content);
        // The listener is set again on every bind, and each one captures only evaluateId, not the
        // row's item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluateDetailActivity.start(getContext(), evaluateId);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tvDate, tvExtendsContent;
    }
}
