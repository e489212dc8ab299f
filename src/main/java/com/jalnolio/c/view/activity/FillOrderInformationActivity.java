/*
 * Collects a customer's name, phone and city, plus an SMS captcha when no account is logged in,
 * and submits an order for the foremen passed in through the launching Intent. start packs the
 * foreman list and a place string into the Intent. onCreate then runs initWidget, initData and
 * initListener in that order, because initData fills views found by initWidget and adds one row
 * per foreman. initData also builds the JSON id list and location map that the order button sends.
 * A successful order logs in a guest from the response, lowers the cart count and opens the
 * success screen, and a back press asks for confirmation first.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.CartManager;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.PushNotifyManager;
import com.jalnolio.c.manager.UniverseManager;
import com.jalnolio.c.model.ForemanInfo;
import com.jalnolio.c.util.OrderLocationUtil;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CircleImageView;
import com.jalnolio.common.view.ClearEditText;
import com.jalnolio.common.view.CountDownButtonHelper;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.ImageLoader;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 填写下单信息
 */
public class FillOrderInformationActivity extends BaseActivity {

    /**
     * Used as the page name for the paired analytics page start and end calls in onResume and
     * onPause.
     */
    private static final String TAG = FillOrderInformationActivity.class.getSimpleName();
    private LinearLayout llName;
    private EditText etName;
    private LinearLayout llPhone;
    private EditText etPhone;
    private LinearLayout llVerify;
    private EditText etVerify;
    private LinearLayout llCity;
    private EditText etCity;
    private View btnOrder;
    private TextView tvCaptcha;
    private LinearLayout llOrderForeman;
    private LayoutInflater inflater;
    /**
     * Read once in initData from the account and city managers and sent unchanged with every order
     * request from this screen.
     */
    private String uCode = null;
    private String cityCode = null;
    /**
     * JSON array of foreman ids built in initData; for foremen with ids 12 and 34 it holds
     * ["12","34"], and for a null or empty list it holds [].
     */
    private String ids;
    /**
     * Starts as the account's mobile and is overwritten with the trimmed phone field on each order
     * tap, so the prepare callback stores the number the user actually submitted.
     */
    private String mobile;
    private CountDownButtonHelper mCountDownButtonHelper;
    private ArrayList<ForemanInfo> foremanInfos;
    private String place;
    /**
     * Per-foreman location JSON from OrderLocationUtil, built in initData and sent alongside ids.
     */
    private String locations;

    /**
     * The list travels as a Serializable extra under the key foremanInfos and the place under
     * place; initData reads them back by these same keys, so the keys must stay in step.
     */
    public static void start(Context aty, ArrayList<ForemanInfo> foremanInfos, String place) {
        Intent starter = new Intent(aty, FillOrderInformationActivity.class);
        starter.putExtra("foremanInfos", foremanInfos);
        starter.putExtra("place", place);
        aty.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_order);
        // Must be set before initData, because initData calls setForeman, which inflates rows with
        // this inflater.
        inflater = LayoutInflater.from(this);
        initWidget();
        initData();
        initListener();

