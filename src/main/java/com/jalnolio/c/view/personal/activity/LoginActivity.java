/*
 * Password login screen with side routes to Weibo login, registration, password recovery and
 * another login screen. initData reads tabIndex, place and flag from the launching intent; the
 * login callbacks and onBackPressed read them later. A password login or a Weibo login that
 * returns a phone number ends by reopening TabActivity at tabIndex when it is 0 or more and then
 * finishing. A Weibo account with an empty phone number is sent to BindPhoneActivity instead;
 * onActivityResult finishes the flow when the result code equals BIND_PHONE_REQUEST_CODE and
 * otherwise forwards the result to the Weibo SSO handler.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.TabActivity;
import com.jalnolio.common.view.AutoResizeLayout;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Checked against resultCode, not requestCode, in onActivityResult.
     */
    public static final int BIND_PHONE_REQUEST_CODE = 1001;
    private EditText mAccountName;
    private EditText mPassword;
    private Button mLogin;
    private ScrollView mLoginLayout;
    private NiftyProgressBar mProgressbar;

    private ImageView ivBack;
    private LinearLayout llEye;
    private TextView tvRecoverPassword;
    private TextView tvRandomLogin;


    /**
     * Overwritten in initData with -1 when the extra is absent; -1 means login just finishes,
     * while 0 or more also reopens TabActivity at that tab.
     */
    private int tabIndex = 0;
    private String lastAccountName;
    private Handler mHandler;

    /**
     * Kept from the Weibo click so onActivityResult can pass later results to it; it stays null if
     * that button was never tapped.
     */
    private SsoHandler mSsoHandler;

    /**
     * Read from the "flag" extra and decides what onBackPressed does.
     */
    private boolean flag;
    private String place;
    private ImageView ivEye;
    /**
     * Starts true to match the pressed eye icon set in initWidget; the first tap on llEye flips it
     * to false and masks the password.
     */
    private boolean isShowPassword = true;

    private ImageView ivSinaWeiblogLogo;
    private TextView tvRegister;
    private AutoResizeLayout mLayoutMain;

    /**
     * Puts tabIndex and place but no "flag" extra, so screens opened through here get flag false
     * and back simply finishes.
     */
    public static void start(Context context, int tabIndex, String place) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.putExtra("tabIndex", tabIndex);
        starter.putExtra("place", place);
        context.startActivity(starter);
    }

    private View line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return from onCreate; the layout, listeners and data are still set up
        // for this closing instance.
        if (AccountManager.hasLogin()) {
            finish();
        }
        setContentView(R.layout.activity_login);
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
        mAccountName = (EditText) findViewById(R.id.tv_account_name);
        mPassword = (EditText) findViewById(R.id.et_account_pwd);
        mLogin = (Button) findViewById(R.id.btn_login);
        tvRecoverPassword = (TextView) findViewById(R.id.tvRecoverPassword);
        tvRandomLogin = (TextView) findViewById(R.id.tvRandomLogin);
        mLoginLayout = (ScrollView) findViewById(R.id.login);
        mLayoutMain = (AutoResizeLayout) findViewById(R.id.layout_out);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivEye = (ImageView) findViewById(R.id.ivEye);
        ivSinaWeiblogLogo = (ImageView) findViewById(R.id.ivSinaWeiblogLogo);
        llEye = (LinearLayout) findViewById(R.id.llEye);
        ivEye.setBackgroundResource(R.drawable.ic_eye_press);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        line = findViewById(R.id.line);
        line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mProgressbar =
                NiftyProgressBar.newInstance(this).withMessage(getString(R.string.login_prompt));
    }

    @Override
    public void initData() {
        // -1 when the caller gave no tab, which disables the TabActivity restart after login.
        tabIndex = getIntent().getIntExtra("tabIndex", -1);
        flag = getIntent().getBooleanExtra("flag", false);
        place = getIntent().getStringExtra("place");
        // When a previous mobile number is known it is filled in and focus jumps to the password
        // field.
        lastAccountName = AccountManager.getInstance().getMobile();
        if (!TextUtils.isEmpty(lastAccountName)) {
            mAccountName.setText(lastAccountName);
            mPassword.requestFocus();
        }
        mLayoutMain.setAlterCallback(new AutoResizeLayout.SoftAlterCallback() {
            @Override
            public void softAltered(Boolean issoftAltered) {
            }
        });
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivSinaWeiblogLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginActivity.this, "116220006");
                mSsoHandler = AccountManager.getInstance().weiboLogin(LoginActivity.this, place,
                        new Callback<UserInfo>() {
                            @Override
                            public void onFinish(UserInfo userInfo) {
                                // An empty tel sends the user to phone binding and leaves this
                                // screen open; a non-empty tel completes the login like the
                                // password path.
                                if (TextUtils.isEmpty(userInfo.tel)) {
                                    BindPhoneActivity.start(LoginActivity.this);
                                } else {
                                    if (tabIndex >= 0) {
                                        TabActivity.startAtyToClear(LoginActivity.this, tabIndex);
                                    }
                                    finish();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // Falls back to the generic login failure text when the error
                                // message is empty.
                                String msg = TextUtils.isEmpty(errorMsg) ? getResources().getString(
                                        R.string.login_failure_message) : errorMsg;
                                ToastUtil.showLongToast(LoginActivity.this, msg);
                            }

                            @Override
                            public void onNetworkError(boolean isTimeOut) {
                                ToastUtil.showError(isTimeOut);
                            }
                        });
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginActivity.this, "116220003");
                // Registration replaces this screen and receives tabIndex, so the tab choice is
                // carried into that flow.
                RegisterV2Activity.start(LoginActivity.this, tabIndex);
                LoginActivity.this.finish();
            }
        });

        tvRecoverPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When AndroidUtil.checkClick returns true for this view id the click is dropped,
                // which keeps repeated taps from opening the screen twice.
                if (AndroidUtil.checkClick(view.getId(), 700)) {
                    return;
                }
                MobclickAgent.onEvent(LoginActivity.this, "116220001");
                RecoverPasswordActivity.showActivity(LoginActivity.this);
            }
        });

        tvRandomLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AndroidUtil.checkClick(view.getId(), 700)) {
                    return;
                }
                MobclickAgent.onEvent(LoginActivity.this, "116220002");
                LoginForRandomActivity.start(LoginActivity.this, place);
            }
        });
        llEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true shows the password as plain text through HideReturnsTransformationMethod;
                // false masks it with PasswordTransformationMethod.
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
                    ivEye.setBackgroundResource(R.drawable.ic_eye_press);
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivEye.setBackgroundResource(R.drawable.ic_eye_normal);
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation changes;
                // skipped when the field is empty.
                if (!TextUtils.isEmpty(mPassword.getText())) {
                    mPassword.setSelection(mPassword.getText().length());
                }
            }
        });
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginActivity.this, "116220004");
                // Both fields are trimmed before checking, so input made only of spaces counts as
                // empty.
                final String userName = mAccountName.getText().toString().trim();
                String passWord = mPassword.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_is_empty);
                } else if (TextUtils.isEmpty(passWord)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.password_is_empty);
                } else if (userName.length() < 11) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_error);
                } else {
                    // Each of the three callbacks dismisses this progress bar before reporting.
                    mProgressbar.show();
                    AccountManager.getInstance().lejuLogin(userName, passWord, place,
                            new Callback<UserInfo>() {
                                @Override
                                public void onFinish(UserInfo userInfo) {
                                    MobclickAgent.onEvent(LoginActivity.this, "116220005");
                                    // Dismissed only while the activity is not finishing; the
                                    // network-error branch below checks only for null.
                                    if (!LoginActivity.this.isFinishing() && mProgressbar != null) {
                                        mProgressbar.dismiss();
                                    }
                                    // With tabIndex -1 no tab is reopened and the activity just
                                    // finishes.
                                    if (tabIndex >= 0) {
                                        TabActivity.startAtyToClear(LoginActivity.this, tabIndex);
                                    }
                                    finish();
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    if (!LoginActivity.this.isFinishing() && mProgressbar != null) {
                                        mProgressbar.dismiss();
                                    }
                                    String msg =
                                            TextUtils.isEmpty(errorMsg) ? getResources().getString(
                                                    R.string.login_failure_message) : errorMsg;
                                    ToastUtil.showLongToast(LoginActivity.this, msg);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code equal to BIND_PHONE_REQUEST_CODE ends the flow the same way as a login
        // that returns a phone number.
        if (resultCode == BIND_PHONE_REQUEST_CODE) {
            if (tabIndex >= 0) {
                TabActivity.startAtyToClear(LoginActivity.this, tabIndex);
            }
            finish();
        } else {
            // Any other result goes to the Weibo SSO handler, but only if a Weibo login was
            // started from this screen.
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // ivBack also calls this method, so the system back key and the back icon behave the same:
        // with flag set TabActivity is opened at tab 0, otherwise the screen just closes.
        if (flag) {
            TabActivity.startAtyToClearSingle(this, 0);
        } else {
            finish();
        }
    }
}
