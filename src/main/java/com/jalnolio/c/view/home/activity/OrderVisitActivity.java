/*
 * Booking screen for the person named in the intent extras, linked to one building site. The
 * intent extras are read into fields, the form is prefilled from the account and the selected
 * city, and the order button sends the booking. Logged-in users get their stored mobile and uCode
 * with the captcha row hidden. Guests must first request a code through onSuccess, which starts
 * the button countdown when sending succeeds. orderChief then submits everything and, for a guest,
 * logs in from the response. mProgressbar is shared by both requests, and onSuccess replaces it
 * with a new instance.
 */
package com.jalnolio.c.view.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.PushNotifyManager;
import com.jalnolio.c.model.City;
import com.jalnolio.c.util.OrderLocationUtil;
import com.jalnolio.c.util.Util;
import com.jalnolio.common.view.ClearEditText;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CountDownButtonHelper;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

public class OrderVisitActivity extends BaseActivity {

    private static final String TAG = OrderVisitActivity.class.getSimpleName();

    ImageView ivBack;

    TextView tvName;

    TextView tvAddress;

    ClearEditText etName;

    ClearEditText etPhone;

    ClearEditText etCode;

    ClearEditText etCity;

    ScrollView scrollView;

    private String chief_name;

    private String address;

    private String building_site_id;

    private String uCode = null;

    private String location;
    private String userPlace;

    private String cityCode = null;

    Button btnCode;

    private boolean isSendCaptchaSuccess = false;

    private CountDownButtonHelper mCountDownButtonHelper;

    Button btnOrder;

    private NiftyProgressBar mProgressbar;

    private NiftyProgressBar getmProgressbar;

