/*
 * Lists system messages on the home page, each row with a remote icon and the message content.
 * Tapping a row copies title, time and content into a new SysMessage and passes it, with the
 * item's custom field, to UniverseManager. That message is then marked read through
 * MessageManager. Last, an analytics event is chosen from the home-page user type stored in
 * SharedPreferences.
 */
package com.jalnolio.c.view.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.Homepage;
import com.jalnolio.c.entity.SysMessage;
import com.jalnolio.c.manager.MessageManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.App;
import com.talmevan.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

public class HomepageMessageAdapter extends NiftyListAdapter<SysMessage> {

	public HomepageMessageAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_homepage_message, null);
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.ivIcon);
			holder.tvMessage = (TextView)convertView.findViewById(R.id.tvMessage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		final SysMessage hm = getItem(position);
		// Placeholder is set through a static call right before each remote load.
		ImageLoader2.setDefaultLoading(R.drawable.bg_default_image);
		ImageLoader2.loadRemote(hm.icon, holder.ivIcon);
		holder.tvMessage.setText(hm.content);
		// A fresh listener is attached on every bind, capturing this row's item and position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only title, add_time and content are copied; custom travels as a separate
				// argument.
				SysMessage message = new SysMessage();
				message.title = hm.title;
				message.add_time =hm.add_time;
				message.content = hm.content;
				UniverseManager.getInstance().handleMessageAction(getContext(), hm.custom, message);
				MessageManager.INSTANCE.setRead(message);

				// User type comes from the "AccountInfo" preferences, key "homepage_user_type",
				// and is 0 when absent. The general type logs nothing. The contract type logs one
				// event, and the measure type logs another with the row position as its value. Any
				// other value goes to the error log.
				int mState = App.getContext().getSharedPreferences("AccountInfo", 0)
						.getInt("homepage_user_type", 0);
				if (mState == Homepage.INT_USER_STATE_GENERAL) {
				} else if (mState == Homepage.INT_USER_STATE_CONTRACT) {
					MobclickAgent.onEvent(getContext(),"300260008");
				} else if (mState == Homepage.INT_USER_STATE_MEASURE)  {
					MobclickAgent.onEvent(getContext(),"200260008", String.valueOf(position));
				} else {
					LogUtil.e("HomepageMessageAdapter", "The user type is not exist; state = " + mState);
				}
			}
		});
		return convertView;
	}
	
	private static class ViewHolder {
		ImageView ivIcon;
		TextView tvMessage;
	}

}
