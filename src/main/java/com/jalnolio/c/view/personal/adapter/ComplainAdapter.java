/*
 * Shows a complaint conversation as a chat list of incoming rows, outgoing rows and time-divider
 * rows. setList rebuilds the backing list and inserts a divider row before every fifth message.
 * getItemViewType sorts each row into one of three types by its face. getView inflates one layout
 * per type, keeps the looked-up views in a holder stored as the view's tag, and binds it. The
 * outgoing avatar URL is read from the current account once, in the constructor, and reused for
 * every outgoing row.
 */
package com.jalnolio.c.view.personal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.model.Message;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.TimeUtil;
import com.talmevan.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ComplainAdapter extends NiftyListAdapter<Message> {
	private String outHeader;
	/** 消息框最大宽度 */
	private int messageMaxWidth;
	private float density;

	/**
	 * These values double as view-type ids, so they must stay within 0 to getViewTypeCount() - 1.
	 */
	public static final int TYPE_TIME = 0;
	public static final int TYPE_IN = 1;
	public static final int TYPE_OUT = 2;

	public ComplainAdapter(Activity context) {
		super(context);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		density = context.getResources().getDisplayMetrics().density;
		// Leaves 120 dp of the screen for avatars and margins; for example a 1080 px screen at
		// density 3 gives 1080 - 360 = 720 px.
		messageMaxWidth = (int) (screenWidth - (density * 120));
		// Read only here, so an avatar change after the adapter is built is not shown.
		outHeader = AccountManager.getInstance().getAccount().picurl;
	}

	public void setList(List<Message> list, String outHeadUrl) {
		// list may be the adapter's own rows (after setList(list)), so it is read from a copy
		list = new ArrayList<Message>(list);
		getList().clear();
		for (int i = 0; i < list.size(); i++) {
			// A divider goes before indexes 5, 10, 15 and so on, never before the first message.
			// For example, 11 messages become 13 rows: m0..m4, divider, m5..m9, divider, m10.
			if (i % 5 == 0 && i != 0) {
				Message chatTime = new Message();
				// The divider copies the sentTime of the message that follows it.
				chatTime.sentTime = list.get(i).sentTime;
				chatTime.face = Message.Face.SHOWTIME;
				getList().add(chatTime);
			}
			getList().add(list.get(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, which is three.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Message message = getList().get(position);
		// Any face other than INCOMING or OUTGOING, including the SHOWTIME dividers built in
		// setList, is drawn as a time row.
		return message.face == Message.Face.INCOMING ? TYPE_IN : message.face == Message.Face.OUTGOING ? TYPE_OUT : TYPE_TIME;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderIn viewHolderIn = null;
		ViewHolderOut viewHolderOut = null;
		ViewHolderTime viewHolderTime = null;

		int type = getItemViewType(position);
		// ListView only passes back a convertView that was built for the same view type, so each
		// branch below can cast the tag to that type's holder.
		if (convertView == null) {
			switch (type) {
			case TYPE_TIME:
				viewHolderTime = new ViewHolderTime();
				convertView = getInflater().inflate(R.layout.item_chat_time, null);
				viewHolderTime.tvChatTime = (TextView) convertView.findViewById(R.id.tvChatTime);
				convertView.setTag(viewHolderTime);
				break;
			case TYPE_IN:
				viewHolderIn = new ViewHolderIn();
				convertView = getInflater().inflate(R.layout.item_chat_in, null);
				viewHolderIn.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
				viewHolderIn.ivVoiceIcon = (ImageView) convertView.findViewById(R.id.ivVoiceIcon);
				viewHolderIn.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
				viewHolderIn.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
				viewHolderIn.tvVoiceLength = (TextView) convertView.findViewById(R.id.tvVoiceLength);
				viewHolderIn.flPlayVoice = (FrameLayout) convertView.findViewById(R.id.flPlayVoice);
				viewHolderIn.pbDownloadVoice = (ProgressBar) convertView.findViewById(R.id.pbDownloadVoice);
				viewHolderIn.tvMessage.setMaxWidth(messageMaxWidth);
				convertView.setTag(viewHolderIn);
				break;
			case TYPE_OUT:
				viewHolderOut = new ViewHolderOut();
				convertView = getInflater().inflate(R.layout.item_chat_out, null);
				viewHolderOut.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
				viewHolderOut.ivVoiceIcon = (ImageView) convertView.findViewById(R.id.ivVoiceIcon);
				viewHolderOut.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
				viewHolderOut.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
				viewHolderOut.tvVoiceLength = (TextView) convertView.findViewById(R.id.tvVoiceLength);
				viewHolderOut.flPlayVoice = (FrameLayout) convertView.findViewById(R.id.flPlayVoice);
				viewHolderOut.ivSendError = (ImageView) convertView.findViewById(R.id.ivSendError);
				viewHolderOut.pbSending = (ProgressBar) convertView.findViewById(R.id.pbSending);
				viewHolderOut.pbDownloadVoice = (ProgressBar) convertView.findViewById(R.id.pbDownloadVoice);
				viewHolderOut.tvMessage.setMaxWidth(messageMaxWidth);
				convertView.setTag(viewHolderOut);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_TIME:
				viewHolderTime = (ViewHolderTime) convertView.getTag();
				break;
			case TYPE_IN:
				viewHolderIn = (ViewHolderIn) convertView.getTag();
				break;
			case TYPE_OUT:
				viewHolderOut = (ViewHolderOut) convertView.getTag();
				break;
			default:
				break;
			}
		}
		Message message = getList().get(position);

		switch (type) {
		case TYPE_TIME:
			// sentTime goes through Long.valueOf before TimeUtil.getTime formats it.
			viewHolderTime.tvChatTime.setText(TimeUtil.getTime(Long.valueOf(message.sentTime)));
			break;
		case TYPE_IN:
			// Incoming rows always use a fixed local drawable as the avatar.
			viewHolderIn.ivHeader.setImageResource(R.drawable.tousu_icon);
			loadBothInAndOutData(message, viewHolderIn.ivPicture, viewHolderIn.ivVoiceIcon, viewHolderIn.tvMessage,
					viewHolderIn.tvVoiceLength);
			break;
		case TYPE_OUT:
			// With no account picture URL, a solid background colour fills the avatar instead of a
			// remote load.
			if (TextUtils.isEmpty(outHeader)) {
				viewHolderOut.ivHeader.setBackgroundColor(Color.parseColor("#e3e3e3"));
			} else {
				ImageLoader2.loadRemote(outHeader, viewHolderOut.ivHeader);
			}
			loadBothInAndOutData(message, viewHolderOut.ivPicture, viewHolderOut.ivVoiceIcon, viewHolderOut.tvMessage,
					viewHolderOut.tvVoiceLength);
			// Both indicators are set on every bind because a recycled row may still show the
			// previous message's state. SENDING shows the spinner, SEND_ERROR shows the error
			// icon, and any other state hides both.
			if (message.sendSate == Message.SendSate.SENDING) {
				viewHolderOut.ivSendError.setVisibility(View.GONE);
				viewHolderOut.pbSending.setVisibility(View.VISIBLE);
			} else if (message.sendSate == Message.SendSate.SEND_ERROR) {
				viewHolderOut.ivSendError.setVisibility(View.VISIBLE);
				viewHolderOut.pbSending.setVisibility(View.GONE);
			} else {
				viewHolderOut.ivSendError.setVisibility(View.GONE);
				viewHolderOut.pbSending.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Shared by incoming and outgoing rows. It takes the individual views, not a holder, because
	 * the two holder classes have no common type.
	 */
	private void loadBothInAndOutData(Message message, ImageView ivPicture, ImageView ivVoiceIcon, TextView tvText,
			TextView tvLen) {
		// Only TEXT is handled: it shows the text view with the content and hides the picture,
		// voice icon and length views. Other content types fall to default and change nothing.
		switch (message.contentType) {
		case TEXT:
			ivPicture.setVisibility(View.GONE);
			ivVoiceIcon.setVisibility(View.GONE);
			tvText.setVisibility(View.VISIBLE);
			tvLen.setVisibility(View.GONE);
			tvText.setText(message.content);
			break;
		default:
			break;
		}
	}

	static class ViewHolderTime {
		TextView tvChatTime;
	}

	static class ViewHolderIn {
		ImageView ivHeader;
		ImageView ivVoiceIcon;
		ImageView ivPicture;
		TextView tvMessage;
		TextView tvVoiceLength;
		FrameLayout flPlayVoice;
		ProgressBar pbDownloadVoice;
	}

	static class ViewHolderOut {
		ImageView ivHeader;
		ImageView ivVoiceIcon;
		ImageView ivPicture;
		TextView tvMessage;
		TextView tvVoiceLength;
		FrameLayout flPlayVoice;
		ImageView ivSendError;
		ProgressBar pbSending;
		ProgressBar pbDownloadVoice;
	}

}
