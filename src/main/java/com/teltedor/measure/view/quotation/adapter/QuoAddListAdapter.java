/*
 * Holds a list of quotation entries. Only ServiceModel entries show text: a name plus a count and
 * unit. Edit opens QuoEditFragment with the current count and writes the parsed value back into
 * the model. Delete removes the entry right away after confirmation, with no animation. addData,
 * addDataList and include let the owner grow the list lazily and check whether it already holds an
 * entry with a given no.
 */
package com.teltedor.measure.view.quotation.adapter;

import com.teltedor.measure.R;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.teltedor.measure.view.quotation.widget.QuoEditFragment;
import com.teltedor.measure.widget.DeleteCallback;
import com.teltedor.measure.widget.DeleteConfirmDialog;

import me.yokeyword.fragmentation.SupportActivity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class QuoAddListAdapter extends BaseAdapter{

    public Context mContext;

    /**
     * Declared as Object so any value can be added. getView and the edit handler act only on
     * ServiceModel entries.
     */
    public ArrayList<Object> mDatas;

    public QuoAddListAdapter() {
    }

    public QuoAddListAdapter(Context mContext, ArrayList datas) {
        this.mContext = mContext;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public ArrayList getData() {
        // When no list exists, this returns a new empty list that is not stored, so adding to it
        // does not change the adapter.
        return mDatas == null ? new ArrayList() : mDatas;
    }

    @Override
    public Object getItem(int i) {
        return mDatas == null ? null : mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.quo_add_subitem_content_layout, null);
            holder.nameView = (TextView)view.findViewById(R.id.sub_item_name_view);
            holder.priceView = (TextView)view.findViewById(R.id.sub_item_price_unit_view);
            holder.editView = (ImageView)view.findViewById(R.id.sub_item_edit_view);
            holder.deleteView = (ImageView)view.findViewById(R.id.sub_item_delete_view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Copies i into a final local so the anonymous listeners can capture it.
        final int position = i;
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is looked up when the click happens, using the position captured at
                // bind time.
                Object item = getItem(position);
                // An entry that is not a ServiceModel opens the editor with count 0 and an empty
                // unit.
                float count = 0;
                String unit = "";
                if (item instanceof ServiceModel){
                    count = ((ServiceModel) item).count;
                    unit = ((ServiceModel) item).unit;
                }
                QuoEditFragment fragment = QuoEditFragment.newInstance(count, unit);
                fragment.show(((SupportActivity)mContext).getSupportFragmentManager(), "QuoEditFragment");
                fragment.setEditQuoListener(new QuoEditFragment.EditQuoListener() {
                    @Override
                    public void onOk(String value) {
                        // Empty input is ignored. Otherwise the text goes through
                        // Float.parseFloat, e.g. "2.5" becomes 2.5f, and the list is redrawn.
                        if (!TextUtils.isEmpty(value)){
                            // Fetched again when OK is pressed, so the value is written to
                            // whatever entry is at that position now.
                            Object tempItem = getItem(position);
                            if (tempItem instanceof ServiceModel) {
                                ((ServiceModel) tempItem).count = Float.parseFloat(value);
                                notifyDataSetChanged();
                            }
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        final View tempRootView = view;
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(tempRootView,position);
            }
        });
        Object item = getItem(i);
        // Only ServiceModel entries set the name and count text in the row.
        if (item instanceof ServiceModel) {
            ServiceModel data = (ServiceModel)item;
            holder.nameView.setText(data.name);
            {
                String iUnit = data.unit;
                // 平米 is swapped for ㎡ before both the quantityUnits lookup and the displayed text.
                if ("平米".equals(iUnit))iUnit = "㎡";
                final float count = data.count;
                // Units found in MeasureConfig.quantityUnits show the count truncated to an int,
                // e.g. 2.7 shows as "2". A zero count shows as "0" rather than "0.0". Any other
                // count uses the float's string form, e.g. 2.5 shows as "2.5".
                if (MeasureConfig.quantityUnits.contains(iUnit)){
                    holder.priceView.setText((int)count+iUnit);
                }else if (count == 0){
                    holder.priceView.setText("0"+iUnit);
                }else{
                    holder.priceView.setText(count+iUnit);
                }
            }
        }
        return view;
    }

    /**
     * Removes the entry at the bound position as soon as deletion is confirmed, then redraws so
     * later rows move up one index.
     */
    final void confirmDelete(final View view,final int position){
        DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance("确定要删除吗?");
        dialog.show(((SupportActivity) mContext).getFragmentManager(),"DeleteConfirmFragment");
        dialog.setCallback(new DeleteCallback() {
            @Override
            public void onDelete() {
                mDatas.remove(position);
                notifyDataSetChanged();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Creates the list on first use, appends the entry and redraws the list right away.
     */
    public void addData(Object data) {
        if (mDatas == null){
            mDatas = new ArrayList<Object>();
        }
        mDatas.add(data);
        notifyDataSetChanged();
    }

    /**
     * Also creates the list lazily, but does not call notifyDataSetChanged, so the rows update
     * only on the next refresh.
     */
    public void addDataList(ArrayList<ServiceModel> datas) {
        if (mDatas == null){
            mDatas = new ArrayList<Object>();
        }
        mDatas.addAll(datas);
    }

    /**
     * 按编号(no)判断列表中是否已包含该ServiceModel;
     * data为null时返回列表是否非空
     */
    public boolean include(Object data){
        if (data == null || mDatas == null){
            return mDatas==null || mDatas.size() == 0 ? false : true;
        }else{
            for (int i=0; i<mDatas.size(); i++) {
                // If data is not a ServiceModel, nothing matches. Otherwise the loop returns true
                // at the first entry with an equal no, e.g. nos A1, B2 with data no B2 returns
                // true at index 1.
                if ((data instanceof ServiceModel)&&(((ServiceModel) mDatas.get(i)).no.equals((((ServiceModel) data).no)))) {
                    return true;
                }
            }
        }
        return false;
    }

    class ViewHolder {
        TextView nameView;
        TextView priceView;
        ImageView editView;
        ImageView deleteView;
    }
}
