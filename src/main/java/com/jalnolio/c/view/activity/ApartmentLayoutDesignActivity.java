/*
 * Collects a name, phone number and city to book a house-design service, and shows a banner
 * carousel and two sample images loaded from the server. On creation the widgets are bound, then
 * `initData` picks the login-dependent form mode and starts `populateData`, and only then are
 * listeners attached. Logged-out users must request an SMS captcha through `onSuccess`, which
 * drives a countdown on the captcha button that ends in `onFinish`. The send button validates the
 * fields and calls `orderChief`. On success, `orderChief` logs the user in if needed and opens the
 * order result page. Touches outside the focused input hide the keyboard, and a layout listener
 * scrolls the form so the focused field stays above the keyboard.
 */
package com.jalnolio.c.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.cases.view.CommentOrderResultActivity;
import com.jalnolio.c.entity.DesignFocus;
import com.jalnolio.c.entity.HouseDesignResult;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.PushNotifyManager;
import com.jalnolio.c.util.OrderLocationUtil;
import com.jalnolio.c.util.Util;
import com.jalnolio.common.view.ClearEditText;
import com.jalnolio.c.view.NoDoubleClickListener;
import com.jalnolio.c.view.fragment.DesignImageFragment;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CirclePageIndicatorV2;
import com.jalnolio.common.view.CountDownButtonHelper;
import com.jalnolio.common.view.CountDownButtonHelper.OnFinishListener;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.talmevan.engine.Callback.PrepareCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 户型设计页面
 */
