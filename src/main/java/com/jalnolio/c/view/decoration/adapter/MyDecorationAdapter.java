/*
 * Shows ContractItem entries as name and value rows, with a colon appended to each name. The first
 * row's value uses a highlight color, and every other row is restored to the default text colors
 * captured from its own inflated layout.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ContractItem;
import com.jalnolio.common.view.NiftyListAdapter;

public class MyDecorationAdapter extends NiftyListAdapter<ContractItem> {

	public MyDecorationAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler mHodler;
		if (convertView == null) {
			mHodler = new Hodler();
			convertView = getInflater().inflate(R.layout.item_my_decoration,	null);
			mHodler.mTextViewName = (TextView) convertView.findViewById(R.id.my_decoration_name);
			mHodler.mTextViewContent = (TextView) convertView.findViewById(R.id.my_decoration_conntent);
			// The layout's default colors are saved once per inflated view so a recycled view that
			// last showed row 0 can be returned to them.
			mHodler.mDefaultContentColors = mHodler.mTextViewContent.getTextColors();
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		// Row i displays list entry i.
		mHodler.mTextViewName.setText(getList().get(position).name + ":");
		mHodler.mTextViewContent.setText(getList().get(position).value);
		// Both branches set the color because views are reused; dropping the else would leave the
		// highlight on whatever row reuses row 0's view.
		if(position == 0){
			mHodler.mTextViewContent.setTextColor(getContext().getResources().getColor(R.color.color_de3031));
		} else {
			mHodler.mTextViewContent.setTextColor(mHodler.mDefaultContentColors);
		}
		return convertView;
	}

	private class Hodler {
		TextView mTextViewName,mTextViewContent;
		ColorStateList mDefaultContentColors;
	}

}
