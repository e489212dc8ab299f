package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.c.view.personal.fragment.CaptchaFragment;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CountDownButtonHelper;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用随机的密码登录、注册界面
 */
public class LoginForRandomActivity extends BaseActivity implements CountDownButtonHelper.OnFinishListener, CaptchaFragment.OnCaptchaSuccess {
    /**
     * 日志标签
     */
    private static final String TAG = LoginForRandomActivity.class.getSimpleName();
    /**
     * 帐号输入框
     */
    private EditText etAccount;
    /**
     * 密码输入框
     */
    private EditText etPassword;
    /**
     * 获取随机密码按钮
     */
    private Button btnRandomPassword;
    /**
     * 登录按钮
     */
    private Button btnLogin;
    /**
     * 显示密码开关
     */
    private ImageView ivEye;
    /**
     * 显示密码开关
     */
    private LinearLayout llEye;
    /**
     * 返回按钮
     */
    private ImageView ivBack;
    /**
     * 是否显示密码的开关，默认true
     */
    private boolean isShowPassword = true;
    /**
     * 进度条
     */
    private NiftyProgressBar mProgressbar;

    /**
     * 是否发送验证码成功
     */
    private boolean isSendCaptchaSuccess = false;
    private CountDownButtonHelper mCountDownButtonHelper;

    private String place;

    /**
     * 功能描述：启动此界面
     *
     * @param context
     */
    public static void start(Context context, String place) {
        // The extra key must match the one initData reads back. A null place is stored as is and
        // passed on to lejuSMSLogin.
        Intent starter = new Intent(context, LoginForRandomActivity.class);
        starter.putExtra("place", place);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWidget must run before initListener and initData, because both use the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_for_random);
        initWidget();
        initListener();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    @Override
    public void initWidget() {
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnRandomPassword = (Button) findViewById(R.id.btnRandomPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        ivBack = (ImageView) findViewById(R.id.ivBack);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*按钮获取随机密码*/
        btnRandomPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: fewer than 11 characters is rejected, and anything
                // longer or non-numeric passes.
                String sAccount = etAccount.getText().toString();
                if (TextUtils.isEmpty(sAccount)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.input_phone_number);
                } else if (sAccount.length() < 11) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_error);
                } else {
                    // Calls the CaptchaFragment callback directly, so the SMS request goes out
                    // without showing the captcha fragment.
                    onSuccess();
                }
            }
        });
        /*登录按钮*/
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sAccount = etAccount.getText().toString();
                String sPassword = etPassword.getText().toString();

                // Checks run in this order, so an empty password is reported before a too-short
                // account.
                if (TextUtils.isEmpty(sAccount)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.input_phone_number);
                } else if (TextUtils.isEmpty(sPassword)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.input_random_password_please);
                } else if (sAccount.length() < 11) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_error);
                } else {
                    mProgressbar = NiftyProgressBar.newInstance(LoginForRandomActivity.this)
                            .withMessage(getString(R.string.login_prompt));
                    mProgressbar.show();
                    AccountManager.getInstance().lejuSMSLogin(sAccount, sPassword, place, new Callback<UserInfo>() {
                        @Override
                        public void onFinish(UserInfo userInfo) {
                            // The dialog is only dismissed while the activity is still alive, so a
                            // dying window is never touched.
                            if (mProgressbar != null && !isFinishing()) {
                                mProgressbar.dismiss();
                                mProgressbar.cancel();
                            }
                            // Finishing after opening TabActivity keeps this screen out of the
                            // back stack once login succeeds.
                            TabActivity.showActivity(LoginForRandomActivity.this);
                            finish();
                        }

                        @Override
                        public void onError(int code, String message) {
                            if (mProgressbar != null && !isFinishing()) {
                                mProgressbar.dismiss();
                                mProgressbar.cancel();
                            }
                            // An empty server message falls back to the generic login failure
                            // text.
                            message = TextUtils.isEmpty(message) ? getResources().getString(R.string.login_failure_message) : message;
                            ToastUtil.showLongToast(App.getContext(), message);
                        }

                        @Override
                        public void onNetworkError(boolean isTimeOut) {
                            if (mProgressbar != null) {
                                mProgressbar.dismiss();
                            }
                            ToastUtil.showError(isTimeOut);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {
        place = getIntent().getStringExtra("place");
        // Countdown on the random-password button with the values 60 and 1. The helper calls
        // onFinish below when it ends.
        mCountDownButtonHelper = new CountDownButtonHelper(btnRandomPassword,
                "", "秒", getString(R.string.btn_get_captcha_again_text), 60, 1);
        mCountDownButtonHelper.setOnFinishListener(this);
    }

    @Override
    public void onFinish() {
        // The button is relabelled only after a send succeeded. Otherwise it keeps the text the
        // helper left.
        if (isSendCaptchaSuccess) {
            btnRandomPassword.setText(R.string.btn_send_again_captcha_text);
        }
        // setBackgroundResource can replace the view's padding with the drawable's own, so the
        // padding is saved first and restored afterwards.
        int pL = btnRandomPassword.getPaddingLeft();
        int pT = btnRandomPassword.getPaddingTop();
        int pR = btnRandomPassword.getPaddingRight();
        int pB = btnRandomPassword.getPaddingBottom();
        btnRandomPassword.setBackgroundResource(R.drawable.send_text_selector);
        btnRandomPassword.setTextColor(getResources().getColor(R.color.white));
        btnRandomPassword.setPadding(pL, pT, pR, pB);
    }

    @Override
    public void onSuccess() {
        // Shared by the random-password button and the captcha callback. Each call replaces
        // mProgressbar with a new dialog.
        mProgressbar = NiftyProgressBar.newInstance(LoginForRandomActivity.this)
                .withMessage(getString(R.string.sending_text));
        mProgressbar.show();
        String sAccount = etAccount.getText().toString();
        AccountManager.getInstance().sendSMS(sAccount, 0, new Callback<String>() {
            @Override
            public void onFinish(String s) {

                // onFinish reads this flag when the countdown ends to choose the button label.
                isSendCaptchaSuccess = true;
                if (mProgressbar != null && !isFinishing()) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }
                // The countdown starts only after a send succeeds. The greyed background stays
                // until onFinish restores the selector.
                mCountDownButtonHelper.start();
                btnRandomPassword.setBackgroundColor(getResources().getColor(R.color.lib_color_line));
            }

            @Override
            public void onError(int code, String message) {

                isSendCaptchaSuccess = false;
                if (mProgressbar != null && !isFinishing()) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }
                // An empty error message shows no toast at all.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(App.getContext(), message);
                }
            }

            @Override
            public void onNetworkError(boolean isTimeOut) {
                isSendCaptchaSuccess = false;
                // Unlike the other branches, this one dismisses without checking isFinishing and
                // does not call cancel.
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                }
                ToastUtil.showError(isTimeOut);
            }
        });
    }
}
