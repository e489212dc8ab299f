/*
 * Feeds a list view with the screenshot entries that have a bitmap, inflating one row per position
 * with its description and image. The caller sets a current position through setCurPostion. A row
 * is highlighted only when its entry is marked selected and its index equals that position, so a
 * new highlight shows only once the list redraws its rows.
 */
package com.prilania.cysdk.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilania.cysdk.appInfo.PackageHelper;
import com.prilania.cysdk.beans.ViewNodeShotInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前控件下层级截图的 适配器
 *
 */
public class ViewNodeShotAdapter extends BaseAdapter {


    private Context mCtx;

    private List<ViewNodeShotInfo> shots;

    private int position;

    public ViewNodeShotAdapter(Context ctx, List<ViewNodeShotInfo> shots) {

        this.mCtx = ctx;
        checkData(shots);
    }

    /**
     * Builds a new list that keeps only entries with a non-null bitmap; a null input leaves it
     * empty, so getCount returns 0. Example: three entries where the middle one has no bitmap give
     * two rows, and row 1 is the third input entry.
     */
    private void checkData(List<ViewNodeShotInfo> shots) {
        this.shots = new ArrayList<ViewNodeShotInfo>();
        for (int i = 0; shots != null && i < shots.size(); i++) {
            ViewNodeShotInfo info = shots.get(i);
            if (info.getBitmap() != null) {
                this.shots.add(info);
            }
        }
    }

    @Override
    public int getCount() {
        return this.shots.size();
    }
    @Override
    public Object getItem(int position) {
        return this.shots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCurPostion(int pos){
        this.position = pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused.
        View rootView = PackageHelper.inflateByResName("view_node_shot_item", null, false);
        TextView tv_desc = (TextView)com.prilania.cysdk.utils.ViewHolder.getByName(rootView, "tv_view_node_shot_desc");
        ImageView iv_shot = (ImageView)com.prilania.cysdk.utils.ViewHolder.getByName(rootView, "iv_view_node_screenshot");

        ViewNodeShotInfo info = shots.get(position);
        if (info.isSelected() && this.position == position) {
            rootView.setBackground(PackageHelper.getMipmapResVal("selected_node_ok"));
        } else {
            // Resource id 0 removes any background, so rows that are not the selected current
            // position are drawn plain.
            rootView.setBackgroundResource(0);
        }
        tv_desc.setText(info.getDesc());
        if (info.getBitmap() != null) {
            iv_shot.setImageBitmap(info.getBitmap());
        }
        return rootView;
    }

}
