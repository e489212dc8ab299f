/*
 * Shows each purchased accessory as a list row with a name, unit and quantity line and a
 * purchase-time line. Row views are reused through a holder kept in the view's tag.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.BssInfoGood;
import com.jalnolio.common.view.NiftyListAdapter;

public class AccessoriesBuyAdapter extends NiftyListAdapter<BssInfoGood> {
	public AccessoriesBuyAdapter(Activity context) {
		super(context);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler mHodler;
		if (convertView == null) {
			mHodler = new Hodler();
			convertView = getInflater().inflate(R.layout.item_accessories_buy, null);
			mHodler.mTextViewName = (TextView) convertView.findViewById(R.id.item_accessories_buy_name);
			mHodler.mTextViewTime = (TextView) convertView.findViewById(R.id.item_accessories_buy_time);
			// The holder is stored on the row, so a recycled convertView skips the findViewById
			// lookups on later calls.
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		BssInfoGood mEntry = getList().get(position);
		// A null entry skips binding, so a recycled row keeps whatever text it showed before.
		if(mEntry!=null){
			// Parts are joined with two spaces and the count gets an "x" prefix, e.g. name Tap,
			// unit set, num 2 gives "Tap  set  x2".
			mHodler.mTextViewName.setText(mEntry.goods_name+"  "+mEntry.unit+"  x"+mEntry.num);
			// The creation time is shown after a fixed label prefix.
			mHodler.mTextViewTime.setText("购买时间："+mEntry.create_time);
		}
		
		return convertView;
	}

	private class Hodler {
		TextView mTextViewName;
		TextView mTextViewTime;
	}
}
