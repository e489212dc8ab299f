/*
 * Shows a chat conversation as three kinds of list row: a time separator, an incoming bubble and
 * an outgoing bubble. setList copies the messages into the adapter's list and adds a separator row
 * before any message that comes more than five minutes after the one before it. getView reuses or
 * builds a holder for the row's type, loads the avatar, and passes content binding to
 * loadBothInAndOutData, which handles text, image and audio. Voice playback uses shared state: a
 * tap sets playPath and plays it, and the PlayerEngine callback updates playState and rebinds
 * every row. Only the row whose resolved path equals playPath shows that state.
 */
package com.jalnolio.c.view.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.model.Message;
import com.jalnolio.c.view.fragment.BigImageFragment;
import com.jalnolio.common.util.PlayerEngine;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyListAdapter;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.FileUtil;
import com.jalnolio.hive.util.ImageUtil;
import com.jalnolio.hive.util.TimeUtil;
import com.talmevan.ImageLoader2;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

import java.util.List;

public class ChatAdapter extends NiftyListAdapter<Message> {

	/**
	 * Row type values, which must stay within 0 to getViewTypeCount() - 1 for the ListView's
	 * recycling. TIME is the gap that triggers a separator: 300000 ms, which is five minutes.
	 */
	public static final int TYPE_TIME = 0;
	public static final int TYPE_IN = 1;
	public static final int TYPE_OUT = 2;
	public static final long TIME = 5 * 60 * 1000;
	/**
	 * Negative playState codes set by the callback. playState starts at 0, which matches none of
	 * them, so until the first callback no row shows a play state.
	 */
	public static final int AUDIO_DOWNLOADING = -1;
	public static final int AUDIO_PLAYING = -2;
	public static final int AUDIO_FINISH = -3;
	private FrameLayout.LayoutParams ivParams;
	private int maxImageSize;
	private int messageMaxWidth;
	private int voiceMaxWidth;
	private int voiceMinWidth;
	private String myHeader;
	private String targetHeader;
	private float density;
	private int playState;
	/**
	 * Created with the constructing thread's looper, so the image resizing that setImage posts
	 * runs on that thread.
	 */
	private Handler handler = new Handler();
	private PlayerEngine playerEngine;
	private String playPath;

	/**
	 * Sizes come from the screen. For example, at 1080 px width and density 3: images are at most
	 * 360 px square, text bubbles are at most 720 px wide, voice bars grow by up to 540 px, and
	 * voice bars start at 180 px.
	 */
	public ChatAdapter(Activity context) {
		super(context);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		density = context.getResources().getDisplayMetrics().density;
		maxImageSize = width / 3;
		ivParams = new FrameLayout.LayoutParams(maxImageSize, maxImageSize);
		messageMaxWidth = (int) (width - density * 120);
		voiceMaxWidth = (int) (width - density * 180);
		voiceMinWidth = (int) (density * 60);
		playerEngine = PlayerEngine.getInstance();
		playerEngine.setPlayCallback(callback);
	}

	/**
	 * Adds a separator only when the later message's time is more than TIME past the earlier one.
	 * For example, sentTimes 0 and 360000 give a separator that carries 360000. This version
	 * leaves myHeader and targetHeader as they were.
	 */
	@Override
	public void setList(List<Message> items) {
		getList().clear();
		Message messageTmp = null;
		for (Message msg : items) {
			if (messageTmp != null && msg.sentTime - messageTmp.sentTime > TIME) {
				Message m = new Message();
				m.sentTime = msg.sentTime;
				m.face = Message.Face.SHOWTIME;
				getList().add(m);
			}
			getList().add(msg);
			messageTmp = msg;
		}
		notifyDataSetChanged();
	}

