/*
 * Flattens a list of BuildingDynamic groups, each with an optional child list of
 * BuildingDynamicItem, into one list sequence where every group row is followed by its own child
 * rows. getCount and getItem walk that same order, and getItemViewType picks the group or child
 * layout from the class of the object getItem returns. getView draws a timeline: the group at
 * position 0 is drawn highlighted and every later group gray, and the flag field carries that
 * choice to the child rows, which read whatever the last bound group row stored. Tapping a child's
 * comment area opens the comment screen for a logged-in account and the login screen otherwise.
 */
package com.jalnolio.c.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.BuildingDynamic;
import com.jalnolio.c.entity.BuildingDynamicItem;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.decoration.activity.CasesCommentActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.jalnolio.common.view.GridViewForScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SiteProgressAdapter extends BaseAdapter {
    private Context context;
    private List<BuildingDynamic> groupList;
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_CHILD = 1;
    private SiteImgAdapter siteImgAdapter;
    private String foremanId, contractId;
    /**
     * Set on every group-row bind (true only for position 0) and read by child rows to pick a
     * light or gray point image.
     */
    private boolean flag = true;
    /**
     * Display density read once, used to turn dp sizes into pixels for the first group's extra
     * line view.
     */
    private float density;

    public SiteProgressAdapter(Context context, List<BuildingDynamic> groupList,
                               String foremanId, String contractId) {
        this.context = context;
        this.groupList = groupList;
        this.foremanId = foremanId;
        this.contractId = contractId;
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        // Adds one for each group plus the size of its child list; a null child list counts only
        // the group. Example: groups with 2 children and with a null list give 1+2+1 = 4 rows.
        int count = 0;
        if (groupList != null && groupList.size() > 0) {
            for (BuildingDynamic groupBean : groupList) {
                count++;
                List<BuildingDynamicItem> childList = groupBean.list;
                if (childList != null) {
                    count += childList.size();
                }
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // count is the flat index of the row being visited, in the same order getCount uses.
        // Example: group A with children a1 and a2, then group B, gives 0→A, 1→a1, 2→a2, 3→B; any
        // position past the end falls through and returns null.
        int count = 0;
        if (groupList == null || groupList.size() <= 0) return null;
        for (int i = 0; i < groupList.size(); i++) {
            BuildingDynamic groupBean = groupList.get(i);
            if (position == count) {
                return groupBean;
            }
            count++;
            List<BuildingDynamicItem> childList = groupBean.list;
            if (childList != null) {
                for (int j = 0; j < childList.size(); j++) {
                    BuildingDynamicItem childBean = childList.get(j);
                    if (position == count) {
                        return childBean;
                    }
                    count++;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the flat position, not the data behind it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a BuildingDynamic, including the null returned for an out-of-range
        // position, is treated as a child row.
        Object mObject = getItem(position);
        if (mObject instanceof BuildingDynamic) {
            return VIEW_TYPE_GROUP;
        } else
            return VIEW_TYPE_CHILD;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both type constants so the list only hands back a convertView inflated for
        // the same type, which keeps the holder casts below valid.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_GROUP:
                GroupViewHolder groupViewHolder = null;
                if (convertView == null) {
                    groupViewHolder = new GroupViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_site_detail_dynamic_group_item, null);
                    groupViewHolder.overLineV = convertView.findViewById(R.id.over_line_v);
                    groupViewHolder.titleLy = (LinearLayout) convertView.findViewById(R.id.first_title);
                    groupViewHolder.tvProjectNode = (TextView) convertView.findViewById(R.id.tvProjectNode);
                    groupViewHolder.ivPointProgress = (ImageView) convertView.findViewById(R.id.ivPointProgress);
                    groupViewHolder.line = convertView.findViewById(R.id.line);
                    convertView.setTag(groupViewHolder);
                } else {
                    groupViewHolder = (GroupViewHolder) convertView.getTag();
                }
                // Measuring with UNSPECIFIED gives the title layout's natural height even before
                // the row has been laid out.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                groupViewHolder.titleLy.measure(w, h);
                int height = groupViewHolder.titleLy.getMeasuredHeight();
                // Position 0 is always a group, because getItem returns the first group before any
                // child.
                if (position == 0) {
                    flag = true;
                    groupViewHolder.tvProjectNode.setBackgroundResource(R.drawable.shape_node_oval_orange_bg);
                    groupViewHolder.overLineV.setVisibility(View.VISIBLE);
                    groupViewHolder.ivPointProgress.setImageResource(R.drawable.progress_light_hollow_point);
                    groupViewHolder.line.setBackgroundResource(R.color.lib_color_nav1);
                    // The extra line is 4dp wide and half the title height plus 17dp tall, with a
                    // 19dp left margin. Example: density 2 and a 60px title give 8px by 30+34 =
                    // 64px, left margin 38px.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (4 * density), height / 2 + (int) (17 * density));
                    params.setMargins((int) (19 * density), 0, 0, 0);
                    groupViewHolder.overLineV.setLayoutParams(params);

                } else {
                    // Every branch resets backgrounds, images and visibility because a recycled
                    // view may come from the highlighted row.
                    flag = false;
                    groupViewHolder.tvProjectNode.setBackgroundResource(R.drawable.shape_node_oval_gray_bg);
                    groupViewHolder.ivPointProgress.setImageResource(R.drawable.progress_gray_hollow_point);
                    groupViewHolder.line.setBackgroundResource(R.color.time_line_gray);
                    groupViewHolder.overLineV.setVisibility(View.GONE);
                }
                BuildingDynamic group = (BuildingDynamic) getItem(position);
                groupViewHolder.tvProjectNode.setText(group.dynamic_name);
                break;
            case VIEW_TYPE_CHILD:
                ChildViewHolder childViewHolder = null;
                if (convertView == null) {
                    childViewHolder = new ChildViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_site_detail_dynamic_child_item, null);
                    childViewHolder.llComment = (LinearLayout) convertView.findViewById(R.id.llComment);
                    childViewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                    childViewHolder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
                    // Label and picture grid start hidden; the bind below shows them only when the
                    // item has content for them.
                    childViewHolder.tvLabel.setVisibility(View.GONE);
                    childViewHolder.tvDescribe = (TextView) convertView.findViewById(R.id.tvDescribe);
                    childViewHolder.gvPic = (GridViewForScrollView) convertView.findViewById(R.id.gvPic);
                    childViewHolder.gvPic.setVisibility(View.GONE);
                    childViewHolder.ivPointProgress = (ImageView) convertView.findViewById(R.id.ivPointProgress);
                    childViewHolder.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
                    convertView.setTag(childViewHolder);
                } else {
                    childViewHolder = (ChildViewHolder) convertView.getTag();
                }
                final BuildingDynamicItem child = (BuildingDynamicItem) getItem(position);
                childViewHolder.tvDate.setText(child.dynamic_time);
                childViewHolder.tvCommentNum.setText(child.comment_count);
                // Follows the most recently bound group row, not a lookup of this child's own
                // group.
                if (flag) {
                    childViewHolder.ivPointProgress.setImageResource(R.drawable.progress_light_solid_point);
                } else {
                    childViewHolder.ivPointProgress.setImageResource(R.drawable.progress_gray_solid_point);
                }
                if (!TextUtils.isEmpty(child.dynamic_label)) {
                    childViewHolder.tvLabel.setVisibility(View.VISIBLE);
                    childViewHolder.tvLabel.setText(child.dynamic_label);
                } else {
                    childViewHolder.tvLabel.setVisibility(View.GONE);
                }
                if (child.dynamic_data != null) {
                    childViewHolder.tvDescribe.setText(child.dynamic_data.dynamic_desc);
                    // A fresh SiteImgAdapter is built on each bind, and the field keeps only the
                    // most recent one.
                    if (child.dynamic_data.dynamic_pic != null && child.dynamic_data.dynamic_pic.size() > 0) {
                        childViewHolder.gvPic.setVisibility(View.VISIBLE);
                        siteImgAdapter = new SiteImgAdapter(context, child.dynamic_data.dynamic_large_pic, true);
                        childViewHolder.gvPic.setAdapter(siteImgAdapter);
                    } else {
                        childViewHolder.gvPic.setVisibility(View.GONE);
                    }
                }
                // The listener is replaced on each bind so a recycled row captures the child it
                // now shows; child is final so the inner class can use it.
                childViewHolder.llComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The analytics event is logged on every tap, before the login check.
                        MobclickAgent.onEvent(context, "125220005");
                        if (AccountManager.hasLogin()) {
                            // Passes the stored contract and foreman ids along with this item's
                            // dynamic_id as a string.
                            CasesCommentActivity.startActivity(context, contractId, foremanId, String.valueOf(child.dynamic_id), null);
                        } else {
                            LoginActivity.start(context, -1, "");
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Holds the group row's views after one lookup, stored as the row's tag for reuse.
     */
    public static class GroupViewHolder {
        ImageView ivPointProgress;
        TextView tvProjectNode;
        LinearLayout titleLy;
        View line, overLineV;
    }

    /**
     * Holds the child row's views after one lookup, stored as the row's tag for reuse.
     */
    public static class ChildViewHolder {
        LinearLayout llComment;
        TextView tvDate, tvLabel, tvDescribe, tvCommentNum;
        ImageView ivPointProgress;
        GridViewForScrollView gvPic;
    }

}
