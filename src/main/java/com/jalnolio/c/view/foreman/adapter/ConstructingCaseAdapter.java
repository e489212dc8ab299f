/*
 * Lists building-site cases with an image, a nearby marker, a comment count capped at "99+", a
 * stage label, the community, house type and area, and a visit button. The button opens
 * OrderVisitActivity and logs an analytics event chosen by the caller's from value. A single null
 * entry appended by addFiller is drawn as a blank filler row whose height comes from the stored
 * Filler, and getItemViewType picks the row type by checking for null.
 */
package com.jalnolio.c.view.foreman.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.BuildingSite;
import com.jalnolio.c.entity.Filler;
import com.jalnolio.c.view.home.activity.OrderVisitActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.umeng.analytics.MobclickAgent;

public class ConstructingCaseAdapter extends NiftyListAdapter<BuildingSite> {
    private Filler filler;
    /**
     * Chooses the analytics event the visit button logs. Only 0 and 1 log an event; any other
     * value logs none.
     */
    private int from = -1;

    public ConstructingCaseAdapter(Activity context, int from) {
        super(context);
        this.from = from;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getInflater().inflate(R.layout.item_constructing_case, null);
                holder.flImage = (FrameLayout) convertView.findViewById(R.id.flImage);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
                holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tvCommentCount);
                holder.tvProcessStatus = (TextView) convertView.findViewById(R.id.tvProcessStatus);
                holder.tvCommunityName = (TextView) convertView.findViewById(R.id.tvCommunityName);
                holder.tvHouseType = (TextView) convertView.findViewById(R.id.tvHuXing);
                holder.tvArea = (TextView) convertView.findViewById(R.id.tvArea);
                holder.btnVisit = (Button) convertView.findViewById(R.id.btnVisit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final BuildingSite buildingSite = getItem(position);
            // Glide is tied to the adapter's context for this load.
            Glide.with(getContext()).load(buildingSite.pic_url).into(holder.imageView);
            if (buildingSite.nearby) {
                holder.tvDistance.setVisibility(View.VISIBLE);
            } else {
                holder.tvDistance.setVisibility(View.GONE);
            }
            // comment_num must be a numeric string, or Integer.valueOf throws. For example, "0"
            // hides the count, "150" shows "99+" and "42" shows "42".
            int count = Integer.valueOf(buildingSite.comment_num);
            if (count == 0) {
                holder.tvCommentCount.setVisibility(View.GONE);
            } else if (count > 99) {
                holder.tvCommentCount.setVisibility(View.VISIBLE);
                holder.tvCommentCount.setText("99+");
            } else {
                holder.tvCommentCount.setVisibility(View.VISIBLE);
                holder.tvCommentCount.setText(buildingSite.comment_num);
            }
            // Visibility is reset and the raw stage text is set first, so a recycled row that was
            // hidden for 501000 shows again. Codes not listed below keep the raw text, and stage
            // must be non-null.
            holder.tvProcessStatus.setVisibility(View.VISIBLE);
            holder.tvProcessStatus.setText(buildingSite.stage);
            if (buildingSite.stage.equals("101000")) {
                holder.tvProcessStatus.setText("签约");
            } else if (buildingSite.stage.equals("102000")) {
                holder.tvProcessStatus.setText("准备");
            } else if (buildingSite.stage.equals("103000")) {
                holder.tvProcessStatus.setText("拆改");
            } else if (buildingSite.stage.equals("104000")) {
                holder.tvProcessStatus.setText("水电");
            } else if (buildingSite.stage.equals("201000")) {
                holder.tvProcessStatus.setText("水电");
            } else if (buildingSite.stage.equals("301000")) {
                holder.tvProcessStatus.setText("瓦木");
            } else if (buildingSite.stage.equals("302000")) {
                holder.tvProcessStatus.setText("油漆");
            } else if (buildingSite.stage.equals("303000")) {
                holder.tvProcessStatus.setText("中期");
            } else if (buildingSite.stage.equals("401000")) {
                holder.tvProcessStatus.setText("竣工");
            } else if (buildingSite.stage.equals("501000")) {
                // Code 501000 hides the stage label instead of setting text.
                holder.tvProcessStatus.setVisibility(View.GONE);
            }

            // A missing site, house type or area leaves only the prefix text on that line.
            if (!TextUtils.isEmpty(buildingSite.site)) {
                holder.tvCommunityName.setText("小区：" + buildingSite.site);
            } else {
                holder.tvCommunityName.setText("小区：");
            }

            if (!TextUtils.isEmpty(buildingSite.house_type)) {
                holder.tvHouseType.setText("户型：" + buildingSite.house_type);
            } else {
                holder.tvHouseType.setText("户型：");
            }

            if (!TextUtils.isEmpty(buildingSite.size)) {
                holder.tvArea.setText("面积：" + buildingSite.size);
            } else {
                holder.tvArea.setText("面积：");
            }
            holder.btnVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the site's chief name, site id and address, together with two fixed
                    // "7" arguments.
                    OrderVisitActivity.start(getContext(), buildingSite.chief_name, buildingSite.building_site_id,
                            buildingSite.address, "7", "7");
                    if (from == 0) {
                        MobclickAgent.onEvent(getContext(), "102220008");
                    } else if (from == 1) {
                        MobclickAgent.onEvent(getContext(), "102220018");
                    }
                }
            });
        } else {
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

    public void addFiller(Filler filler) {
        this.filler = filler;
        // Adds at most one null filler entry. The list must be non-empty, because the index read
        // is getCount() - 1.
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
        // A null entry is the filler and gets type 1.
        BuildingSite obj = getItem(position);
        return obj != null ? 0 : 1;
    }

    private static class ViewHolder {
        FrameLayout flImage;
        ImageView imageView;
        TextView tvDistance, tvCommentCount, tvProcessStatus, tvCommunityName, tvHouseType, tvArea;
        Button btnVisit;
    }
}
