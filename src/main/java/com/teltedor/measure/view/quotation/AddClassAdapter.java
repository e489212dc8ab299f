/*
 * List adapter for the work-class column. Each row is a RadioButton labelled with one string from
 * the list, and a position-to-boolean map decides which rows show as checked. A caller selects one
 * row in three steps: call initData to reset every entry to false, set that position to true in
 * the map returned by getIsChecked, then call notifyDataSetChanged.
 */
package com.teltedor.measure.view.quotation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.teltedor.measure.R;
import com.teltedor.measure.app.MeasureApi;

import java.util.ArrayList;
import java.util.HashMap;

class AddClassAdapter extends BaseAdapter{
    private ArrayList<String> mList;
    /**
     * Keyed by row position, 0 to size minus one, and filled with false for each index by
     * initData.
     */
    private HashMap<Integer,Boolean> isChecked ;

    public AddClassAdapter(ArrayList<String> list) {
        mList = list;
        isChecked = new HashMap<>();
        initData();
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
        return 0;
    }

    /**
     * Returns the field itself rather than a copy. Writes by the caller therefore change what
     * getView shows after the next notifyDataSetChanged.
     */
    public HashMap<Integer, Boolean> getIsChecked() {
        return isChecked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(MeasureApi.mContext).inflate(R.layout.item_add_class, null);
            holder = new ViewHolder();
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.radioButton.setText(mList.get(position));
        holder.radioButton.setChecked(isChecked.get(position));
        return convertView;
    }

    public void initData() {
        for (int i = 0; i < mList.size(); i++) {
            isChecked.put(i, false);
        }
    }

    class ViewHolder {
        RadioButton radioButton;
    }
}
