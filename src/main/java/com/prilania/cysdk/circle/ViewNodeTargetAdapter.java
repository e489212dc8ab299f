/*
 * Shows the defined indicators as list rows, each with a numbered name, the indicator id, an image
 * fetched by DownLoadImage from its path and a description of its content limit strategy. The list
 * is stored as given, not copied, so changes to it appear once the list redraws.
 */
package com.prilania.cysdk.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prilania.cysdk.appInfo.PackageHelper;
import com.prilania.cysdk.beans.ViewNodeTarget;
import com.prilania.cysdk.listener.DownLoadImage;

import java.util.List;

/**
 * 已经定义指标的适配器....
 */
public class ViewNodeTargetAdapter extends BaseAdapter {


    private Context mCtx;

    private List<ViewNodeTarget> targets;

    /**
     * Resource id handed to each DownLoadImage task along with the target view.
     */
    private int defRes;

    public ViewNodeTargetAdapter(Context ctx, List<ViewNodeTarget> shots,int defRes) {

        this.mCtx = ctx;
        this.targets = shots;
        this.defRes = defRes;
    }


    @Override
    public int getCount() {
        return this.targets.size();
    }

    @Override
    public Object getItem(int position) {
        return targets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated per call; convertView is ignored.
        View rootView = PackageHelper.inflateByResName("defing_rule_item", null, false);
        TextView tv_desc = (TextView)com.prilania.cysdk.utils.ViewHolder.getByName(rootView, "tv_define_rule_name");
        TextView tv_rule_limit_desc = (TextView)com.prilania.cysdk.utils.ViewHolder.getByName(rootView, "tv_define_rule_limit_content_detail_desc");
    
        ImageView image = (ImageView)com.prilania.cysdk.utils.ViewHolder.getByName(rootView, "iv_define_rule_screenshot");

        ToggleButton togbtn = (ToggleButton)com.prilania.cysdk.utils.ViewHolder.getByName(rootView, "togbtn_limit_content_check");
        TextView widget_indexid = (TextView)com.prilania.cysdk.utils.ViewHolder.getByName(rootView, "tv_widget_indexid");

        ViewNodeTarget info = targets.get(position);
        // Numbering is one-based: position 0 is shown as 指标1.
        tv_desc.setText("指标"+(position+1)+":"+info.getName());

        // A new download task starts every time a row is built, including on redraws.
        new DownLoadImage(mCtx,image, this.defRes).execute(info.getImagePath());

        String desc = PackageHelper.getStringResVal("limit_content_detail_desc", new Object[0]);
        String limit_desc;
        // When the content check is open, the {0} placeholder in the template string is replaced
        // by the strategy value; otherwise a separate closed-state string is shown instead.
        if(info.getStrategy().isCharopen()){
            limit_desc = desc.replace("{0}", info.getStrategy().getValue());
        } else {
            limit_desc = PackageHelper.getStringResVal("close_content_limit_toggle_desc", new Object[0]);
        }
        widget_indexid.setText("指标ID： "+info.getIndexid());
        tv_rule_limit_desc.setText(limit_desc);
        // The toggle shows on only when the check is open and the value is non-empty, so an open
        // strategy with an empty value shows off.
        togbtn.setChecked(info.getStrategy().isCharopen() && !TextUtils.isEmpty(info.getStrategy().getValue()));
        // Disabled so the toggle only reflects the stored strategy and cannot be changed from this
        // row.
        togbtn.setEnabled(false);
        return rootView;
    }

}
