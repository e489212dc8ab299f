/*
 * Shows one of three states over the base window: a loading animation, a load-error panel with a
 * retry button, or a pull-to-refresh scroll view holding an empty message. Each show method calls
 * show(), makes one panel visible, starts or stops the frame animation and ends any pull refresh
 * in progress. The OnRefreshListener tells the caller to reload, and showLoading, the retry button
 * and a pull gesture all call it.
 */
package com.jalnolio.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.R;

public class LoadingView extends BaseWindowView {

	private PullToRefreshScrollView pullScroll;
	private LinearLayout llLoading;
	private ImageView ivLoading;
	private LinearLayout llLoadError;
	private Button btnRefresh;
	private TextView tvEmpty;
	private TextView tvEmptyMessage;
	private ImageView ivEmpty;
	private AnimationDrawable ad;

	private OnRefreshListener listener;

	@Override
	public int obtainRootView() {
		return R.layout.view_base_loading;
	}

	public static interface OnRefreshListener{
		public void onRefresh();
	}

	public LoadingView(Context context, int res, OnRefreshListener listener) {
		super(context, res, 0);
		this.listener=listener;
		init(context);
	}

	public LoadingView(Context context,int resTop,int resBottom, OnRefreshListener listener) {
		super(context, resTop, resBottom);
		this.listener=listener;
		init(context);
	}



	private void init(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.view_net_load, rootView);
		llLoading = (LinearLayout) v.findViewById(R.id.llLoading);
		ivLoading = (ImageView) v.findViewById(R.id.ivLoading);
		// The image's drawable is cast to AnimationDrawable; ad is null-checked later in case the
		// image has no drawable.
		ad=(AnimationDrawable) ivLoading.getDrawable();
		llLoadError=(LinearLayout) v.findViewById(R.id.llLoadError);
		btnRefresh=(Button) v.findViewById(R.id.btnRefresh);
		pullScroll=(PullToRefreshScrollView) v.findViewById(R.id.pullScroll);
		tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
		tvEmptyMessage  = (TextView) v.findViewById(R.id.tvEmptyMessage);
		ivEmpty = (ImageView) v.findViewById(R.id.ivEmpty);
		// A pull calls the listener directly and keeps the scroll view shown. The refresh ends
		// when the caller switches to another state.
		pullScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(listener!=null){
					listener.onRefresh();
				}
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry goes through showLoading, which switches to the spinner and also calls the
				// listener.
				showLoading();
			}
		});
	}

	public void showLoading() {
		show();
		llLoading.setVisibility(View.VISIBLE);
		llLoadError.setVisibility(View.GONE);
		pullScroll.setVisibility(View.GONE);
		// The isRunning check keeps a repeated call from restarting the animation.
		if (ad!=null&&!ad.isRunning()) {
			ad.start();
		}
		if(pullScroll.isRefreshing()){
			pullScroll.onRefreshComplete();;
		}
		// Calling the listener here means each showLoading call asks the caller to load again.
		if(listener!=null){
			listener.onRefresh();
		}
	}

	public void showLoadError() {
		show();
		llLoading.setVisibility(View.GONE);
		llLoadError.setVisibility(View.VISIBLE);
		pullScroll.setVisibility(View.GONE);
		if (ad!=null&&ad.isRunning()) {
			ad.stop();
		}
		if(pullScroll.isRefreshing()){
			pullScroll.onRefreshComplete();;
		}
	}

	public void showEmpty() {
		// -1 and empty strings mean the default image and text are kept and the summary line is
		// hidden.
		showEmpty(-1, "","");
	}

	public void showEmpty(String emptyMessage) {
		showEmpty(-1, emptyMessage,"");
	}

	public void showEmpty(int imgRes, String emptyMessage) {
		showEmpty(imgRes, emptyMessage,"");
	}

	public void showEmpty(int imgRes, String emptyMessage,String summaryMessage) {
		show();
		llLoading.setVisibility(View.GONE);
		llLoadError.setVisibility(View.GONE);
		pullScroll.setVisibility(View.VISIBLE);
		// An empty summary hides that line. An empty emptyMessage leaves tvEmpty's current text,
		// which may come from an earlier call.
		if(!TextUtils.isEmpty(summaryMessage)){
			tvEmptyMessage.setText(summaryMessage);
			tvEmptyMessage.setVisibility(View.VISIBLE);
		}else{
			tvEmptyMessage.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(emptyMessage)) {
			tvEmpty.setText(emptyMessage);
		}
		// With -1 the image stays as set earlier or by the layout.
		if (imgRes != -1) {// 如果没有就默认图片
			ivEmpty.setImageResource(imgRes);
		}
		if (ad!=null&&ad.isRunning()) {
			ad.stop();
		}
		if(pullScroll.isRefreshing()){
			pullScroll.onRefreshComplete();;
		}
	}


	/**
	 * Stops the animation and ends any refresh before dismissView, so neither keeps running after
	 * the view is hidden.
	 */
	public void dismiss() {
		if (ad != null) {
			if (ad.isRunning()) {
				ad.stop();
			}
		}
		if(pullScroll.isRefreshing()){
			pullScroll.onRefreshComplete();;
		}
		dismissView();
	}


}
