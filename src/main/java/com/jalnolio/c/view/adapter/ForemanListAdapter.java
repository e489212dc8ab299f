/*
 * Renders foreman summaries as list rows: name, origin, service count and years, case badges,
 * verified mark, a half-step star rating, avatar and at most three impression labels. getView
 * reuses rows through a tagged holder and rebuilds the label strip on each bind. It also sets a
 * click listener that opens the foreman's detail screen when the network is connected and
 * otherwise shows a toast.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.model.ForemanV2;
import com.jalnolio.c.view.foreman.activity.ForemanDetailActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.HttpUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.CacheWorker;

public class ForemanListAdapter extends NiftyListAdapter<ForemanV2> {

    public ForemanListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_foreman_list, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.name);
            holder.tvHometown = (TextView) convertView.findViewById(R.id.tvHometown);
            holder.tvServiceTime = (TextView) convertView.findViewById(R.id.tvServiceTime);
            holder.tvWorkYears = (TextView) convertView.findViewById(R.id.tvWorkYears);
            holder.ivCompleteCase = (ImageView) convertView.findViewById(R.id.ivCompleteCase);
            holder.ivDoingCase = (ImageView) convertView.findViewById(R.id.ivDoingCase);
            holder.ivV = (ImageView) convertView.findViewById(R.id.ivV);
            holder.llImpression = (LinearLayout) convertView.findViewById(R.id.llImpression);
            holder.llForemanItem = (LinearLayout) convertView.findViewById(R.id.llForemanItem);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ForemanV2 foremanDetail = getList().get(position);
        holder.tvName.setText(foremanDetail.name);
        holder.tvHometown.setText(foremanDetail.from);
        // The number sits between two label words; the labels are in #666666 and the number in the
        // darker #333333, and Html.fromHtml turns the font tags into styled spans.
        holder.tvServiceTime.setText(Html.fromHtml("<font color=#666666>" + "服务" + "</font>" + "<font color=#333333>" + foremanDetail.works + "</font>" + "<font color=#666666>" + "次" + "</font>"));
        holder.tvWorkYears.setText(Html.fromHtml("<font color=#666666>" + "从业" + "</font>" + "<font color=#333333>" + foremanDetail.years + "</font>" + "<font color=#666666>" + "年" + "</font>"));
        // Each badge shows for any positive count and hides at zero or below, which also resets
        // recycled rows.
        holder.ivCompleteCase.setVisibility(foremanDetail.caseCount > 0 ? View.VISIBLE : View.GONE);
        holder.ivDoingCase.setVisibility(foremanDetail.isWork > 0 ? View.VISIBLE : View.GONE);
        float ranks;
        // A rating with a fractional part is shown as the half star below its ceiling, so 3.2 and
        // 3.7 both become 3.5, while a whole 4.0 stays 4.0.
        if ((float) Math.ceil(foremanDetail.ranks) > foremanDetail.ranks) {
            ranks = (float) Math.ceil(foremanDetail.ranks) - 0.5f;
        } else {
            ranks = (float) foremanDetail.ranks;
        }
        holder.ratingBar.setRating(ranks);
        holder.ivV.setVisibility(foremanDetail.auth>0?View.VISIBLE:View.GONE);
        // The loader gets the avatar view's current size, which is 0 by 0 before the view has been
        // laid out, plus a default avatar to show while loading.
        ImageLoader2.loadRemote(foremanDetail.icon, holder.ivAvatar, new CacheWorker.Builder(holder.ivAvatar.getWidth(), holder.ivAvatar.getHeight()).setLoadingImage(R.drawable.ic_foreman_list_default_avatar));

        // Old labels are removed first because a recycled row keeps the previous foreman's labels.
        holder.llImpression.removeAllViews();
        int len = 0;
        // len caps the labels at three; a null or empty list leaves it at 0, so no labels are
        // added.
        if (foremanDetail.labels != null && foremanDetail.labels.size() > 0) {
            if (foremanDetail.labels.size() > 3) {
                len = 3;
            } else {
                len = foremanDetail.labels.size();
            }

        }
        for (int i = 0; i < len; i++) {
            View view = getInflater().inflate(R.layout.item_foreman_impression, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Puts a 5 dp right margin between labels, for example 10 px at density 2.
            lp.rightMargin = (int) (5 * getContext().getResources().getDisplayMetrics().density);
            view.setLayoutParams(lp);
            TextView tv = (TextView) view.findViewById(R.id.tvForemanImpression);
            tv.setText(foremanDetail.labels.get(i));
            holder.llImpression.addView(view);
        }

        // A fresh listener on each bind replaces the one from the row's previous use, so a tap
        // always opens the foreman currently bound.
        holder.llForemanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HttpUtil.isNetworkConnected(getContext())) {
                    // The numeric id is turned into a String by concatenation before the detail
                    // screen starts.
                    ForemanDetailActivity.start(getContext(), foremanDetail.id + "", 0);
                } else {
                    ToastUtil.showLongToast(App.getContext(), R.string.network_unavailable_prompt);
                }

            }
        });

        return convertView;
    }


    class ViewHolder {
        TextView tvName;
        TextView tvHometown;
        TextView tvServiceTime;
        TextView tvWorkYears;
        ImageView ivCompleteCase;
        ImageView ivDoingCase;
        ImageView ivV;
        LinearLayout llImpression;
        LinearLayout llForemanItem;
        ImageView ivAvatar;
        RatingBar ratingBar;
    }
}
