/*
 * Runs phone-number sign-up: the user enters an account, a password and an SMS captcha, and the
 * screen checks them before asking AccountManager to register. Tapping the captcha button checks
 * the account and calls onSuccess, which requests an SMS. Once the SMS is sent, onSuccess starts a
 * CountDownButtonHelper on that button, and the helper reports back through onFinish, which
 * restores the button's look. isSendCaptchaSuccess links these two steps, so the button label
 * changes only after a send succeeded. A successful registration opens PerfectInformationActivity
 * with the tab index this screen was started with, then closes this one.
 */
package com.jalnolio.c.view.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.activity.WebActivity;
import com.jalnolio.c.view.personal.fragment.CaptchaFragment;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CountDownButtonHelper;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

public class RegisterV2Activity extends BaseActivity implements View.OnClickListener, CountDownButtonHelper.OnFinishListener, CaptchaFragment.OnCaptchaSuccess {
    private static final String TAG = RegisterV2Activity.class.getSimpleName();
    private EditText etAccount;
    private EditText etPassword;
    private EditText etCaptcha;
    private ImageView ivEye;
    private Button btnCaptcha;
    private Button btnRegister;
    private ImageView ivBack;
    private ImageView ivCheck;
    private LinearLayout llEye;
    private TextView tvServiceItem;
    /**
     * Tab index from the launching intent, or -1 when the extra is absent; it is only passed on to
     * PerfectInformationActivity after a successful registration.
     */
    private int mTabIndex;
    private NiftyProgressBar mProgressbar;

    private CountDownButtonHelper mCountDownButtonHelper;
    /**
     * Set by the SMS callbacks in onSuccess and read by onFinish to decide whether the button
     * should offer a resend.
     */
    private boolean isSendCaptchaSuccess = false;
    /**
     * Starts true to match the checked icon set in initWidget; registration is refused while it is
     * false.
     */
    private boolean isChecked = true;
    /**
     * Starts true to match the pressed eye icon set in initWidget; the eye toggle flips this flag
     * and the password transformation together.
     */
    private boolean isShowPassword = true;