    /**
     * The extra keys here must match the ones read back in initData; buildinSiteId is stored under
     * the key "building_site_id".
     */
    public static void start(Context context, String chiefName, String buildinSiteId, String address, String location, String userPlace) {
        Intent starter = new Intent(context, OrderVisitActivity.class);
        starter.putExtra("chief_name", chiefName);
        starter.putExtra("building_site_id", buildinSiteId);
        starter.putExtra("address", address);
        starter.putExtra("location", location);
        starter.putExtra("user_place", userPlace);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_visit);
        // Order matters: initWidget binds every view that initData and initListener dereference,
        // and initData creates the mProgressbar that the order button later shows.
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same TAG, so each visible period of the page
        // is counted once.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvName = (TextView) findViewById(R.id.tvName);
        etName = (ClearEditText) findViewById(R.id.etName);
        etPhone = (ClearEditText) findViewById(R.id.etPhone);
        etCode = (ClearEditText) findViewById(R.id.etCode);
        etCity = (ClearEditText) findViewById(R.id.etCity);
        // Every field gets its own watcher, so typing in a field clears the error style that a
        // failed validation set on that same field.
        etName.addTextChangedListener(new MyTextWatcher(etName));
        etPhone.addTextChangedListener(new MyTextWatcher(etPhone));
        etCode.addTextChangedListener(new MyTextWatcher(etCode));
        etCity.addTextChangedListener(new MyTextWatcher(etCity));
        btnCode = (Button) findViewById(R.id.btnCode);
        btnOrder = (Button) findViewById(R.id.btnOrder);
        // The helper is only started in onSuccess after a code is actually sent; its finish
        // listener in initListener restores the label and background.
        mCountDownButtonHelper = new CountDownButtonHelper(btnCode, "重新发送(", ")", getString(R.string.btn_get_captcha_again_text), 60, 1);
    }

    @Override
    public void initListener() {
        // Registered before the click listeners so the form scrolls above the soft keyboard from
        // the first layout pass.
        controlKeyboardLayout(scrollView, this);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void onFinish() {
                // Resets the label and swaps back the background that the code button's click
                // handler replaced.
                btnCode.setText("获取验证码");
                btnCode.setBackgroundResource(R.drawable.lib_button1_12px_selector);

            }
        });
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty phone returns early, and an invalid one flags the field without
                // sending; only a valid number switches the background and calls onSuccess.
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Util.setEditTextType(etPhone, false);
                    ToastUtil.showLongToast(getBaseContext(), "请输入手机号!");
                    return;
                }
                if (!Util.isPhoneCheck(phone)) {
                    Util.setEditTextType(etPhone, false);
                    ToastUtil.showLongToast(getBaseContext(), "请输入正确的手机号!");
                } else {
                    btnCode.setBackgroundResource(R.drawable.lib_button1_12px_2_selector);
                    onSuccess();
                }
            }
        });

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: name, phone (plus captcha for guests), city, then
                // phone format. The first failure flags its field, shows a toast and sends
                // nothing.
                String name = etName.getText().toString().trim();
                String phone;
                String code = etCode.getText().toString().trim();
                String city = etCity.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Util.setEditTextType(etName, false);
                    ToastUtil.showLongToast(getBaseContext(), "请输入姓名!");
                    return;
                }
                // Both branches read and require the phone the same way; only the guest branch
                // also requires a non-empty captcha.
                if (!AccountManager.hasLogin()) {
                    phone = etPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        Util.setEditTextType(etPhone, false);
                        ToastUtil.showLongToast(getBaseContext(), "请输入手机号!");
                        return;
                    }
                    if (TextUtils.isEmpty(code)) {
                        Util.setEditTextType(etCode, false);
                        ToastUtil.showLongToast(getBaseContext(), "请输入手机验证码!");
                        return;
                    }
                } else {
                    phone = etPhone.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        Util.setEditTextType(etPhone, false);
                        ToastUtil.showLongToast(getBaseContext(), "请输入手机号!");
                        return;
                    }
                }


                if (TextUtils.isEmpty(city)) {
                    Util.setEditTextType(etCity, false);
                    ToastUtil.showLongToast(getBaseContext(), "请输入装修房屋所在城市!");
                    return;
                }

                // Format is checked last, so an empty city is reported before a malformed phone.
                if (!Util.isPhoneCheck(phone)) {
                    Util.setEditTextType(etPhone, false);
                    ToastUtil.showLongToast(getBaseContext(), "请输入正确的手机号!");
                } else {
                    // This is either the plain instance from initData or, after a captcha request,
                    // the one onSuccess created with the sending message.
                    mProgressbar.show();
                    // Logged-in users send their stored uCode and no captcha; guests send the
                    // typed code with a null uCode. chief_id is null on both paths.
                    if (AccountManager.hasLogin()) {
                        orderChief(uCode, null, city, phone, cityCode, null, name, location, userPlace);
                    } else {
                        orderChief(null, code, city, phone, cityCode, null, name, location, userPlace);
                    }
                }


            }
        });
    }


    @Override
    public void initData() {
        mProgressbar = NiftyProgressBar.newInstance(this);
        chief_name = getIntent().getStringExtra("chief_name");
        address = getIntent().getStringExtra("address");
        building_site_id = getIntent().getStringExtra("building_site_id");
        location = getIntent().getStringExtra("location");
        userPlace = getIntent().getStringExtra("user_place");
        tvAddress.setText(address);
        tvName.setText(chief_name);
        // Login state is read once here to set field visibility; the order click checks it again
        // when building the request.
        if (AccountManager.hasLogin()) {
            String phone = AccountManager.getInstance().getMobile();
            uCode = AccountManager.getInstance().getUcode();
            etPhone.setText(phone);
            btnCode.setVisibility(View.GONE);
            etCode.setVisibility(View.GONE);
        } else {
            btnCode.setVisibility(View.VISIBLE);
            etCode.setVisibility(View.VISIBLE);
        }
        // The selected city's name prefills etCity, and its code is kept in cityCode. The order
        // sends whatever name is in the field together with this stored code.
        City city = LBSManager.getSelectedCity();
        etCity.setText(city.cityName);
        cityCode = city.cityCode;

    }

    /**
     * 键盘遮罩问题
     */
    private void controlKeyboardLayout(final ScrollView root, final Activity context) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The keyboard is treated as open when the root view height exceeds the
                        // visible frame bottom by more than 100 px. Example: root height 1920 and
                        // visible bottom 1100 give a difference of 820, which counts as open. A
                        // focused view whose bottom sits at 1250 gives off = 150, so the
                        // ScrollView scrolls to y = 150.
                        Rect r = new Rect();
                        root.getWindowVisibleDisplayFrame(r);
                        int screenHeight = root.getRootView().getHeight();
                        int heightDifference = screenHeight - r.bottom;
                        if (heightDifference > 100) {
                            int[] location = new int[2];
                            View focusView = context.getCurrentFocus();
                            if (focusView != null) {
                                focusView.getLocationInWindow(location);
                                int off = (location[1] + focusView.getHeight()) - r.bottom;
                                // Scrolls only when the focused view's bottom is below the visible
                                // area; scrollTo is absolute, so off is the final position, not a
                                // step.
                                if (r.bottom < location[1] + focusView.getHeight()) {
                                    root.scrollTo(0, off);
                                }
                            }
                        } else {
                            // With the keyboard closed, the form always returns to the top.
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }


    /**
     * Holds the field it was created for, since afterTextChanged only receives the Editable and
     * not the view.
     */
    public class MyTextWatcher implements TextWatcher {

        ClearEditText editText;

        public MyTextWatcher(ClearEditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including programmatic setText calls in initData, so
            // prefilled fields start in the normal style.
            Util.setEditTextType(editText, true);
        }
    }


    public void onSuccess() {
        // Creates a new dialog with the sending message in place of the one from initData. From
        // then on, the order button shows this instance.
        mProgressbar = NiftyProgressBar.newInstance(this)
                .withMessage(getString(R.string.sending_text));
        if (mProgressbar != null && !mProgressbar.isShowing()) {
            mProgressbar.show();
        }

        String phoneNumber = etPhone.getText().toString().trim();

        // uCode is only set by initData for logged-in users, but the code button is hidden for
        // them, so this request normally carries a null uCode and the typed phone.
        API.me().orderChiefCode(uCode, phoneNumber).go(new Callback<String>() {
            @Override
            public void onFinish(String s) {
                // On success the phone field is marked valid and the countdown starts, which keeps
                // the button from sending again until it finishes.
                isSendCaptchaSuccess = true;
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }
                Util.setEditTextType(etPhone, true);
                mCountDownButtonHelper.start();
                ToastUtil.showLongToast(App.getContext(), "验证码发送成功");

            }

            @Override
            public void onError(int code, String message) {
                isSendCaptchaSuccess = false;
                if (mProgressbar != null && mProgressbar.isShowing()) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }
                // A server error marks the phone field invalid and shows the server message only
                // when one was returned.
                Util.setEditTextType(etPhone, false);
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(App.getContext(), message);
                }

            }

            @Override
            public void onNetworkError(boolean isTimeout) {
                isSendCaptchaSuccess = false;
                // This path dismisses without the isShowing check or cancel used above, and leaves
                // the phone field style unchanged.
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                }
                ToastUtil.showError(isTimeout);
            }
        });
    }

    /**
     * 预定接单
     */
    private void orderChief(String uCode, String code, String city_name, String mobile,
                            String city_code, String chief_id, final String user_name, final String location, final String userPlace) {
        // The push registration id is read from the push agent's current state. serve_distance is
        // built from chief_id, which is null from both call sites, and the location extra.
        String umengToken = PushNotifyManager.INSTANCE.mPushAgent.getRegistrationId();
        String serve_distance = OrderLocationUtil.getOrderLocationJson(chief_id, location);
        // The fixed "2" and "3" arguments are passed through unchanged. building_site_id and the
        // session come from activity and app state, not from parameters.
        API.me().orderChief(uCode, code, city_name, mobile, city_code, chief_id, user_name, CC.getDeviceToken(), umengToken, "2",
                "3", building_site_id, App.getSession(), serve_distance, userPlace)
                .go(new Callback.PrepareCallback<UserInfo>() {
                    @Override
                    public boolean prepare(String jsonString, UserInfo body) {
                        // prepare receives both the raw JSON and the parsed UserInfo. For a guest,
                        // it stores the returned tel and logs in with them, so the user is signed
                        // in when onFinish runs. It always returns true.
                        if (!AccountManager.hasLogin()) {
                            AccountManager.getInstance().setMobile(body.tel);
                            AccountManager.getInstance().doLogin(jsonString, body, false);
                        }
                        return true;
                    }

                    @Override
                    public void onFinish(UserInfo info) {
                        // An analytics event is recorded before the dialog closes. After the
                        // confirmation toast, the activity finishes and returns to the caller.
                        MobclickAgent.onEvent(OrderVisitActivity.this, "126220001");
                        if (mProgressbar != null && mProgressbar.isShowing()) {
                            mProgressbar.dismiss();
                        }
                        ToastUtil.showLongToast(App.getContext(), "您的预约我们已收到，会尽快安排客服联系您");
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (mProgressbar != null && mProgressbar.isShowing()) {
                            mProgressbar.dismiss();
                        }
                        // Falls back to the local order-error string when the server sends an
                        // empty or null message.
                        String msg = TextUtils.isEmpty(message) ? getResources().getString(R.string.house_design_order_error) : message;
                        ToastUtil.showLongToast(App.getContext(), msg);
                    }

                    @Override
                    public void onNetworkError(boolean isTimeout) {
                        if (mProgressbar != null && mProgressbar.isShowing()) {
                            mProgressbar.dismiss();
                        }
                        // The form stays open after network and server errors, so the user can
                        // retry with the same input.
                        ToastUtil.showError(isTimeout);
                    }
                });
    }
}
