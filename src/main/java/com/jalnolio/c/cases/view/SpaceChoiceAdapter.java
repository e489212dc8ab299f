/*
 * Shows each room name from the adapter's list with a matching icon, and reuses row views through
 * a ViewHolder held in the view's tag. Icons come from two parallel static lists: a name's
 * position in names is its index into res.
 */
package com.jalnolio.c.cases.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.NiftyListAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 空间选择
 */
public class SpaceChoiceAdapter extends NiftyListAdapter<String> {

    /**
     * names and res must stay the same length and order, because entry i of res is the icon for
     * entry i of names.
     */
    private static List<String> names = Arrays.asList("案例简介", "客厅", "餐厅", "卧室",
            "厨房", "卫生间", "书房", "儿童房", "阳台", "玄关", "衣帽间", "回访信息");
    private static List<Integer> res = Arrays.asList(R.drawable.icon_anlijianjie,
            R.drawable.icon_keting, R.drawable.icon_canting, R.drawable.icon_woshi,
            R.drawable.icon_chufang, R.drawable.icon_weishengjian, R.drawable.icon_shufang,
            R.drawable.icon_ertongfang, R.drawable.icon_yangtai, R.drawable.icon_xuanguan,
            R.drawable.icon_yimaojian, R.drawable.icon_huifangxinxi);

    public SpaceChoiceAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the child views only when there is no recycled row to reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_space_choice, null);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 图标按名称在列表中的位置取
        String name = getList().get(position);
        holder.tvName.setText(name);
        // An entry not in names shows no icon. Entries may come in any order or subset.
        int iconIndex = names.indexOf(name);
        if (iconIndex >= 0) {
            holder.ivPic.setImageResource(res.get(iconIndex));
        } else {
            // Clears an icon left over from a recycled row.
            holder.ivPic.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Caches the two child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView ivPic;
        TextView tvName;
    }

}
