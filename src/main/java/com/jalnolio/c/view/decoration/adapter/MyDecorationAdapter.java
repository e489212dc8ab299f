package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.ContractItem;
import com.jalnolio.common.view.NiftyListAdapter;

/**
 * Shows name and value pairs of ContractItem.
 */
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
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		// Row i displays list entry i + 1, so the first entry is never shown by its own row and
		// the last row sets no text.
		if (position != getList().size() - 1) {
			mHodler.mTextViewName.setText(getList().get(position + 1).name + ":");
			mHodler.mTextViewContent.setText(getList().get(position + 1).value);
		}
		// Only the first row's value gets the highlight colour.
		if(position == 0){
			mHodler.mTextViewContent.setTextColor(getContext().getResources().getColor(R.color.color_de3031));
		}
		return convertView;
	}

	private class Hodler {
		TextView mTextViewName,mTextViewContent;
	}

}