        // Analytics event whose label depends on whether an account is logged in.
        MobclickAgent.onEvent(this, "105220004", AccountManager.hasLogin() ? "登陆" : "非登陆");
    }

    @Override
    public void initWidget() {
        llName = (LinearLayout) findViewById(R.id.llName);
        etName = (ClearEditText) findViewById(R.id.etName);
        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        etPhone = (ClearEditText) findViewById(R.id.etPhone);
        llVerify = (LinearLayout) findViewById(R.id.llVerify);
        // The captcha row is hidden for logged-in users; the order button checks
        // etVerify.isShown(), so a hidden row skips the captcha check entirely.
        llVerify.setVisibility(AccountManager.hasLogin() ? View.GONE : View.VISIBLE);
        etVerify = (ClearEditText) findViewById(R.id.etVerify);
        llCity = (LinearLayout) findViewById(R.id.llCity);
        etCity = (ClearEditText) findViewById(R.id.etCity);
        btnOrder = findViewById(R.id.btn_order);
        llOrderForeman = (LinearLayout) findViewById(R.id.llOrderForeman);

        tvCaptcha = (TextView) findViewById(R.id.tvCaptcha);
        // Bound to tvCaptcha; it is started only after an SMS is sent, and the finish listener set
        // in initListener restores the button's text and color.
        mCountDownButtonHelper = new CountDownButtonHelper(tvCaptcha, "", "S", getString(R.string.btn_get_captcha_again_text), 60, 1);
    }

    @Override
    public void initData() {
        mobile = AccountManager.getInstance().getMobile();
        // If the Intent has no list, the null check below skips the loop, leaving no foreman rows
        // and an empty id array.
        foremanInfos = (ArrayList<ForemanInfo>) getIntent().getSerializableExtra("foremanInfos");
        place = getIntent().getStringExtra("place");
        ArrayList<String> chiefIds = new ArrayList<>();
        Map<String, String> chiefLocations = new HashMap<>();
        if (foremanInfos != null && foremanInfos.size() > 0) {
            for (ForemanInfo info : foremanInfos) {
                chiefIds.add(info.foremanId);
                // An empty location is replaced with "0" so every id has an entry; foremen A with
                // location "x" and B with none give {A:"x", B:"0"}. A duplicate foremanId keeps
                // only its last location in the map, while chiefIds and the row list keep both.
                if (TextUtils.isEmpty(info.location)) {
                    chiefLocations.put(info.foremanId, "0");
                } else {
                    chiefLocations.put(info.foremanId, info.location);
                }
                setForeman(info);

            }
        }
        ids = new Gson().toJson(chiefIds);
        locations = OrderLocationUtil.getOrderLocationJson(chiefLocations);
        uCode = AccountManager.getInstance().getUcode();
        cityCode = CC.getCityCode();
        // Values saved by setOrderInfo on an earlier order tap, indexed as name, city, phone to
        // match that call; an empty city falls back to the selected LBS city, and an empty phone
        // falls back to the account mobile.
        String[] orderInfo = UniverseManager.getInstance().getOrderInfo();
        if (!TextUtils.isEmpty(orderInfo[0]))
            etName.setText(orderInfo[0]);
        if (!TextUtils.isEmpty(orderInfo[1]))
            etCity.setText(orderInfo[1]);
        else
            etCity.setText(LBSManager.getSelectedCity().cityName);
        if (!TextUtils.isEmpty(orderInfo[2]))
            etPhone.setText(orderInfo[2]);
        else
            etPhone.setText(mobile);

    }

    @Override
    public void initListener() {
        // Sending an SMS turns the text gray; when the countdown ends, this resets it to the send
        // prompt in orange.
        mCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void onFinish() {
                tvCaptcha.setText("发送验证码");
                tvCaptcha.setTextColor(Color.parseColor("#ff9000"));
            }
        });

        // Each of the four watchers clears the red error styling set by validation as soon as that
        // field is edited. They are added after initData, so the prefilled text does not trigger
        // them.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etName.setHintTextColor(Color.parseColor("#999999"));
                llName.setBackgroundResource(R.drawable.shape_edit_corners);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etPhone.setHintTextColor(Color.parseColor("#999999"));
                llPhone.setBackgroundResource(R.drawable.shape_edit_corners);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etVerify.setHintTextColor(Color.parseColor("#999999"));
                llVerify.setBackgroundResource(R.drawable.shape_edit_corners);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etCity.setHintTextColor(Color.parseColor("#999999"));
                llCity.setBackgroundResource(R.drawable.shape_edit_corners);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Logs the tap, then checks name, phone, city and, if shown, the captcha, in that order.
        // The first empty field gets a red hint, a red border and a toast, and submission stops
        // there.
        btnOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.hasLogin())
                    MobclickAgent.onEvent(FillOrderInformationActivity.this, "105220001", "登录");
                else
                    MobclickAgent.onEvent(FillOrderInformationActivity.this, "105220001", "未登录");
                //验证姓名
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    etName.setHintTextColor(Color.parseColor("#d80000"));
                    llName.setBackgroundResource(R.drawable.shape_edit_corners_red);
                    ToastUtil.show("请输入姓名");
                    return;
                }
                // Assigns the field rather than a local so the prepare callback below sees the
                // submitted number.
                mobile = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    etPhone.setHintTextColor(Color.parseColor("#d80000"));
                    llPhone.setBackgroundResource(R.drawable.shape_edit_corners_red);
                    ToastUtil.show("请输入电话号码");
                    return;
                }
                String city = etCity.getText().toString().trim();
                if (TextUtils.isEmpty(city)) {
                    etCity.setHintTextColor(Color.parseColor("#d80000"));
                    llCity.setBackgroundResource(R.drawable.shape_edit_corners_red);
                    ToastUtil.show("请输入城市");
                    return;
                }
                String captcha = etVerify.getText().toString().trim();

                // isShown is false while llVerify is GONE, so logged-in users pass with whatever
                // the hidden field holds, normally an empty string.
                if (etVerify.isShown()) {
                    if (TextUtils.isEmpty(captcha)) {
                        etVerify.setHintTextColor(Color.parseColor("#d80000"));
                        llVerify.setBackgroundResource(R.drawable.shape_edit_corners_red);
                        ToastUtil.show("请输入验证码");
                        return;
                    }
                }
                String token = CC.getDeviceToken();
                String umengToken = PushNotifyManager.INSTANCE.mPushAgent.getRegistrationId();
                // Saved before the request is sent, so the form is prefilled next time even if
                // this order fails.
                UniverseManager.getInstance().setOrderInfo(name, city, mobile);
                // The progress bar is dismissed in onFinish, onError and onNetworkError, so every
                // callback path clears it.
                showBar();
                // The arguments are positional and must match the order of the orderChief
                // parameters in API.
                API.me()
                        .orderChief(uCode,
                                    captcha, city, mobile, cityCode, ids, name, token, umengToken, "2", "1065", "", App.getSession(), locations, place)
                        .go(new Callback.PrepareCallback<UserInfo>() {
                            @Override
                            public boolean prepare(String json, UserInfo ret) {
                                // Runs with the raw JSON and parsed UserInfo before onFinish; for
                                // a guest it stores the submitted mobile and logs in from the
                                // response, and it always returns true.
                                if (!AccountManager.hasLogin()) {
                                    AccountManager.getInstance().setMobile(mobile);
                                    AccountManager.getInstance().doLogin(json, ret, false);
                                }
                                return true;
                            }

                            @Override
                            public void onFinish(UserInfo info) {

                                MobclickAgent.onEvent(FillOrderInformationActivity.this, "105220002");
                                // Lowers the cart badge by the number of foremen ordered; with 5
                                // in the cart and 2 ordered, it becomes 3.
                                CartManager.getInstance().setCartNum(CartManager.getInstance().getCartNum() - foremanInfos.size());

                                dismissBar();

                                // A has_pwd of "0" is treated as a new user. Because prepare may
                                // already have logged in a guest, the account's value is read
                                // whenever a login is in place, and the response's value is used
                                // only when none is.
                                boolean isNewUser;
                                if (AccountManager.hasLogin())
                                    isNewUser = AccountManager.getInstance().getAccount().has_pwd.equals("0") ? true
                                            : false;
                                else
                                    isNewUser = info.has_pwd.equals("0") ? true : false;
                                OrderSuccessActivity.showActivity(FillOrderInformationActivity.this, isNewUser);
                                // Closing the form keeps back navigation from the success screen
                                // from returning to an already submitted order.
                                finish();
                            }

                            @Override
                            public void onError(int code, String errorMessage) {
                                dismissBar();
                                // A toast appears only when the server gives a non-empty message;
                                // otherwise the error just clears the progress bar.
                                if (!TextUtils.isEmpty(errorMessage))
                                    ToastUtil.showLongToast(FillOrderInformationActivity.this.getBaseContext(), errorMessage);
                            }

                            @Override
                            public void onNetworkError(boolean isServerCrash) {
                                dismissBar();
                                ToastUtil.showError(isServerCrash);
                            }
                        });
            }
        });

        // Requests an SMS captcha for the typed phone number. The local mobile shadows the field,
        // so this tap never changes what the order button sends.
        tvCaptcha.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                final String mobile = etPhone.getText().toString().trim();
                // An empty number gets the red error styling, while a number that is only too
                // short gets just a toast. Fewer than 11 characters is rejected, so "1380013800"
                // (10) fails and longer input passes.
                if (TextUtils.isEmpty(mobile)) {
                    etPhone.setHintTextColor(Color.parseColor("#d80000"));
                    llPhone.setBackgroundResource(R.drawable.shape_edit_corners_red);
                    ToastUtil.showLongToast(App.getContext(), R.string.input_phone_number);
                    return;
                } else if (mobile.length() < 11) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_error);
                    return;
                }

                showBar();
                // On success it starts the countdown and grays the button. On error it marks the
                // phone field red, including its text color, which the phone watcher does not
                // reset because it restores only the hint and border.
                AccountManager.getInstance().sendSMS(mobile, 0, new Callback<String>() {
                    @Override
                    public void onFinish(String fid) {
                        dismissBar();
                        mCountDownButtonHelper.start();
                        tvCaptcha.setTextColor(getResources().getColor(R.color.common_gray));
                        ToastUtil.showLongToast(FillOrderInformationActivity.this, "验证码发送成功");
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        dismissBar();
                        etPhone.setHintTextColor(Color.parseColor("#d80000"));
                        etPhone.setTextColor(Color.parseColor("#d80000"));
                        llPhone.setBackgroundResource(R.drawable.shape_edit_corners_red);
                        if (!TextUtils.isEmpty(errorMessage))
                            ToastUtil.showLongToast(FillOrderInformationActivity.this, errorMessage);
                    }

                    @Override
                    public void onNetworkError(boolean isServerCrash) {
                        dismissBar();
                        ToastUtil.showError(isServerCrash);
                    }
                });
            }
        });
    }

    /**
     * Inflates with attachToRoot false and then adds the view explicitly, so each call appends
     * exactly one row to llOrderForeman; the avatar shows the default round head until the picture
     * loads.
     */
    public void setForeman(ForemanInfo info) {
        View view = inflater.inflate(R.layout.item_star_foreman_list, llOrderForeman, false);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        CircleImageView civHead = (CircleImageView) view.findViewById(R.id.civHead);
        ImageView ivStar = (ImageView) view.findViewById(R.id.ivStar);
        tvName.setText(info.name);
        ImageLoader.load(info.pic_url).loading(R.drawable.default_head_round).in(civHead);
        llOrderForeman.addView(view);
    }

    /**
     * Takes a View so it can serve as a click handler, and routes through onBackPressed so the
     * confirmation dialog still appears.
     */
    public void goOnBackPressed(View view) {
        onBackPressed();
    }

    /**
     * super is not called, so the screen closes only when the dialog's OK button runs finish;
     * dismissing the dialog keeps the form and its input.
     */
    @Override
    public void onBackPressed() {
        NiftyDialog.newInstance(this).withMessage("信息尚未提交，确认离开吗？")
                   .withBtnOkClick(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           finish();
                       }
                   })
                   .show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with onPageEnd in onPause so each visit is counted as one page session.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
