/*
 * Lists a chief's evaluations using two row types: an Evaluate row and a filler row for null
 * entries. An evaluation row shows the avatar, a name/score/label line built from HTML string
 * resources, the date, optional text, an image grid that opens ImageActivity on tap, and a nested
 * list of follow-up comments through ExtendsCommentAdapter. addFiller stores a height and appends
 * one null entry, and getItemViewType tells the types apart by checking for null.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.Evaluate;
import com.jalnolio.c.entity.Filler;
import com.jalnolio.c.view.activity.ImageActivity;
import com.jalnolio.c.view.adapter.ImageViewAdapter;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.common.view.GridViewForScrollView;
import com.jalnolio.common.view.ListViewForScrollView;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;

import java.util.ArrayList;

public class CommentOfForemanDetailAdapter extends NiftyListAdapter<Evaluate> {

    public CommentOfForemanDetailAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 0 rows are recycled through ViewHolder. Filler rows are inflated fresh on every
        // call and ignore convertView.
        if (getItemViewType(position) == 0) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.item_comment_foreman_detail, null);
                holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
                holder.tvNameScoreLevel = (TextView) convertView.findViewById(R.id.tvNameScoreLevel);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvMainComment = (TextView) convertView.findViewById(R.id.tvMainComment);
                holder.gvImages = (GridViewForScrollView) convertView.findViewById(R.id.gvImages);
                holder.lvExtendsComment = (ListViewForScrollView) convertView.findViewById(R.id.lvExtendsComment);
                holder.lvExtendsComment.setItemsCanFocus(false);
                holder.lvExtendsComment.setClickable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Evaluate evaluate = getItem(position);
            ImageLoader.load(evaluate.pic_url, holder.ivAvatar);
            StringBuffer sb = new StringBuffer();

            // Names longer than 11 characters are cut to their first 11 plus "...". For example, a
            // 14-character name shows 11 characters and "...". Empty names and names of 11
            // characters or fewer are appended whole.
            if (!TextUtils.isEmpty(evaluate.name) && evaluate.name.length() > 11) {
                sb.append(evaluate.name.substring(0, 11)).append("...");
            } else {
                sb.append(evaluate.name);
            }

            Spanned spanScore;
            //当前的分数为0(没有分数),将不显示
            if (TextUtils.isEmpty(evaluate.avg_score) || "0.0".equals(evaluate.avg_score) || "0".equals(evaluate.avg_score)) {
                spanScore = Html.fromHtml(getContext().getString(R.string.fd_name_score_level_0, sb.toString(), evaluate.label));
            } else {
                spanScore = Html.fromHtml(getContext().getString(R.string.fd_name_score_level, sb.toString(), evaluate.avg_score, evaluate.label));
            }
            holder.tvNameScoreLevel.setText(spanScore);
            holder.tvDate.setText(evaluate.time);
            if (TextUtils.isEmpty(evaluate.content)) {
                holder.tvMainComment.setVisibility(View.GONE);
            } else {
                holder.tvMainComment.setVisibility(View.VISIBLE);
                holder.tvMainComment.setText(evaluate.content);
            }

            // images must be non-null here; an empty list hides the grid.
            int images = evaluate.images.size();
            if (images == 0) {
                holder.gvImages.setVisibility(View.GONE);
            } else {
                holder.gvImages.setVisibility(View.VISIBLE);
                // A new ImageViewAdapter is built on every bind, so a recycled grid never shows
                // the previous evaluation's pictures.
                ImageViewAdapter adapter = new ImageViewAdapter(getContext());
                holder.gvImages.setAdapter(adapter);
                adapter.setList(evaluate.images);
            }
            holder.gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position is the tapped cell's index in evaluate.images, so the viewer opens
                    // on that picture.
                    ImageActivity.showActivity(getContext(), position, (ArrayList) evaluate.images);
                }
            });

            if (evaluate.add_evaluate == null || evaluate.add_evaluate.size() == 0) {
                holder.lvExtendsComment.setVisibility(View.GONE);
            } else {
                holder.lvExtendsComment.setVisibility(View.VISIBLE);
                // Rows that come back through recycling reuse their nested adapter, and only its
                // list is replaced.
                ExtendsCommentAdapter addAdapter = (ExtendsCommentAdapter) holder.lvExtendsComment.getAdapter();
                if (addAdapter == null) {
                    addAdapter = new ExtendsCommentAdapter(getContext(), evaluate.evaluate_id);
                    holder.lvExtendsComment.setAdapter(addAdapter);
                }
                addAdapter.setList(evaluate.add_evaluate);
            }
        } else {
            convertView = getInflater().inflate(R.layout.item_filler, null);
            TextView tv = (TextView) convertView.findViewById(R.id.tvFiller);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            // With no Filler set, the filler keeps the height from the item_filler layout.
            if (filler != null) {
                params.height = filler.height;
            }
            tv.setLayoutParams(params);
        }
        return convertView;
    }

    private Filler filler;

    public void addFiller(Filler filler) {
        this.filler = filler;
        // Appends the null marker only when the last entry is not already null, so repeated calls
        // still leave exactly one filler. The list must be non-empty, because the index read is
        // getCount() - 1.
        if (getList().get(getCount() - 1) != null) {
            getList().add(null);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the filler marker and gets type 1; every other entry gets type 0.
        Evaluate obj = getItem(position);
        return obj != null ? 0 : 1;
    }

    private static class ViewHolder {
        CircleImageView ivAvatar;
        TextView tvNameScoreLevel, tvDate, tvMainComment;
        GridViewForScrollView gvImages;
        ListViewForScrollView lvExtendsComment;
    }
}
