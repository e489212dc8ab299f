package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.Friend;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.TimeUtil;
import com.talmevan.ImageLoader2;

/**
 * Rows for chat partners and system notices. A recycled row keeps any view that the current item
 * does not set.
 */
public class MessageCenterAdapter extends NiftyListAdapter<Friend> {

	public MessageCenterAdapter(Activity context) {
		super(context);
	}

	static class ViewHolder {
		TextView nameTv, timeTv, textTv;
		ImageView picIv, messageNumberImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_chat_list, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.picIv = (ImageView) convertView.findViewById(R.id.picIv);
			holder.textTv = (TextView) convertView.findViewById(R.id.textTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.messageNumberImg = (ImageView) convertView.findViewById(R.id.messageNumberImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Friend info = getList().get(position);
		
		
		// An all-digit lastTime is read as a timestamp and formatted by TimeUtil.getTime. Any
		// other text is shown as is. An empty value leaves timeTv untouched.
		if (!TextUtils.isEmpty(info.lastTime)) {
			holder.timeTv
					.setText(TextUtils.isDigitsOnly(info.lastTime) ? TimeUtil
							.getTime(Long.valueOf(info.lastTime)) : info.lastTime);
		}
		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
		// when the unread count drops to 0.
		if (info.unRead > 0) {
			holder.messageNumberImg.setVisibility(View.VISIBLE);
		} else {
			holder.messageNumberImg.setVisibility(View.INVISIBLE);
		}
		holder.textTv.setText(info.lastMsg);

		// Types other than FRIEND and NOTIFY leave the name and picture as the recycled row last
		// showed them.
		switch (info.type) {
		case FRIEND:
			holder.nameTv.setText(info.name);
			ImageLoader2.loadRemote(info.headerUrl, holder.picIv);
			break;
		case NOTIFY:
			holder.nameTv.setText("通知提醒");
			holder.picIv.setBackgroundResource(R.drawable.bell);
			break;

		default:
			break;
		}
		
		return convertView;
	}
}
