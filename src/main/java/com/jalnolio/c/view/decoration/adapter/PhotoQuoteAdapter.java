/*
 * Shows one image per row, loading each list entry as a remote URL into the row's ImageView.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader2;

public class PhotoQuoteAdapter extends NiftyListAdapter<String> {
	
	public PhotoQuoteAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler mHodler;
		if (convertView == null) {
			mHodler = new Hodler();
			convertView = getInflater().inflate(R.layout.item_photo_quote, null);
			mHodler.mImageView = (ImageView) convertView.findViewById(R.id.photo_quote_img);
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		// Each entry must be non-null, because toString is called on it before the load.
		String mUrl = getList().get(position).toString();
		ImageLoader2.loadRemote(mUrl, mHodler.mImageView);
		return convertView;
	}

	private class Hodler {
		ImageView mImageView;
	}
}
