/*
 * Lists RegInfo entries as images with a check box each and tracks the checked entries in
 * selectedItem. In single-selection mode, checking a box unchecks the box checked before it, so at
 * most one entry stays selected. getIds turns the selection into a comma-separated id string.
 */
package com.jalnolio.c.view.personal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.RegInfo;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FitmentStyleAdapter extends NiftyListAdapter<RegInfo> {
	private boolean mSingleSelection = true;
	private List<RegInfo> selectedItem = new ArrayList<RegInfo>();
	/**
	 * The box checked most recently in single-selection mode, kept so the next check can uncheck
	 * it.
	 */
	private CheckBox tempCheckBox;

	public FitmentStyleAdapter(Activity context, boolean singleSelection) {
		super(context);
		this.mSingleSelection = singleSelection;
	}

	/**
	 * Builds id1,id2,... in selection order and drops the trailing comma. For example, ids 3 and 7
	 * give "3,7", and an empty selection returns "".
	 */
	public String getIds() {
		String result = "";
		if (selectedItem.size() != 0) {
			StringBuilder _sb = new StringBuilder();
			for (RegInfo r : selectedItem) {
				_sb.append(r._id).append(",");
			}
			_sb.deleteCharAt(_sb.lastIndexOf(","));
			result = _sb.toString();
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_fitment_style_multiple, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RegInfo ri = getItem(position);
		ImageLoader
		.load(ri.pic_url)
		.loading(R.drawable.bg_fitment_before)
				.in(holder.ivImage);

		holder.checkBox.setTag(ri);
		// The old listener is removed first so that restoring a recycled box's checked state does
		// not fire it and change selectedItem.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(selectedItem.contains(ri));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mSingleSelection) {
					if (isChecked) {
						if (!selectedItem.isEmpty() && tempCheckBox != null) {
							// Unchecking the earlier box runs its own listener, which removes its
							// entry. The clear() call then empties the list in any case.
							tempCheckBox.setChecked(false);
							selectedItem.clear();
						}
						tempCheckBox = (CheckBox) buttonView;
						selectedItem.add(ri);
					} else {
						selectedItem.remove(ri);
					}
				} else {
					if (isChecked) {
						selectedItem.add(ri);
					} else {
						selectedItem.remove(ri);
					}
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		CheckBox checkBox;
		ImageView ivImage;
	}

}
