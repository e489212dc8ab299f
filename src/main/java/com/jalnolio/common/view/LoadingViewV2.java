/*
 * Overlays a content area with one of three panels: a loading animation, a load-error panel with a
 * refresh button, and a pull-to-refresh scroll view that shows an empty-state text, image and
 * message. Each show method makes this view visible, shows one panel, hides the other two, starts
 * or stops the animation and ends any pull refresh still running, while dismiss hides everything.
 * Reloads reach the caller through the registered refresh listener, either from a pull gesture or
 * from showLoading, which the refresh button also calls.
 */
package com.jalnolio.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.R;

public class LoadingViewV2 extends FrameLayout {

	private LinearLayout llLoading;
	private ImageView ivLoading;
	private AnimationDrawable ad;
	private LinearLayout llLoadError;
	private Button btnRefresh;
	private PullToRefreshScrollView pullScroll;
	private TextView tvEmpty;
	private TextView tvEmptyMessage;
	private ImageView ivEmpty;

	public LoadingViewV2(Context context) {
		super(context);
		init();
	}

	public LoadingViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingViewV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Set by the caller; while it is null, pulls and showLoading start no reload.
	 */
	private LoadingView.OnRefreshListener listener;

	public void setListener(LoadingView.OnRefreshListener listener) {
		this.listener = listener;
	}

	private void init() {
		// Inflated without a parent and then added, so the root gets this FrameLayout's default
		// layout params; the view starts hidden until a show method runs.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_net_load, null);
		addView(view);
		setVisibility(View.GONE);
		llLoading = (LinearLayout) view.findViewById(R.id.llLoading);
		ivLoading = (ImageView) view.findViewById(R.id.ivLoading);
		// The image's drawable must be an AnimationDrawable, or this cast throws.
		ad = (AnimationDrawable) ivLoading.getDrawable();

		llLoadError = (LinearLayout) view.findViewById(R.id.llLoadError);
		
		btnRefresh = (Button) view.findViewById(R.id.btnRefresh);
		
		pullScroll = (PullToRefreshScrollView) view.findViewById(R.id.pullScroll);
		//提示没有数据
		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		tvEmptyMessage = (TextView) view.findViewById(R.id.tvEmptyMessage);
		ivEmpty = (ImageView)view.findViewById(R.id.ivEmpty);
		
		pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});

		// Retrying goes through showLoading, which switches to the loading panel and then asks the
		// listener to reload.
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
			}
		});
	}

	public void showLoading() {
		setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.VISIBLE);
		llLoadError.setVisibility(View.GONE);
		pullScroll.setVisibility(View.GONE);

		if (ad != null && !ad.isRunning()) {
			ad.start();
		}
		if (pullScroll.isRefreshing()) {
			pullScroll.onRefreshComplete();
		}
		// The reload is requested after the panel switch, so a listener that answers at once with
		// showEmpty or showLoadError is not overwritten by the loading panel.
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void showLoadError() {
		setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
		llLoadError.setVisibility(View.VISIBLE);
		pullScroll.setVisibility(View.GONE);
		if (ad != null && ad.isRunning()) {
			ad.stop();
		}
		if (pullScroll.isRefreshing()) {
			pullScroll.onRefreshComplete();
		}
	}

	public void showEmpty() {
		showEmpty(-1, "", "");
	}

	public void showEmpty(String text) {
		showEmpty(-1, text, "");
	}

	public void showEmpty(int resId, String text) {
		showEmpty(resId, text, "");
	}

	/**
	 * -1 and empty strings mean leave as is: an empty text keeps the previous empty-state text and
	 * -1 keeps the current image, while an empty message hides the message line. For example
	 * showEmpty("No data") passes resId -1 and message "", so only the main text changes and the
	 * message line is hidden.
	 */
	public void showEmpty(int resId, String text, String message) {
		setVisibility(View.VISIBLE);
		llLoading.setVisibility(View.GONE);
		llLoadError.setVisibility(View.GONE);
		pullScroll.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(message)) {
			tvEmptyMessage.setText(message);
			tvEmptyMessage.setVisibility(View.VISIBLE);
		} else {
			tvEmptyMessage.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(text)) {
			tvEmpty.setText(text);
		}
		if(resId != -1){
			ivEmpty.setImageResource(resId);
		}
		if (ad != null && ad.isRunning()) {
			ad.stop();
		}
		if (pullScroll.isRefreshing()) {
			pullScroll.onRefreshComplete();
		}
	}

	public void dismiss() {
		if (ad != null && ad.isRunning()) {
			ad.stop();
		}
		if (pullScroll.isRefreshing()) {
			pullScroll.onRefreshComplete();
		}
		this.setVisibility(View.GONE);
	}
}