public class ApartmentLayoutDesignActivity extends BaseActivity implements
		OnFinishListener {
	private ImageView ivBack;
	private ScrollView scroll;
	private TextView tvText;
	private ViewPager loopPager;
	private CirclePageIndicatorV2 indicator;
	private ImageView img1, img2;

	private ClearEditText etName;
	private LinearLayout llPhone;
	private ClearEditText etPhone;
	private ClearEditText etVerifyCode;
	private Button btnVerifyCode;
	private ClearEditText etPhone2;

	private ClearEditText etCity;
	private Button btnSend;
	/**
	 * True selects the logged-out form (etPhone plus captcha), false the logged-in form (prefilled
	 * etPhone2). `initData` sets it and the send button reads it.
	 */
	private boolean isCheck = true;
	private InputMethodManager imm;
	private static final String TAG = ApartmentLayoutDesignActivity.class
			.getSimpleName();
	/**
	 * Set only for logged-in users in `initData`. Otherwise it stays null and is passed as null to
	 * the captcha and order requests.
	 */
	private String uCode = null;
	/**
	 * Records whether the last captcha request succeeded, so `onFinish` knows whether to show the
	 * "send again" label.
	 */
	private boolean isSendCaptchaSuccess = false;
	/**
	 * Taken from the selected city in `initData` and sent with the order, while the visible city
	 * text can still be edited.
	 */
	private String cityCode = null;

	private NiftyProgressBar mProgressbar;
	private CountDownButtonHelper mCountDownButtonHelper;
	int i = 0;

	/**
	 * Starts this screen with no extras, since all its data comes from the account, location and
	 * network.
	 */
	public static void showActivity(Context aty) {
		Intent it = new Intent(aty, ApartmentLayoutDesignActivity.class);
		aty.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apartment_layout_design);
		// The order matters: `initListener` uses `mCountDownButtonHelper`, which `initWidget`
		// creates, and `initData` fills fields before the text watchers are attached.
		initWidget();
		initData();
		initListener();
		// The login state is reported as the event label ("登陆" when logged in, "非登陆" otherwise).
		String content = AccountManager.hasLogin() ? "登陆" : "非登陆";
		MobclickAgent.onEvent(this, "115220004", content);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with `onPageEnd` in `onPause` under the same TAG so page time is tracked per
		// visit.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void initListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置布局随软键盘顶动
		controlKeyboardLayout(scroll, this);

		// Every input gets its own watcher, so any edit clears that field's error styling set by
		// `Util.setEditTextType(..., false)`.
		etPhone.addTextChangedListener(new MyTextWatcher(etPhone));
		etPhone2.addTextChangedListener(new MyTextWatcher(etPhone2));
		etVerifyCode.addTextChangedListener(new MyTextWatcher(etVerifyCode));
		etCity.addTextChangedListener(new MyTextWatcher(etCity));
		etName.addTextChangedListener(new MyTextWatcher(etName));

		// When the countdown ends, the label resets to "获取验证码" and the activity's `onFinish` runs.
		// If a captcha was sent, `onFinish` overwrites that label with the "send again" string.
		mCountDownButtonHelper
				.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
					@Override
					public void onFinish() {
						btnVerifyCode.setText("获取验证码");
						ApartmentLayoutDesignActivity.this.onFinish();
					}
				});
		// Checks that the number is non-empty and well-formed before requesting a captcha. On
		// failure it marks etPhone as invalid and shows a toast instead of calling the server.
		btnVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					Util.setEditTextType(etPhone, false);
					ToastUtil.showLongToast(ApartmentLayoutDesignActivity.this,
							"请输入手机号!");
					return;
				} else if (!Util.isPhoneCheck(phone)) {
					Util.setEditTextType(etPhone, false);
					ToastUtil.showLongToast(ApartmentLayoutDesignActivity.this,
							"请输入正确的手机号!");
					return;
				} else {
					onSuccess();
				}
			}
		});
		btnSend.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				String name = etName.getText().toString().trim();
				String code = etVerifyCode.getText().toString().trim();
				String city_name = etCity.getText().toString().trim();
				String mobile = "";
				// Fields are checked in a fixed order: name, then phone (and captcha when logged
				// out), then city, then phone format. Only the first failing field is flagged.
				if (TextUtils.isEmpty(name)) {
					Util.setEditTextType(etName, false);
					ToastUtil.showLongToast(ApartmentLayoutDesignActivity.this,
							"请输入姓名!");
					return;
				}
				if (isCheck) {
					mobile = etPhone.getText().toString().trim();
					if (TextUtils.isEmpty(mobile)) {
						Util.setEditTextType(etPhone, false);
						ToastUtil.showLongToast(
								ApartmentLayoutDesignActivity.this, "请输入手机号!");
						return;
					}
					if (TextUtils.isEmpty(code)) {
						Util.setEditTextType(etVerifyCode, false);
						ToastUtil.showLongToast(
								ApartmentLayoutDesignActivity.this, "请输入手机验证码!");
						return;
					}
				} else {
					mobile = etPhone2.getText().toString().trim();
					if (TextUtils.isEmpty(mobile)) {
						Util.setEditTextType(etPhone2, false);
						ToastUtil.showLongToast(
								ApartmentLayoutDesignActivity.this, "请输入手机号!");
						return;
					}
				}

				if (TextUtils.isEmpty(city_name)) {
					Util.setEditTextType(etCity, false);
					ToastUtil.showLongToast(ApartmentLayoutDesignActivity.this,
							"请输入装修房屋所在城市!");
					return;
				}

				// `mobile` comes from whichever phone field the current mode uses, so the error
				// styling goes to that same field.
				if (!Util.isPhoneCheck(mobile)) {
					if (isCheck) {
						Util.setEditTextType(etPhone, false);
					} else {
						Util.setEditTextType(etPhone2, false);
					}
					ToastUtil.showLongToast(ApartmentLayoutDesignActivity.this,
							"请输入正确的手机号!");
					return;
				}

				showBar();
				// Logged-in users send their uCode and no captcha. Logged-out users send no token
				// but the typed captcha, which the server checks against the earlier
				// `orderChiefCode` request.
				if (AccountManager.hasLogin()) {
					MobclickAgent.onEvent(ApartmentLayoutDesignActivity.this,
							"115220002", "登录");
					orderChief(uCode, null, city_name, mobile, cityCode, null,
							name, "1430");
				} else {
					MobclickAgent.onEvent(ApartmentLayoutDesignActivity.this,
							"115220002", "未登录");
					orderChief(null, code, city_name, mobile, cityCode, null,
							name, "1430");
				}
			}
		});
	}

	@Override
	public void initData() {
		// Placeholder text with a default count. `populateData` replaces it once the server
		// returns a reservation number.
		String format = "已有<font color = '#ff9000' size='12'>数万</font>人预约过该服务，每日仅限<font color='#de3031' size='15'>50</font>个名额";
		tvText.setText(Html.fromHtml(format));
		// Sets up an empty adapter right away, so the pager has a valid state before the network
		// banners arrive.
		initBanner(null);

		String mobile = AccountManager.getInstance().getMobile();
		// Logged-out users see the phone and captcha row. Logged-in users get the stored mobile in
		// etPhone2 and no captcha step.
		if (!AccountManager.hasLogin()) {
			isCheck = true;
			llPhone.setVisibility(View.VISIBLE);
		} else {
			isCheck = false;
			uCode = AccountManager.getInstance().getUcode();
			llPhone.setVisibility(View.GONE);
			etPhone2.setVisibility(View.VISIBLE);
			etPhone2.setText(mobile);
		}
		etCity.setText(LBSManager.getSelectedCity().cityName);
		cityCode = LBSManager.getSelectedCity().cityCode;
		populateData();
	}

	@Override
	public void initWidget() {
		ivBack = (ImageView) findViewById(R.id.ivBack);
		scroll = (ScrollView) findViewById(R.id.scroll);
		tvText = (TextView) findViewById(R.id.tvText);
		tvText.setMovementMethod(LinkMovementMethod.getInstance());
		etName = (ClearEditText) findViewById(R.id.etName);

		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		etPhone = (ClearEditText) findViewById(R.id.etPhone);
		etVerifyCode = (ClearEditText) findViewById(R.id.etVerifyCode);
		btnVerifyCode = (Button) findViewById(R.id.btnVerifyCode);
		etPhone2 = (ClearEditText) findViewById(R.id.etPhone2);

		etCity = (ClearEditText) findViewById(R.id.etCity);
		btnSend = (Button) findViewById(R.id.btnSend);
		loopPager = (ViewPager) findViewById(R.id.vpLoopView);
		indicator = (CirclePageIndicatorV2) findViewById(R.id.indicator);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		// Builds the countdown on btnVerifyCode with the label prefix "重新发送(" and suffix ")".
		// `initListener` attaches its finish listener later.
		mCountDownButtonHelper = new CountDownButtonHelper(
				btnVerifyCode, "重新发送(", ")",
				getString(R.string.btn_get_captcha_again_text), 60, 1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN can hide the keyboard. Every event still reaches the views either
		// through `super.dispatchTouchEvent` or through the window's `superDispatchTouchEvent`.
		boolean ret = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, event)) {
				// The input method service is looked up lazily on the first touch that needs it
				// and then cached.
				if (imm == null) {
					imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				}
				if (imm != null && getWindow().peekDecorView() != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		// Reached only when no view in the window consumed the event, so the activity's own
		// `onTouchEvent` decides the result.
		ret = onTouchEvent(event);
		return ret;
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * rectangle in window coordinates.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Uses strict bounds. For example, a field at (20,300) sized 200x50 spans x 20–220 and
			// y 300–350. A touch at (100,320) keeps the keyboard open, while a touch exactly on
			// x=20 counts as outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void initBanner(List<DesignFocus> banners) {
		if (banners == null) {
			banners = new ArrayList<DesignFocus>();
		}
		LoopPagerAdapter loopAdapter = new LoopPagerAdapter(
				getSupportFragmentManager(), banners);
		loopPager.setAdapter(loopAdapter);
		// With one banner or none there is nothing to page between, so the indicator is hidden.
		if (banners.size() > 1) {
			indicator.setViewPager(loopPager, banners.size());
			indicator.setVisibility(View.VISIBLE);
			indicator.requestLayout();
		} else {
			indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Pager adapter for banner
	 */
	public class LoopPagerAdapter extends FragmentStatePagerAdapter {
		List<DesignFocus> banners;

		public LoopPagerAdapter(FragmentManager fm,
				List<DesignFocus> banners) {
			super(fm);
			this.banners = banners;
		}

		@Override
		public int getCount() {
			// Returns 0 for no banners and 1 for a single one. With two or more it reports
			// `Integer.MAX_VALUE`, so the pager can keep swiping through the banners in a loop.
			return banners == null || banners.size() == 0 ? 0 : (banners.size() == 1 ? 1 : Integer.MAX_VALUE);
		}

		@Override
		public Fragment getItem(int position) {
			// Maps the virtual position back onto the real list. For example, with 3 banners,
			// position 7 gives 7 % 3 = 1, which is the second banner.
			final int index = position % banners.size();
			return DesignImageFragment.newInstance(index, banners.get(index));
		}
	}

	public class MyTextWatcher implements TextWatcher {
		ClearEditText editText;

		public MyTextWatcher(ClearEditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit, including clearing the field, resets the field to its normal look, so the
			// error state lasts only until the user changes the text.
			Util.setEditTextType(editText, true);
		}

	}

	/**
	 * Requests an SMS captcha for the number in etPhone. On success it starts the button
	 * countdown. On failure it marks the phone field as invalid or reports the network error.
	 */
	public void onSuccess() {
		String mobile = etPhone.getText().toString().trim();

		API.me().orderChiefCode(uCode, mobile)
				.go(new Callback<String>() {
					@Override
					public void onFinish(String data) {
						isSendCaptchaSuccess = true;
						if (!isFinishing()) {
							if (mProgressbar != null && mProgressbar.isShowing()) {
								mProgressbar.dismiss();
								mProgressbar.cancel();
							}
						}
						btnVerifyCode.setBackgroundResource(R.drawable.lib_button1_12px_2_selector);
						Util.setEditTextType(etPhone, true);

						// The countdown starts only after the server confirms the send, so a
						// failed request does not lock the button.
						mCountDownButtonHelper.start();
						ToastUtil.showLongToast(App.getContext(), "验证码发送成功");
					}

					@Override
					public void onError(int code, String msg) {
						isSendCaptchaSuccess = false;
						if (!isFinishing()) {
							if (mProgressbar != null && mProgressbar.isShowing()) {
								mProgressbar.dismiss();
								mProgressbar.cancel();
							}
						}
						Util.setEditTextType(etPhone, false);
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showLongToast(App.getContext(), msg);
						}
					}

					@Override
					public void onNetworkError(boolean timeout) {
						isSendCaptchaSuccess = false;
						if (mProgressbar != null) {
							mProgressbar.dismiss();
						}
						// A network error restores the button background directly, because no
						// countdown was started that would later call `onFinish`.
						ApartmentLayoutDesignActivity.this.onFinish();
						ToastUtil.showError(timeout);
					}
				});
	}

	@Override
	public void onFinish() {
		if (isSendCaptchaSuccess) {
			btnVerifyCode.setText(R.string.btn_send_again_captcha_text);
		}
		btnVerifyCode
				.setBackgroundResource(R.drawable.lib_button1_12px_selector);
	}

	/**
	 * Uses a global layout listener, so it rechecks on every layout pass, including each time the
	 * keyboard opens or closes.
	 */
	private void controlKeyboardLayout(final ScrollView root,
			final Activity context) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						root.getWindowVisibleDisplayFrame(r);
						int screenHeight = root.getRootView().getHeight();
						int heightDiffernce = screenHeight - r.bottom;
						// A gap of more than 100 px between the root view's bottom and the visible
						// frame is treated as the keyboard being open.
						if (heightDiffernce > 100) {

							int[] location = new int[2];
							View currentFocus = context.getCurrentFocus();
							if (currentFocus == null)
								return;
							currentFocus.getLocationInWindow(location);
							// `h` is how far the focused view's bottom reaches below the visible
							// area. For example, with r.bottom=1100 and a field at y=1200 with
							// height 100, h=200, and the scroll view moves to y=200. `scrollTo`
							// sets an absolute offset, not a relative one.
							int h = location[1] + currentFocus.getHeight()
									- r.bottom;
							if (r.bottom < location[1]
									+ currentFocus.getHeight()) {

								root.scrollTo(0, h);
							}
						} else {
							// When the keyboard is closed, the form is scrolled back to its top.
							root.scrollTo(0, 0);
						}
					}
				});
	}

	/**
	 * Loads the banners, two sample images and the reservation count, with the progress bar shown
	 * until any of the three callbacks runs.
	 */
	private void populateData() {
		showBar();
		API.me().houseDesign()
				.go(new Callback<HouseDesignResult>() {
					@Override
					public void onFinish(HouseDesignResult ret) {
						dismissBar();
						initBanner(ret.focus);
						// The response is expected to hold at least two design sketches, one for
						// each sample image.
						ImageLoader(ret.design_sketch.get(0).pic_url, img1);
						ImageLoader(ret.design_sketch.get(1).pic_url, img2);
						String format = "数万";
						// An empty reservation number keeps the default "数万" text, so the banner
						// sentence always has a value.
						if (!TextUtils.isEmpty(ret.reservation_number)) {
							format = ret.reservation_number;
						}
						tvText.setText(Html
								.fromHtml("已有<font color = '#ff9000' size='12'>"
										+ format
										+ "</font>人预约过该服务，每日仅限<font color='#de3031' size='15'>50</font>个名额"));
					}

					@Override
					public void onError(int code, String msg) {
						dismissBar();
						ToastUtil.showLongToast(App.getContext(), msg);
					}

					@Override
					public void onNetworkError(boolean timeout) {
						dismissBar();
						ToastUtil.showError(timeout);
					}
				});
	}

	/**
	 * Places the order. `token` and `captcha` are used as alternatives, as chosen by the send
	 * button, and the device token and push registration id go along with it.
	 */
	private void orderChief(String token, String captcha, String city_name,
			String mobile, String city_code, String chief_id, String user_name,
			String house_type) {

		String umengToken = PushNotifyManager.INSTANCE.mPushAgent
				.getRegistrationId();
		String orderJson = OrderLocationUtil.getOrderLocationJson(chief_id,
				"3");
		API.me()
				.orderChief(token, captcha, city_name, mobile, city_code,
						chief_id, user_name, CC.getDeviceToken(),
						umengToken, "2", house_type, "", "", orderJson, "3")
				.go(new PrepareCallback<UserInfo>() {
					@Override
					public boolean prepare(String data, UserInfo obj) {
						// 登陆并储存token
						if (!AccountManager.hasLogin()) {
							AccountManager.getInstance().setMobile(obj.tel);
							AccountManager.getInstance().doLogin(data, obj,
									false);
						}
						return true;
					}

					@Override
					public void onFinish(UserInfo info) {
						MobclickAgent.onEvent(
								ApartmentLayoutDesignActivity.this, "115220003");
						dismissBar();
						CommentOrderResultActivity
								.showActivity(ApartmentLayoutDesignActivity.this);
						// Closing this screen after opening the result page means Back does not
						// return to the filled form.
						finish();
					}

					@Override
					public void onError(int code, String msg) {
						dismissBar();
						// Falls back to a local error string when the server gives no message, so
						// the user always sees some feedback.
						if (TextUtils.isEmpty(msg)) {
							msg = getResources()
									.getString(
											R.string.house_design_order_error);
						}
						ToastUtil.showLongToast(App.getContext(), msg);
					}

					@Override
					public void onNetworkError(boolean timeout) {
						dismissBar();
						ToastUtil.showError(timeout);
					}
				});
	}

	/**
	 * Delegates to the library loader, which puts the image at `url` into `imgView`.
	 */
	public void ImageLoader(String url, ImageView imgView) {
		com.talmevan.ImageLoader.load(url, imgView);
	}
}
