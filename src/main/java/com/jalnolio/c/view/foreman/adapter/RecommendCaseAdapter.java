/*
 * Binds a list of case entries to rows, and can add one blank filler row at the end. Each non-null
 * entry is drawn with the case layout through a recycled ViewHolder. The row shows a cover image,
 * the site, a capped comment count, the title, a line joining area, house type and style, and an
 * optional HTML cost line. A null entry in the list marks the filler: getItemViewType maps
 * non-null to type 0 and null to type 1. addFiller stores the Filler whose height sizes that row,
 * then appends the null entry.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.CaseInfo;
import com.jalnolio.c.entity.Filler;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;

public class RecommendCaseAdapter extends NiftyListAdapter<CaseInfo> {

    /**
     * Filler last passed to addFiller; its height is applied to the filler row, and while it is
     * null the layout's own height is kept.
     */
    private Filler filler;

    public RecommendCaseAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 0 is a real case; the other type is the null filler entry.
        if (getItemViewType(position) == 0) {
            ViewHolder holder;
            // Views are looked up once per inflated row and kept in the tag, so a recycled row
            // reuses its holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.item_recommend_case, null);
                holder.flImage = (FrameLayout) convertView.findViewById(R.id.flImage);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.tvCommunityName = (TextView) convertView.findViewById(R.id.tvCommunityName);
                holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tvCommentCount);
                holder.tvStyleDescription = (TextView) convertView.findViewById(R.id.tvStyleDescription);
                holder.tvAreaHxStyle = (TextView) convertView.findViewById(R.id.tvAreaHxStyle);
                holder.tvMaterialCost = (TextView) convertView.findViewById(R.id.tvMaterialCost);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CaseInfo c = getItem(position);
            Log.e("DDAI", "ImageLoader.load = " + c.pic_url);
            ImageLoader.load(c.pic_url).loading(R.drawable.bg_default_image).in(holder.imageView);
            holder.tvCommunityName.setText(c.site);
            // evaluate_count must parse as an integer here. Zero or less hides the badge, 1 to 99
            // shows the raw string, and a count of 150 shows "99+".
            int count = Integer.valueOf(c.evaluate_count);
            if (count <= 0) {
                holder.tvCommentCount.setVisibility(View.GONE);
            } else {
                if (count > 99) {
                    holder.tvCommentCount.setText("99+");
                    holder.tvCommentCount.setVisibility(View.VISIBLE);
                } else {
                    holder.tvCommentCount.setText(c.evaluate_count);
                    holder.tvCommentCount.setVisibility(View.VISIBLE);
                }
            }
            holder.tvStyleDescription.setText(c.title);
            holder.tvAreaHxStyle.setText(c.area + " " + c.house_type + " " + c.style);
            // The cost line is hidden for an empty or "0" price; otherwise the price is put into
            // the fd_offer_cost string and parsed as HTML so markup in that resource is rendered.
            if (TextUtils.isEmpty(c.price) || "0".equals(c.price)) {
                holder.tvMaterialCost.setVisibility(View.GONE);
            } else {
                holder.tvMaterialCost.setVisibility(View.VISIBLE);
                Spanned spanned = Html.fromHtml(getContext().getString(R.string.fd_offer_cost, c.price));
                holder.tvMaterialCost.setText(spanned);
            }
        } else {
            // The filler row is inflated fresh each time. The cast needs tvFiller's parent in
            // item_filler to be a LinearLayout, and a filler height of 120 makes the text view 120
            // high.
            convertView = getInflater().inflate(R.layout.item_filler, null);
            TextView tv = (TextView) convertView.findViewById(R.id.tvFiller);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv.getLayoutParams();

            if (filler != null) {
                params.height = filler.height;
            }

            tv.setLayoutParams(params);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Stores the filler and appends a null entry only when the last entry is not already null, so
     * repeated calls keep a single filler row. The entry at getCount() - 1 is read first, so the
     * count must be at least one.
     */
    public void addFiller(Filler filler) {
        this.filler = filler;
        if (getList().get(getCount() - 1) != null) {
            getList().add(null);
        }
        // Redraws so that the new filler row, or a changed height, appears.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        CaseInfo obj = getItem(position);
        return obj != null ? 0 : 1;
    }

    private static class ViewHolder {
        FrameLayout flImage;
        ImageView imageView;
        TextView tvCommunityName;
        TextView tvCommentCount;
        TextView tvStyleDescription;
        TextView tvAreaHxStyle;
        TextView tvMaterialCost;
    }
}
