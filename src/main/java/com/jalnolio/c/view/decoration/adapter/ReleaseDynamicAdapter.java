/*
 * Shows DynamicNodeLabel names as tag buttons and keeps a selected flag for each list position in
 * a map keyed by index. Callers switch flags through setSelectItem, which toggles one position and
 * leaves the others, or setChooseOne, which toggles one and clears the rest. Both refresh the
 * list, and getView turns each flag into the button's selected state and text color. dateChanged
 * swaps in a new list and rebuilds every flag as unselected.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.DynamicNodeLabel;

import java.util.HashMap;
import java.util.List;

public class ReleaseDynamicAdapter extends BaseAdapter {

	private Context mContext;
	private List<DynamicNodeLabel> mList;
	/**
	 * Maps each list position to its selected flag; it must hold an entry for every position,
	 * because getView unboxes mHashMap.get(position).
	 */
	private HashMap<Integer, Boolean> mHashMap;

	public ReleaseDynamicAdapter(Context context,
			List<DynamicNodeLabel> list) {
		this.mContext = context;
		mList = list;
		// Every position starts unselected, so getView always finds a flag.
		mHashMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mList.size(); i++) {
			mHashMap.put(i, false);
		}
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
	 * 改变选中状态，点中的选中，再点就未选中，包括刷新列表
	 */
	public void setSelectItem(int item) {
		// Only the matching index flips; an item outside 0..size-1 changes nothing but still
		// triggers a refresh.
		for (int i = 0; i < mHashMap.size(); i++) {
			if (item == i) {
				if (mHashMap.get(i)) {
					mHashMap.put(i, false);
				} else {
					mHashMap.put(i, true);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 只能选择一个，点中的切换选中状态，其余的取消选中
	 */
	public void setChooseOne(int item) {
		// Example: flags {0:true, 1:false}; setChooseOne(1) gives {0:false, 1:true}, and calling
		// it again gives all false.
		for (int i = 0; i < mHashMap.size(); i++) {
			if (item == i) {
				if (mHashMap.get(i)) {
					mHashMap.put(i, false);
				} else {
					mHashMap.put(i, true);
				}
			} else {
				mHashMap.put(i, false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own map, so callers read current flags and any change they make shows
	 * on the next redraw.
	 */
	public HashMap<Integer, Boolean> getmHashMap() {
		return mHashMap;
	}

	/**
	 * 动态展示数据
	 * */
	public void dateChanged(List<DynamicNodeLabel> mList) {
		this.mList = mList;
		// Positions now point into the new list, so old selections are dropped and rebuilt rather
		// than carried over.
		mHashMap.clear();
		for (int i = 0; i < mList.size(); i++) {
			mHashMap.put(i, false);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.lib_view_tagview, null);
			holder = new ViewHolder();
			holder.tagBtn = (Button) convertView.findViewById(R.id.tag_btn);
			// The inflated button's own colors are stored once per view, so a recycled view can be
			// restored after it was highlighted.
			holder.defaultTextColors = holder.tagBtn.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String mString = mList.get(position).label_name;
		holder.tagBtn.setText(mString);
		if (mHashMap.size() > 0 && mHashMap != null) {
			// Both the selected state and the text color are set on every bind, because a recycled
			// button may still show another row's state.
			holder.tagBtn.setSelected(mHashMap.get(position));
			if (mHashMap.get(position)) {
				holder.tagBtn.setTextColor(mContext.getResources().getColor(R.color.lib_color_5));
			} else {
				holder.tagBtn.setTextColor(holder.defaultTextColors);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		Button tagBtn;
		ColorStateList defaultTextColors;
	}

}
