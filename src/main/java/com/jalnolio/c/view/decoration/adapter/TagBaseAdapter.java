package com.jalnolio.c.view.decoration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.EvaluateConfig;

import java.util.HashMap;
import java.util.List;

/**
 * Labels of the measuring evaluation. Each label is a button in a TagCloudLayout; the selection is kept per position in
 * mHashMap (keys 0..size-1, all unselected at first), which the caller turns into label ids. NodeTagAdapter shows
 * node labels the same way.
 */
public class TagBaseAdapter extends BaseAdapter {

    private Context mContext;
    private List<?> mList;
    private HashMap<Integer, Boolean> mHashMap = new HashMap<Integer, Boolean>();

    public TagBaseAdapter(Context context, List<?> list) {
        this.mContext = context;
        dateChanged(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 改变选中状态，点中的选中，再点就未选中
     */
    public void setSelectItem(int item) {
        if (mHashMap.containsKey(item)) {
            mHashMap.put(item, !mHashMap.get(item));
        }
        notifyDataSetChanged();
    }

    public HashMap<Integer, Boolean> getHashMap() {
        return mHashMap;
    }

    /**
     * 换一组标签，选中状态全部清除
     */
    public void dateChanged(List<?> list) {
        this.mList = list;
        mHashMap.clear();
        for (int i = 0; i < mList.size(); i++) {
            mHashMap.put(i, false);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lib_view_tagview, null);
        }
        Button tagBtn = (Button) convertView.findViewById(R.id.tag_btn);
        tagBtn.setText(labelOf(position));
        boolean selected = Boolean.TRUE.equals(mHashMap.get(position));
        tagBtn.setSelected(selected);
        tagBtn.setTextColor(mContext.getResources().getColor(selected ? R.color.lib_color_5 : R.color.lib_color_2));
        return convertView;
    }

    /** The text of the label at this position. */
    protected String labelOf(int position) {
        return ((EvaluateConfig) mList.get(position)).label_name;
    }
}
