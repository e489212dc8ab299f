/*
 * Shows the decoration screen for a user with no order: a four-step header (appointment, measuring
 * and design, construction, completion) where tapping a step highlights its icon and swaps the
 * body text. The root view is inflated and wired only on the first onCreateView; later calls
 * detach the cached view from its old parent and return it again. onStart checks the login state
 * and the host TabActivity's mHasOrder flag, and asks that activity to switch to the order screen.
 * onResume and onPause bracket page statistics.
 */
package com.jalnolio.c.view.decoration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilania.cysdk.collection.CYIO;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.personal.activity.LoginActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 装修没有订单的状态
 */
public class MyDecorationNoOrderFragment extends BaseFragmentForOver implements
		View.OnClickListener {

	/**
	 * Page name for MobclickAgent; onResume and onPause both use it, so the start and end of the
	 * page match.
	 */
	private static final String TAG = MyDecorationNoOrderFragment.class
			.getSimpleName();

	/**
	 * Cached root view, kept across onCreateView calls so that widgets, data and listeners are set
	 * up only once.
	 */
	private View rootView;

	/* 头布局的类型 */
	private final int APPLOINTMENT = 0, HOUSE = 1, CONSTRUCTION = 2,
			COMPLETE = 3;

	/* 头布局 */// 预约接单
	private LinearLayout mLinAppointment;
	private LinearLayout mLinHouse;
	private LinearLayout mLinConstruction;
	private LinearLayout mLinComplete;
	private ImageView mIvAppointment;
	private ImageView mIvHouse;
	private ImageView mIvConstruction;
	private ImageView mIvComplete;
	/**
	 * Bubble container in the header; initData hides it and nothing here shows it again.
	 */
	private LinearLayout mLinPapaw;
	private Button mBtnRob;

	/* 标题 */
	private TextView mTextViewTitle;

	/* 内容 */
	private TextView mTvContentOne;

	/**
	 * Tapping this text opens LoginActivity.
	 */
	private TextView loginTx;

	/**
	 * The fragment can be shown, hidden and re-created more than once, so the view is built once
	 * and then reused.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initWidget must run first, because initData and initListener use the fields it assigns
		// from rootView.
		if (rootView == null) {
			// With a null parent, the layout_* attributes on the XML root are not applied when the
			// layout is inflated.
			rootView = inflater.inflate(
					R.layout.fragment_no_order_decoration, null);
			initWidget(rootView);
			initData();
			initListener();
		} else {
			// A cached view that is still attached to its previous container would throw
			// IllegalStateException when the new container adds it, so it is removed first.
			ViewGroup vp = (ViewGroup) rootView.getParent();
			if (vp != null) {
				vp.removeView(rootView);
			}
		}
		return rootView;
	}

	/**
	 * Show and hide hooks from BaseFragmentForOver; this screen does nothing on either.
	 */
	@Override
	public void onShowChange() {
	};

	@Override
	public void onHideChange() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG); // 统计页面
		// Also records a pageview event whose JSON payload names this screen.
		CYIO.getInstance()
				.setEventId(
						"pageview",
						"{\"PageType\": \"Native\", \"pageID\": \"MyDecorationNoOrderFragment\"}");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only a logged-in user can have an order. mActivity is cast to TabActivity, so this
		// fragment must be hosted by that activity.
		if (AccountManager.hasLogin()) {
			// 是否显示有订单的界面
			if (((TabActivity) mActivity).mHasOrder) {
				((TabActivity) mActivity).replaceDecoration(true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * 初始化Widget
	 */
	private void initWidget(View view) {
		// Screen metrics are read here to place the line that joins the header steps.
		float density = getActivity().getResources().getDisplayMetrics().density;
		View lineV = view.findViewById(R.id.broken_line);
		int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each side margin is half of a quarter of the screen width. For 1080 px that is 1080/4/2
		// = 135 px, so the line runs between the centres of the first and last of four equal
		// columns.
		lineParams.setMargins(screenWidth / 4 / 2, 0, screenWidth / 4 / 2, 0);
		// New RelativeLayout params replace the XML ones, so any layout rules from XML for this
		// view are dropped and the parent must be a RelativeLayout.
		lineV.setLayoutParams(lineParams);
		/* 头布局 */
		// 预约
		mLinAppointment = (LinearLayout) rootView
				.findViewById(R.id.decoration_header_appointment);
		// 量房设计
		mLinHouse = (LinearLayout) rootView
				.findViewById(R.id.decoration_header_house);
		// 施工
		mLinConstruction = (LinearLayout) rootView
				.findViewById(R.id.decoration_header_construction);
		// 竣工
		mLinComplete = (LinearLayout) rootView
				.findViewById(R.id.decoration_header_complete);
		// Step icons; setChooseItem swaps each between its normal drawable and its highlighted
		// "_p" drawable.
		mIvAppointment = (ImageView) rootView
				.findViewById(R.id.decoration_header_appointment_img);
		mIvHouse = (ImageView) rootView
				.findViewById(R.id.decoration_header_house_img);
		mIvConstruction = (ImageView) rootView
				.findViewById(R.id.decoration_header_construction_img);
		mIvComplete = (ImageView) rootView
				.findViewById(R.id.decoration_header_complete_img);
		// 内容文字
		mTvContentOne = (TextView) rootView
				.findViewById(R.id.decoration_no_content_one);
		mTextViewTitle = (TextView) rootView
				.findViewById(R.id.decoration_no_order_title);
		loginTx = (TextView) rootView
				.findViewById(R.id.decoration_no_order_login_tx);
		// Uses rootView, not the parameter, so rootView must already be assigned.
		mLinPapaw = (LinearLayout) rootView
				.findViewById(R.id.decoration_header_foreman_bublle_ll);
		mBtnRob = (Button) rootView.findViewById(R.id.decoration_no_to_rob);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The screen opens with the bubble hidden, the decoration title set and the appointment
		// step selected.
		mLinPapaw.setVisibility(View.GONE);
		mTextViewTitle.setText(getActivity().getResources().getString(
				R.string.tv_my_decoration));
		setChooseItem(APPLOINTMENT);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		// All six views share this fragment's onClick, which dispatches on the view id.
		loginTx.setOnClickListener(this);
		mLinAppointment.setOnClickListener(this);
		mLinHouse.setOnClickListener(this);
		mLinConstruction.setOnClickListener(this);
		mLinComplete.setOnClickListener(this);
		mBtnRob.setOnClickListener(this);
	}

	/**
	 * 根据不同的状态设置不同的页面
	 * 
	 * @param choose
	 *            当前的状态
	 */
	private void setChooseItem(int choose) {

		// First resets all four icons to normal, so that after the switch only the chosen step is
		// highlighted.
		mIvAppointment
				.setImageResource(R.drawable.state_book_accept);
		mIvHouse
				.setImageResource(R.drawable.state_measure_offer);
		mIvConstruction
				.setImageResource(R.drawable.state_construct_manager);
		mIvComplete
				.setImageResource(R.drawable.state_finish_judgment);

		// A value outside 0 to 3 leaves every icon normal and the content text unchanged.
		switch (choose) {
		case APPLOINTMENT:// 预约
			mIvAppointment
					.setImageResource(R.drawable.state_book_accept_p);
			mTvContentOne.setText(getActivity().getResources().getString(
					R.string.tv_appointment_content_one));
			break;
		case HOUSE:// 量房设计
			mIvHouse
					.setImageResource(R.drawable.state_measure_offer_p);
			mTvContentOne.setText(getActivity().getResources().getString(
					R.string.tv_house_content_one));
			break;
		case CONSTRUCTION:// 施工
			mIvConstruction
					.setImageResource(R.drawable.state_construct_manager_p);
			mTvContentOne.setText(getActivity().getResources().getString(
					R.string.tv_construction_content_one));
			break;
		case COMPLETE:// 竣工
			mIvComplete
					.setImageResource(R.drawable.state_finish_judgment_p);
			mTvContentOne.setText(getActivity().getResources().getString(
					R.string.tv_complete_content_one));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each header step reselects its own state, so tapping the current step just reapplies it.
		switch (v.getId()) {
		case R.id.decoration_header_appointment:// 预约接单
			setChooseItem(APPLOINTMENT);
			break;
		case R.id.decoration_header_complete:// 竣工
			setChooseItem(COMPLETE);
			break;
		case R.id.decoration_header_construction:// 施工
			setChooseItem(CONSTRUCTION);
			break;
		case R.id.decoration_header_house:// 量房设计
			setChooseItem(HOUSE);
			break;
		// Asks the host TabActivity, via getActivity, to switch to tab index 1.
		case R.id.decoration_no_to_rob:// 去抢单
			((TabActivity) getActivity()).goFragment(1);
			break;
		case R.id.decoration_no_order_login_tx:// 登陆
			// Opens the login screen with request code 3 and an empty extra string.
			LoginActivity.start(mActivity, 3, "");
			break;
		}
	}
}