    /**
     * Launches this screen with the tab index under the "tab_index" extra that onCreate reads
     * back.
     */
    public static void start(Context context, int tabIndex) {
        Intent starter = new Intent(context, RegisterV2Activity.class);
        starter.putExtra("tab_index", tabIndex);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mTabIndex = getIntent().getIntExtra("tab_index", -1);
        // initData must run before initListener, because initListener registers on
        // mCountDownButtonHelper, which initData creates; swapping the two calls would dereference
        // null.
        initWidget();
        initData();
        initListener();
        MobclickAgent.onEvent(this, "117220004");
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void initWidget() {
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etCaptcha = (EditText) findViewById(R.id.etCaptcha);
        ivEye = (ImageView) findViewById(R.id.ivEye);
        btnCaptcha = (Button) findViewById(R.id.btnCaptcha);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivCheck = (ImageView) findViewById(R.id.ivCheck);
        llEye = (LinearLayout) findViewById(R.id.llEye);
        ivCheck.setBackgroundResource(R.drawable.ic_checked);
        ivEye = (ImageView) findViewById(R.id.ivEye);
        ivEye.setBackgroundResource(R.drawable.ic_eye_press);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        tvServiceItem = (TextView) findViewById(R.id.tvServiceItem);
    }

    @Override
    public void initListener() {
        btnCaptcha.setOnClickListener(this);
        ivCheck.setOnClickListener(this);
        mCountDownButtonHelper.setOnFinishListener(this);
        llEye.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvServiceItem.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The helper drives btnCaptcha's countdown text; it is started only from the SMS success
        // callback in onSuccess.
        mCountDownButtonHelper = new CountDownButtonHelper(btnCaptcha, "", "秒", getString(R.string.btn_get_captcha_again_text), 60, 1);
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click, whichever view was tapped, so each case sees
        // the current text.
        String sAccount = etAccount.getText().toString();
        String sPassword = etPassword.getText().toString();
        String sCaptcha = etCaptcha.getText().toString();
        switch (v.getId()) {
            case R.id.btnCaptcha:
                if (TextUtils.isEmpty(sAccount)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.input_phone_number);
                } else if (sAccount.length() < 11) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_error);
                } else {
                    // Goes straight to onSuccess, the same method the captcha-fragment callback
                    // interface requires, which sends the SMS.
                    onSuccess();
                }
                break;
            case R.id.btnRegister:
                MobclickAgent.onEvent(this, "117220002");
                // Checks run in a fixed order and stop at the first failure, each with its own
                // toast: empty account, empty captcha, empty password, short account, unticked
                // agreement. So an empty captcha is reported even when the password is also empty.
                if (TextUtils.isEmpty(sAccount)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_is_empty);
                    return;
                }
                if (TextUtils.isEmpty(sCaptcha)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.captcha_is_empty);
                    return;
                }
                if (TextUtils.isEmpty(sPassword)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.password_is_empty);
                    return;
                }
                if (sAccount.length() < 11) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_error);
                    return;
                }
                if (!isChecked) {
                    ToastUtil.showLongToast(App.getContext(), R.string.service_item_disagree);
                    return;
                }

                // A new progress bar replaces any earlier one in mProgressbar; the callbacks below
                // dismiss whichever one is held there when they run.
                mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.registering_text));
                mProgressbar.show();
                AccountManager.getInstance().lejuRegister(sAccount, sPassword, sCaptcha, new Callback<UserInfo>() {
                    @Override
                    public void onFinish(UserInfo userInfo) {
                        MobclickAgent.onEvent(RegisterV2Activity.this, "117220003");
                        // The isFinishing check keeps dismiss from running on a screen that is
                        // already closing.
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                        // On success the tab index is passed on and this screen finishes, so going
                        // back from the next screen does not return to sign-up.
                        PerfectInformationActivity.start(RegisterV2Activity.this, mTabIndex);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (!isFinishing() && mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                        // An empty server message gives no toast, but the progress bar is still
                        // dismissed so the form stays usable.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.showLongToast(App.getContext(), errorMsg);
                        }
                    }

                    @Override
                    public void onNetworkError(boolean timeout) {
                        if (mProgressbar != null) {
                            mProgressbar.dismiss();
                        }
                        ToastUtil.showError(timeout);
                    }
                });
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivCheck:
                // Toggles the agreement flag and its icon together, so the icon always shows the
                // state that the register case checks.
                isChecked = !isChecked;
                if (isChecked) {
                    ivCheck.setBackgroundResource(R.drawable.ic_checked);
                } else {
                    ivCheck.setBackgroundResource(R.drawable.ic_unchecked);
                }
                break;
            case R.id.llEye:
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
                    ivEye.setBackgroundResource(R.drawable.ic_eye_press);
                    // HideReturnsTransformationMethod shows the password as plain text;
                    // PasswordTransformationMethod below masks it.
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivEye.setBackgroundResource(R.drawable.ic_eye_normal);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character, since swapping the transformation
                // method can move it; this is skipped when the field is empty.
                if (!TextUtils.isEmpty(etPassword.getText())) {
                    etPassword.setSelection(etPassword.getText().length());
                }
                break;
            case R.id.tvServiceItem:
                WebActivity.start(this, "服务协议", "http://mobile.app.example/Apply/license");
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish() {
        // Only after a successful send does the label switch to the resend text; otherwise the
        // helper's own finish text stays.
        if (isSendCaptchaSuccess) {
            btnCaptcha.setText(R.string.btn_send_again_captcha_text);
        }

        // Changing the background resets padding, so keep it and restore it afterwards
        int paddingLeft = btnCaptcha.getPaddingLeft();
        int paddingTop = btnCaptcha.getPaddingTop();
        int paddingRight = btnCaptcha.getPaddingRight();
        int paddingBottom = btnCaptcha.getPaddingBottom();
        // Returns the button to its selector background, undoing the flat colour set when the
        // countdown began in onSuccess.
        btnCaptcha.setBackgroundResource(R.drawable.send_text_selector);
        btnCaptcha.setTextColor(getResources().getColor(R.color.white));
        btnCaptcha.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }


    @Override
    public void onSuccess() {
        // Reached from the captcha button and as the captcha-fragment callback; it reads the
        // account again here rather than taking it as a parameter.
        MobclickAgent.onEvent(this, "117220001");
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.sending_text));
        mProgressbar.show();
        String sAccount = etAccount.getText().toString();
        AccountManager.getInstance().sendSMS(sAccount, 0, new Callback<String>() {
            @Override
            public void onFinish(String result) {
                // Marks the send as done before starting the countdown, so onFinish at the end of
                // the countdown shows the resend label.
                isSendCaptchaSuccess = true;
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }
                mCountDownButtonHelper.start();
                // The flat line colour replaces the selector for the length of the countdown;
                // onFinish puts the selector back.
                btnCaptcha.setBackgroundColor(getResources().getColor(R.color.lib_color_line));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed send clears the flag, so a countdown that later finishes keeps its
                // default label.
                isSendCaptchaSuccess = false;
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.showLongToast(App.getContext(), errorMsg);
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                }
                ToastUtil.showError(timeout);
            }
        });
    }
}
