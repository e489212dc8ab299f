/*
 * Runs a two-step phone registration screen. Step one checks the phone number, asks for an SMS
 * captcha and submits the number with a four-character captcha. On success, its layout is swapped
 * for step two, which takes a password and completes registration. Every click, including the
 * finish button added later, goes through the single onClick switch, and a countdown helper holds
 * back the captcha button until its onFinish callback restores it. Server replies other than the
 * expected success strings are treated as a URL and opened in WebActivity.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CountDownButtonHelper;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.HttpUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,
        CountDownButtonHelper.OnFinishListener {

    private Button mCaptchaBtn, mNextBtn, mFinishBtn;
    private TextView mLicense, mLogin;
    private TextView mCheckBox;
    private EditText mPhoneNumberEdit, mCaptchaEdit, mPasswordEdit;
    private LinearLayout mContainerLayout;
    private View layoutStep1, layoutStep2;
    private CountDownButtonHelper mCountDownButtonelper;
    private NiftyProgressBar mProgressbar;
    /**
     * Both are captured when step one is submitted and sent again with the password in step two;
     * the finish button does not re-read the phone or captcha fields.
     */
    private String mPhoneNumber, mCaptcha;
    /**
     * The agreement starts accepted; each tap on the checkBox view flips it and swaps the
     * drawable, and step one refuses to submit while it is false.
     */
    private boolean isChecked = true;

    public static void showActivity(Context aty) {
        Intent it = new Intent(aty, RegisterActivity.class);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The order matters: initData builds the countdown helper from mCaptchaBtn, which
        // initWidget must find first, and initListener registers on that helper, so it would hit
        // null if it ran before initData.
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void initWidget() {
        mLogin = (TextView) findViewById(R.id.tv_title_login);
        mContainerLayout = (LinearLayout) findViewById(R.id.container);
        
        // The step-one layout is added to the container before the lookups below, so the views it
        // holds become reachable through the activity's findViewById.
        layoutStep1=LayoutInflater.from(this).inflate(R.layout.layout_regist_step1, null);
        WindowManager.LayoutParams params=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        mContainerLayout.addView(layoutStep1, params);
        
        mPhoneNumberEdit = (EditText) findViewById(R.id.et_account);
        mCaptchaEdit = (EditText) findViewById(R.id.et_captcha);
        mCaptchaBtn = (Button) findViewById(R.id.btn_captcha);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mCheckBox = (TextView) findViewById(R.id.checkBox);
        mLicense = (TextView) findViewById(R.id.disclaimer_link);
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage("正在注册...");
    }

    @Override
    public void initListener() {
        mLogin.setOnClickListener(this);
        mCountDownButtonelper.setOnFinishListener(this);
        mCaptchaBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mLicense.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mCountDownButtonelper = new CountDownButtonHelper(mCaptchaBtn, "获取验证码", 60, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title_login:
            // Closes the screen only when AndroidUtil.checkClick returns false for this view.
            if (!AndroidUtil.checkClick(v)) {
                finish();
            }
            break;
        case R.id.btn_captcha:
            mPhoneNumber = mPhoneNumberEdit.getText().toString().trim();
            if (!isValidPhoneNumber(mPhoneNumber)) {
                ToastUtil.showLongToast(this, "请输入正确格式的手机号码");
                break;
            }
            // Greys the captcha button and starts its countdown before the request is sent, so the
            // button is held back whether or not the send succeeds; onFinish undoes this styling.
            mCaptchaBtn.setTextColor(getResources().getColor(R.color.light_grey));
            mCaptchaBtn.setBackgroundResource(R.drawable.btn_gray_captcha);
            mCountDownButtonelper.start();
            AccountManager.getInstance().getSmsCaptcha(mPhoneNumber, new SimpleListener<String>() {

                @Override
                public void onFinish(String result) {
                    // Only a case-insensitive "send_success" counts as sent; any other reply
                    // string is opened as a page.
                    if ("send_success".equalsIgnoreCase(result)) {
                        ToastUtil.showLongToast(RegisterActivity.this, "验证码已发送");
                    } else {
                        String url = result;
                        WebActivity.showActivity(RegisterActivity.this, url);
                    }
                }

                @Override
                public void onError(String message) {
                    ToastUtil.showLongToast(RegisterActivity.this, message);
                }
            });
            break;
        case R.id.checkBox:
            isChecked = !isChecked;
            if (isChecked) {
                mCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cb_check, 0, 0, 0);
            } else {
                mCheckBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cb_uncheck, 0, 0, 0);
            }
            break;
        case R.id.disclaimer_link:
            WebActivity.showActivity(this, "http://api.provider.example/Home/Apply/license.html");
            break;
        case R.id.btn_next:
            mPhoneNumber = mPhoneNumberEdit.getText().toString().trim();
            if (!isValidPhoneNumber(mPhoneNumber)) {
                ToastUtil.showLongToast(this, R.string.input_correct_phone_number);
                break;
            }

            mCaptcha = mCaptchaEdit.getText().toString().trim();
            if (TextUtils.isEmpty(mCaptcha)) {
                ToastUtil.showLongToast(this, R.string.input_captcha);
                break;
            }

            // The captcha must be exactly four characters: "1234" passes, while "12345" is
            // rejected before any request is made.
            if (mCaptcha.length() != 4) {
                ToastUtil.showLongToast(this, R.string.captcha_incorrect);
                break;
            }

            if (!isChecked) {
                ToastUtil.showLongToast(this, R.string.register_check_use_item);
                break;
            }
            
            // The network is checked last, so format and agreement errors are still reported while
            // offline.
            if (!HttpUtil.isNetworkConnected(getApplicationContext())) {
                ToastUtil.showLongToast(this, R.string.check_network_error);
                break;
            }
            AccountManager.getInstance().regist_step1(mPhoneNumber, mCaptcha, new SimpleListener<String>() {

                @Override
                public void onFinish(String result) {
                    if (!"success".equalsIgnoreCase(result)) {
                        String url = result;
                        WebActivity.showActivity(RegisterActivity.this, url);
                    } else {
                        // Swaps step one for step two. The password field and finish button are
                        // looked up only after the new layout is in the container, and the finish
                        // button reuses this activity as its listener, so its taps land in the
                        // btn_finish case.
                        mContainerLayout.removeView(layoutStep1);
                        addContainerView(R.layout.layout_regist_step2, layoutStep2);
                        mPasswordEdit=(EditText) findViewById(R.id.et_pwd);
                        mFinishBtn=(Button) findViewById(R.id.btn_finish);
                        mFinishBtn.setOnClickListener(RegisterActivity.this);
                        mPasswordEdit.requestFocus();
                    }
                }

                @Override
                public void onError(String message) {
                    ToastUtil.showLongToast(RegisterActivity.this, message);
                }
            });
            break;
        case R.id.btn_finish:
            // mPasswordEdit exists only after step one has succeeded, because the finish button is
            // wired up at that same moment.
            final String password = mPasswordEdit.getText().toString().trim();

            if (!isValidPassword(password)) {
                ToastUtil.showLongToast(this, "请输入6-16位密码");
                break;
            }

            if (!HttpUtil.isNetworkConnected(getApplicationContext())) {
                ToastUtil.showLongToast(this, R.string.check_network_error);
                break;
            }
            // The progress bar is shown before the request and dismissed in both callbacks.
            mProgressbar.show();
            AccountManager.getInstance().regist_step2(mPhoneNumber, mCaptcha, password, new SimpleListener<String>() {

                @Override
                public void onFinish(String result) {
                    mProgressbar.dismiss();
                    // Unlike step one, success here is an exact, case-sensitive match. On success,
                    // the tab screen opens and this one finishes, so back does not return to
                    // registration.
                    if ("success".equals(result)) {
                        ToastUtil.showLongToast(RegisterActivity.this, "注册成功");
                        TabActivity.showActivity(RegisterActivity.this);
                        finish();
                    } else {
                        WebActivity.showActivity(RegisterActivity.this, result);
                    }
                }

                @Override
                public void onError(String message) {
                    mProgressbar.dismiss();
                    ToastUtil.showLongToast(RegisterActivity.this, message);
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Inflates resId and adds it to the container with full width and height; its child views are
     * reached afterwards through findViewById.
     */
    protected void addContainerView(int resId, View view) {
        view = LayoutInflater.from(this).inflate(resId, null);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mContainerLayout.addView(view, params);
    }

    private boolean isValidPhoneNumber(String phoneNumber) {
        // Empty input is rejected without calling AndroidUtil.isPhoneNum.
        return !TextUtils.isEmpty(phoneNumber) ? AndroidUtil.isPhoneNum(phoneNumber) : false;
    }

    private boolean isValidPassword(String password) {
        // Passes any password of at least six characters: "abc123" passes and "abc12" fails.
        return !TextUtils.isEmpty(password) && password.length()>=6;
    }

    @Override
    public void onFinish() {
        mCaptchaBtn.setEnabled(true);
        mCaptchaBtn.setTextColor(getResources().getColor(R.color.white));
        mCaptchaBtn.setBackgroundResource(R.drawable.send_text_selector);
    }
}
