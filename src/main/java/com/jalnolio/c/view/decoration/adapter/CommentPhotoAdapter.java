/*
 * Displays a list of remote image addresses, one image per row, loading each one through
 * ImageLoader2 into a reused ImageView.
 */
package com.jalnolio.c.view.decoration.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.common.view.NiftyListAdapter;
import com.talmevan.ImageLoader2;

public class CommentPhotoAdapter extends NiftyListAdapter<String> {
	public CommentPhotoAdapter(Activity context) {
		super(context);
		// The loader is initialised with the activity here, before any getView call uses it.
		ImageLoader2.init(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler mHodler;
		if (convertView == null) {
			mHodler = new Hodler();
			convertView = getInflater().inflate(R.layout.item_my_comment, null);
			mHodler.mImageView = (ImageView) convertView.findViewById(R.id.my_comment_img);
			convertView.setTag(mHodler);
		} else {
			mHodler = (Hodler) convertView.getTag();
		}
		// The list element is passed as the remote source, and the recycled ImageView is handed to
		// the loader again on each bind.
		ImageLoader2.loadRemote(getList().get(position), mHodler.mImageView);
		return convertView;
	}

	private class Hodler {
		ImageView mImageView;
	}
}
