/*
 * Binds construction log entries to list rows showing date, worker, voice length, stage,
 * description, publish time and a grid of remote pictures. getView reuses rows through a holder
 * kept in the view tag, then resets every field for the bound entry. Tapping a picture opens an
 * enlarged view of the entry at that picture's index.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.ConstructionDetail;
import com.jalnolio.c.view.activity.ConstructionEnlargeDetailActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.common.view.NinePicLayout;
import com.talmevan.ImageLoader2;

public class ConstructionDetailAdapter extends NiftyListAdapter<ConstructionDetail> {

    public ConstructionDetailAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the holder, which recycled rows
        // reuse.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_decoration_state, null);
            holder = new ViewHolder();
            holder.tvMonth = (TextView) convertView.findViewById(R.id.tv_month);
            holder.tvWorker = (TextView) convertView.findViewById(R.id.tvWorker);
            holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvVoice = (TextView) convertView.findViewById(R.id.tvVoice);
            holder.nicePic = (NinePicLayout) convertView.findViewById(R.id.nicePic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ConstructionDetail info = getList().get(position);
        // dateB is dereferenced here, so it must be non-null. When it equals the literal "今天", the
        // month view is hidden and dateB is shown as is; otherwise dateS fills the month view and
        // dateB gets the "日" suffix, so a dateB of 15 shows as "15日".
        if (info.dateB.equals("今天")) {
            holder.tvMonth.setVisibility(View.GONE);
            holder.tvDay.setText(info.dateB);
        } else {
            holder.tvMonth.setVisibility(View.VISIBLE);
            holder.tvMonth.setText(info.dateS);
            holder.tvDay.setText(info.dateB + "日");
        }

        // A missing worker shows an empty name instead of keeping the name from the row's previous
        // use.
        holder.tvWorker.setText(info.worker == null ? "" : info.worker.name);
        if (TextUtils.isEmpty(info.audioURL)) {
            holder.tvVoice.setVisibility(View.GONE);
        } else {
            holder.tvVoice.setVisibility(View.VISIBLE);
            // The length is followed by a double quote mark, so 12 shows as 12".
            holder.tvVoice.setText(info.audioLength + "\"");
        }

        if (!TextUtils.isEmpty(info.progress)) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("施工阶段：" + info.progress);
        } else {
            holder.tvStatus.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(info.description)) {
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(info.description);
        } else {
            holder.tvContent.setVisibility(View.GONE);
        }

        holder.tvTime.setText(info.publishTime);

        // Cleared on every bind because a recycled row still holds the previous entry's pictures.
        holder.nicePic.removeAllViews();
        if (info.pictures != null && info.pictures.size() > 0) {
             for (int i = 0; i < info.pictures.size(); i++) {
                 // Copied into a final local so each click listener keeps its own index and opens
                 // the enlarged view at the tapped picture.
                 final int posi = i;
                 String url = info.pictures.get(i);
                 ImageView iv = new ImageView(getContext());
                 iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                 ImageLoader2.loadRemote(url, iv);
                 iv.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         ConstructionEnlargeDetailActivity.showActivity(getContext(), info, posi);
                     }
                 });
                 holder.nicePic.addView(iv);
             }
        }

        return convertView;
    }

    static class ViewHolder {

        TextView tvMonth;
        TextView tvDay;
        TextView tvStatus;
        TextView tvContent;
        TextView tvTime;
        TextView tvVoice;
        TextView tvWorker;
        NinePicLayout nicePic;
    }

}