	/**
	 * Works like the one-argument version, but it also sets the avatar URLs that getView uses, and
	 * it compares the absolute gap, so a message that is more than TIME earlier than the one
	 * before it also gets a separator.
	 */
	public  void setList(List<Message> items, String myHeader,
			String targetHeader) {
		this.myHeader = myHeader;
		this.targetHeader = targetHeader;
		getList().clear();
		Message messageTmp = null;
		for (Message msg : items) {
			if (messageTmp != null
					&& Math.abs(msg.sentTime - messageTmp.sentTime) > TIME) {
				Message m = new Message();
				m.sentTime = msg.sentTime;
				m.face = Message.Face.SHOWTIME;
				getList().add(m);
			}
			getList().add(msg);
			messageTmp = msg;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Any face other than INCOMING or OUTGOING, including the SHOWTIME rows that setList adds, is
	 * drawn as a time separator.
	 */
	@Override
	public int getItemViewType(int position) {
		Message message = getList().get(position);
		return message.face == Message.Face.INCOMING ? TYPE_IN
				: ((message.face == Message.Face.OUTGOING) ? TYPE_OUT
						: TYPE_TIME);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderTime holderTime = null;
		ViewHolderIn holderIn = null;
		ViewHolderOut holderOut = null;
		int viewType = getItemViewType(position);
		// A recycled convertView always comes from a row of the same view type, so the tag can be
		// cast to that type's holder without checking.
		if (convertView == null) {
			switch (viewType) {
			case TYPE_TIME:
				holderTime = new ViewHolderTime();
				convertView = getInflater().inflate(R.layout.item_chat_time,
						null);
				holderTime.tvChatTime = (TextView) convertView
						.findViewById(R.id.tvChatTime);
				convertView.setTag(holderTime);
				break;

			case TYPE_IN:
				holderIn = new ViewHolderIn();
				convertView = getInflater().inflate(R.layout.item_chat_in, null);
				holderIn.ivHeader = (ImageView) convertView
						.findViewById(R.id.ivHeader);
				holderIn.ivVoiceIcon = (ImageView) convertView
						.findViewById(R.id.ivVoiceIcon);
				holderIn.ivPicture = (ImageView) convertView
						.findViewById(R.id.ivPicture);
				holderIn.tvMessage = (TextView) convertView
						.findViewById(R.id.tvMessage);
				holderIn.tvVoiceLength = (TextView) convertView
						.findViewById(R.id.tvVoiceLength);
				holderIn.flPlayVoice = (FrameLayout) convertView
						.findViewById(R.id.flPlayVoice);
				holderIn.pbDownloadVoice = (ProgressBar) convertView
						.findViewById(R.id.pbDownloadVoice);
				// The fixed square size here is only a starting size; setImage replaces it once
				// the bitmap has loaded.
				holderIn.ivPicture.setLayoutParams(ivParams);
				holderIn.tvMessage.setMaxWidth(messageMaxWidth);
				convertView.setTag(holderIn);
				break;

			case TYPE_OUT:
				holderOut = new ViewHolderOut();
				convertView = getInflater().inflate(R.layout.item_chat_out,
						null);
				holderOut.ivHeader = (ImageView) convertView
						.findViewById(R.id.ivHeader);
				holderOut.ivVoiceIcon = (ImageView) convertView
						.findViewById(R.id.ivVoiceIcon);
				holderOut.ivPicture = (ImageView) convertView
						.findViewById(R.id.ivPicture);
				holderOut.tvMessage = (TextView) convertView
						.findViewById(R.id.tvMessage);
				holderOut.tvVoiceLength = (TextView) convertView
						.findViewById(R.id.tvVoiceLength);
				holderOut.flPlayVoice = (FrameLayout) convertView
						.findViewById(R.id.flPlayVoice);
				holderOut.ivSendError = (ImageView) convertView
						.findViewById(R.id.ivSendError);
				holderOut.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pbSending);
				holderOut.pbDownloadVoice = (ProgressBar) convertView
						.findViewById(R.id.pbDownloadVoice);
				holderOut.ivPicture.setLayoutParams(ivParams);
				holderOut.tvMessage.setMaxWidth(messageMaxWidth);
				convertView.setTag(holderOut);
				break;

			default:
				break;
			}
		} else {
			switch (viewType) {
			case TYPE_TIME:
				holderTime = (ViewHolderTime) convertView.getTag();
				break;

			case TYPE_IN:
				holderIn = (ViewHolderIn) convertView.getTag();
				break;

			case TYPE_OUT:
				holderOut = (ViewHolderOut) convertView.getTag();
				break;

			default:
				break;
			}
		}

		Message message = getList().get(position);
		switch (viewType) {
		case TYPE_TIME:
			holderTime.tvChatTime.setText(TimeUtil.getChatTime(message.sentTime));
			break;

		case TYPE_IN:
			// Incoming rows show the other person's avatar (targetHeader), and outgoing rows show
			// the user's own (myHeader). The target size is read from the view's current width and
			// height.
			ImageLoader2
					.loadRemote(
							targetHeader,
							holderIn.ivHeader,
							new CacheWorker.Builder(holderIn.ivHeader
									.getWidth(), holderIn.ivHeader.getHeight())
									.setLoadingImage(R.drawable.icon_default));
			loadBothInAndOutData(viewType, message, holderIn.ivPicture,
					holderIn.ivVoiceIcon, holderIn.tvMessage,
					holderIn.tvVoiceLength, holderIn.flPlayVoice,
					holderIn.pbDownloadVoice);
			// A recycled row may still hold the fixed width set for an earlier audio message, so
			// non-audio rows reset it to wrap_content.
			if (message.contentType != Message.ContentType.AUDIO) {
				autoMeasure(holderIn.flPlayVoice);
			}
			break;

		case TYPE_OUT:
			ImageLoader2
					.loadRemote(
							myHeader,
							holderOut.ivHeader,
							new CacheWorker.Builder(holderOut.ivHeader
									.getWidth(), holderOut.ivHeader.getHeight())
									.setLoadingImage(R.drawable.icon_default));
			loadBothInAndOutData(viewType, message, holderOut.ivPicture,
					holderOut.ivVoiceIcon, holderOut.tvMessage,
					holderOut.tvVoiceLength, holderOut.flPlayVoice,
					holderOut.pbDownloadVoice);
			// The spinner shows while the message is sending, the error icon shows after a failed
			// send, and any other state hides both.
			if (message.sendSate == Message.SendSate.SENDING) {
				holderOut.ivSendError.setVisibility(View.GONE);
				holderOut.pbSending.setVisibility(View.VISIBLE);
			} else if (message.sendSate == Message.SendSate.SEND_ERROR) {
				holderOut.ivSendError.setVisibility(View.VISIBLE);
				holderOut.pbSending.setVisibility(View.GONE);
			} else {
				holderOut.ivSendError.setVisibility(View.GONE);
				holderOut.pbSending.setVisibility(View.GONE);
			}
			if (message.contentType != Message.ContentType.AUDIO) {
				autoMeasure(holderOut.flPlayVoice);
			}
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Assumes the voice container sits inside a LinearLayout, because its layout params are cast
	 * to LinearLayout.LayoutParams.
	 */
	private void autoMeasure(FrameLayout layout) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layout.setLayoutParams(params);
	}

	private void loadBothInAndOutData(int viewType, final Message message,
			ImageView ivPicture, ImageView ivVoiceIcon, TextView tvText,
			TextView tvLen, FrameLayout flPlayVoice, ProgressBar pbDownloadVoice) {

		switch (message.contentType) {
		case TEXT:
			ivPicture.setVisibility(View.GONE);
			ivVoiceIcon.setVisibility(View.GONE);
			tvText.setVisibility(View.VISIBLE);
			tvLen.setVisibility(View.GONE);
			tvText.setText(message.content);
			pbDownloadVoice.setVisibility(View.GONE);
			break;

		case IMAGE:
			ivPicture.setVisibility(View.VISIBLE);
			ivVoiceIcon.setVisibility(View.GONE);
			tvText.setVisibility(View.GONE);
			tvLen.setVisibility(View.GONE);
			pbDownloadVoice.setVisibility(View.GONE);
			ivPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard, then opens the full-size viewer over the activity's
					// content area. The hosting context must be a BaseActivity.
					AndroidUtil.hideSoftInput(getContext());
					((BaseActivity) getContext()).addFragment(
							android.R.id.content,
							BigImageFragment.newInstance(message.content,
									message.localPath), true);
				}
			});
			// Only outgoing images with a decodable file at localPath load from disk. Every other
			// image loads the remote URL held in content. Both paths resize the view through
			// setImage.
			if (viewType == TYPE_OUT
					&& ImageUtil.tryDecodeBitmap(message.localPath)) {
				ImageLoader2.loadLocal(message.localPath, ivPicture,
						new BaseLoadListener() {
							@Override
							public void onFinish(ImageView imageView,
									BitmapDrawable drawable,
									CacheWorker.Builder cacheParams,
									int isCached) {
								setImage(imageView, drawable);
							}
						});
			} else {
				ImageLoader2.loadRemote(message.content, ivPicture,
						new BaseLoadListener() {
							@Override
							public void onFinish(ImageView imageView,
									BitmapDrawable drawable,
									CacheWorker.Builder cacheParams,
									int isCached) {
								setImage(imageView, drawable);
							}
						});
			}
			break;

		case AUDIO:
			ivPicture.setVisibility(View.GONE);
			ivVoiceIcon.setVisibility(View.VISIBLE);
			tvText.setVisibility(View.GONE);
			tvLen.setVisibility(View.VISIBLE);
			// voiceLength is stored as a string and parsed, and the label shows whole seconds. The
			// bar width grows in proportion to the length. For example, at 30 s with the sizes
			// from the constructor example: 0.5 × 540 + 180 = 450 px.
			float voiceLength = Float.valueOf(message.voiceLength);
			tvLen.setText((int) voiceLength + "\"");
			LinearLayout.LayoutParams lenParams = (LinearLayout.LayoutParams) flPlayVoice
					.getLayoutParams();
			lenParams.width = (int) ((voiceLength / 60) * voiceMaxWidth)
					+ voiceMinWidth;
			flPlayVoice.setLayoutParams(lenParams);
			flPlayVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plays the local file if one exists, and otherwise the remote content.
					// Storing the chosen path in playPath marks this row as the one that the
					// callback's state applies to.
					if (!TextUtils.isEmpty(message.localPath)
							&& FileUtil.isFileExists(message.localPath)) {
						playPath = message.localPath;
					} else {
						playPath = message.content;
					}
					playerEngine.play(playPath);
				}
			});
			// Resolves the path by the same rule as the click handler, so that the equals check
			// below picks out the row being played.
			String voicePath;
			if (!TextUtils.isEmpty(message.localPath)
					&& FileUtil.isFileExists(message.localPath)) {
				voicePath = message.localPath;
			} else {
				voicePath = message.content;
			}
			if (!TextUtils.isEmpty(playPath) && !TextUtils.isEmpty(voicePath)
					&& playPath.equals(voicePath)) {
				switch (playState) {
				case AUDIO_DOWNLOADING:
					ivVoiceIcon.setVisibility(View.GONE);
					pbDownloadVoice.setVisibility(View.VISIBLE);
					break;

				// The play_voice drawables must be AnimationDrawables, because the icon's drawable
				// is cast and started here.
				case AUDIO_PLAYING:
					ivVoiceIcon.setVisibility(View.VISIBLE);
					pbDownloadVoice.setVisibility(View.GONE);
					if (message.face == Message.Face.OUTGOING) {
						ivVoiceIcon.setImageResource(R.drawable.play_voice_right);
					} else {
						ivVoiceIcon.setImageResource(R.drawable.play_voice_left);
					}
					AnimationDrawable animationDrawable = (AnimationDrawable) ivVoiceIcon
							.getDrawable();
					animationDrawable.start();
					break;

				case AUDIO_FINISH:
					if (message.face == Message.Face.OUTGOING) {
						ivVoiceIcon
								.setImageResource(R.drawable.voice_right_default);
					} else {
						ivVoiceIcon
								.setImageResource(R.drawable.voice_left_default);
					}
					ivVoiceIcon.setVisibility(View.VISIBLE);
					pbDownloadVoice.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			} else {
				ivVoiceIcon.setVisibility(View.VISIBLE);
				pbDownloadVoice.setVisibility(View.GONE);
				if (message.face == Message.Face.OUTGOING) {
					ivVoiceIcon.setImageResource(R.drawable.voice_right_default);
				} else {
					ivVoiceIcon.setImageResource(R.drawable.voice_left_default);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Scales the drawable so that its longer side equals maxImageSize and keeps the aspect ratio.
	 * For example, 800×400 with a maximum of 360 gives 360×180, and a square image takes the else
	 * branch and becomes 360×360.
	 */
	private void setImage(final ImageView imageView, final BitmapDrawable drawable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int w = drawable.getMinimumWidth();
				int h = drawable.getMinimumHeight();
				int imageW, imageH;
				if (w > h) {
					imageW = maxImageSize;
					imageH = imageW * h / w;
				} else {
					imageH = maxImageSize;
					imageW = imageH * w / h;
				}
				imageView.setLayoutParams(new FrameLayout.LayoutParams(imageW,
						imageH));
				imageView.setImageDrawable(drawable);
			}
		});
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

	/**
	 * Each handled event stores a playState and calls notifyDataSetChanged, so every visible row
	 * is rebound and the matching row updates its icon or spinner. Pause and resume leave the
	 * state unchanged. An error is shown the same way as a normal finish.
	 */
	public PlayerEngine.PlayCallback callback = new PlayerEngine.PlayCallback() {

		@Override
		public void onDownload() {
			playState = AUDIO_DOWNLOADING;
			notifyDataSetChanged();
		}

		@Override
		public void onPlay() {
			playState = AUDIO_PLAYING;
			notifyDataSetChanged();
		}

		@Override
		public void onPause() {

		}

		@Override
		public void onResume() {

		}

		@Override
		public void onCompletion() {
			playState = AUDIO_FINISH;
			notifyDataSetChanged();
		}

		@Override
		public void onError() {
			playState = AUDIO_FINISH;
			notifyDataSetChanged();
		}
	};
}
