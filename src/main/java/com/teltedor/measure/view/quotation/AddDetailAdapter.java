/*
 * List adapter for the work-item column. Each row shows a ServiceModel's name and a CheckBox that
 * mirrors the model's isChecked field. The list arrives later through setData, so setData has to
 * run before the adapter is attached to a ListView. The checked state lives on the models, so it
 * survives swapping one list for another.
 */
package com.teltedor.measure.view.quotation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.view.quotation.model.ServiceModel;

import java.util.ArrayList;

class AddDetailAdapter extends BaseAdapter {
    private ArrayList<ServiceModel> mList;

    public AddDetailAdapter() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(MeasureApi.mContext).inflate(R.layout.item_add_detail, null);
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView.findViewById(R.id.text);
            holder.mCheckView = (CheckBox) convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTextView.setText(mList.get(position).name);
        // The checked state is read from the model every time a row is bound, so a recycled row
        // takes the tick of its new item.
        holder.mCheckView.setChecked(mList.get(position).isChecked);
        return convertView;

    }

    /**
     * Replaces the backing list by reference without notifying. The caller then calls
     * notifyDataSetChanged, as AddItemFragment does after each setData.
     */
    public void setData(ArrayList<ServiceModel> list) {
        mList = list;
    }

    class ViewHolder {
        CheckBox mCheckView;
        TextView mTextView;
    }
}
