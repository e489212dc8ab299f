/*
 * Runs a password-reset screen in which the user enters a phone number, asks for an SMS code,
 * types the code and a new password, and submits all three. A click on the send button checks the
 * number and calls onSuccess directly; a successful send starts a CountDownButtonHelper on that
 * button, and its onFinish callback restores the button when the count ends. The reset request
 * sends the password through AccountManager.encodePassword and closes the screen on success. A
 * shared progress dialog created in initData covers both requests, and the eye toggle switches the
 * password field between plain and masked text.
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

import com.jalnolio.c.R;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.view.personal.fragment.CaptchaFragment;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.CountDownButtonHelper;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

public class RecoverPasswordActivity extends BaseActivity implements
        View.OnClickListener, CountDownButtonHelper.OnFinishListener, CaptchaFragment.OnCaptchaSuccess {
    private static final String TAG = RecoverPasswordActivity.class.getSimpleName();

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, RecoverPasswordActivity.class);
        context.startActivity(intent);
    }

    private Button mRecoverPassword;
    private Button mCaptchaBtn;
    private NiftyProgressBar mProgressbar;
    private CountDownButtonHelper mCountDownButtonHelper;
    private EditText mAccountNameEdit;
    private EditText mCaptchaEdit;
    private ImageView ivBack;
    private EditText etPassword;
    private LinearLayout llEye;
    private ImageView ivEye;
    /**
     * Set only by the SMS callbacks; onFinish reads it to choose whether the button gets the
     * send-again text.
     */
    private boolean isSendCaptchaSuccess = false;
    /**
     * Starts true to match the pressed eye icon that initWidget sets; each tap on llEye flips it.
     */
    private boolean isShowPassword = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        // initData must run before initListener, which registers this activity on the countdown
        // helper that initData creates, and initData itself needs the captcha button found by
        // initWidget.
        initWidget();
        initData();
        initListener();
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
        ivBack = (ImageView) findViewById(R.id.ivBack);
        mRecoverPassword = (Button) findViewById(R.id.btn_recover_password);
        mCaptchaBtn = (Button) findViewById(R.id.btn_send_captcha);
        mAccountNameEdit = (EditText) findViewById(R.id.edit_account_name);
        mCaptchaEdit = (EditText) findViewById(R.id.edit_captcha);
        etPassword = (EditText) findViewById(R.id.etPassword);
        llEye = (LinearLayout) findViewById(R.id.llEye);
        ivEye = (ImageView) findViewById(R.id.ivEye);

        ivEye.setBackgroundResource(R.drawable.ic_eye_press);
    }

    @Override
    public void initListener() {
        ivBack.setOnClickListener(this);
        mRecoverPassword.setOnClickListener(this);
        mCaptchaBtn.setOnClickListener(this);
        llEye.setOnClickListener(this);
        mCountDownButtonHelper.setOnFinishListener(this);
    }

    @Override
    public void initData() {
        mCountDownButtonHelper = new CountDownButtonHelper(mCaptchaBtn, "",
                "秒", getString(R.string.btn_get_captcha_again_text), 60,
                1);
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(
                getString(R.string.sending_text));
    }

    @Override
    public void onClick(View v) {
        // Read for every click, even on back and eye, since both the submit and send branches
        // validate it.
        String mAccountNameText = mAccountNameEdit.getText().toString()
                .trim();
        switch (v.getId()) {
            case R.id.btn_recover_password:
                String mCaptchaText = mCaptchaEdit.getText().toString()
                        .trim();
                String sPassword = etPassword.getText().toString().trim();

                // The checks run in a fixed order and only the first failure is shown, e.g. an
                // empty code with a 6-digit number reports the missing code, not the short number.
                if (TextUtils.isEmpty(mAccountNameText)) {
                    ToastUtil.showLongToast(this,
                            R.string.input_phone_number);
                } else if (TextUtils.isEmpty(mCaptchaText)) {
                    ToastUtil.showLongToast(this,
                            R.string.input_captcha);
                } else if (TextUtils.isEmpty(sPassword)) {
                    ToastUtil.showLongToast(App.getContext(),
                            R.string.input_new_password_please);
                } else if (mAccountNameText.length() < 11) {
                    ToastUtil.showLongToast(App.getContext(),
                            R.string.phone_number_error);
                } else {
                    mProgressbar.show();
                    // The new password is run through AccountManager.encodePassword before it is
                    // sent, while the phone number and code go as typed (trimmed).
                    API.me().findPWD(mAccountNameText, AccountManager.encodePassword(sPassword), mCaptchaText).go(new Callback<String>() {
                        @Override
                        public void onFinish(String result) {
                            mProgressbar.dismiss();
                            ToastUtil.showLongToast(App.getContext(), R.string.save_success_prompt);
                            finish();
                        }

                        @Override
                        public void onError(int code, String message) {
                            mProgressbar.dismiss();
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtil.showLongToast(App.getContext(), message);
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

                break;
            case R.id.btn_send_captcha:
                if (TextUtils.isEmpty(mAccountNameText)) {
                    ToastUtil.showLongToast(this,
                            R.string.input_phone_number);
                } else if (mAccountNameText.length() < 11) {
                    ToastUtil.showLongToast(App.getContext(),
                            R.string.phone_number_error);
                } else {
                    // Calls the CaptchaFragment success callback directly, so the SMS request goes
                    // out as soon as the number passes the checks above.
                    onSuccess();
                }
                break;

            case R.id.ivBack:
                finish();
                break;

            case R.id.llEye:
                isShowPassword = !isShowPassword;

                if (isShowPassword) {
                    ivEye.setBackgroundResource(R.drawable.ic_eye_press);
                    // True means visible: HideReturnsTransformationMethod shows the characters in
                    // plain text, and PasswordTransformationMethod masks them.
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    ivEye.setBackgroundResource(R.drawable.ic_eye_normal);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Moves the cursor back to the end after the transformation is swapped, and only
                // when there is text to place it after.
                if (!TextUtils.isEmpty(etPassword.getText())) {
                    etPassword.setSelection(etPassword.getText().length());
                }

                break;
        }
    }

    @Override
    public void onFinish() {
        if (isSendCaptchaSuccess) {
            mCaptchaBtn
                    .setText(R.string.btn_send_again_captcha_text);
        }
        // Padding is saved and put back because setBackgroundResource can replace the button's
        // padding with the new drawable's padding.
        int pL = mCaptchaBtn.getPaddingLeft();
        int pT = mCaptchaBtn.getPaddingTop();
        int pR = mCaptchaBtn.getPaddingRight();
        int pB = mCaptchaBtn.getPaddingBottom();
        mCaptchaBtn
                .setBackgroundResource(R.drawable.send_text_selector);
        mCaptchaBtn.setTextColor(getResources()
                .getColor(R.color.white));
        mCaptchaBtn.setPadding(pL, pT, pR, pB);
    }

    @Override
    public void onSuccess() {
        mProgressbar.show();
        String mAccountNameText = mAccountNameEdit.getText().toString()
                .trim();
        API.me().sendSMS(mAccountNameText, "2", null).go(new Callback<String>() {
            @Override
            public void onFinish(String result) {
                // The flag is set before the countdown starts, so the onFinish that follows this
                // countdown sees it as true.
                isSendCaptchaSuccess = true;
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }

                // Shows the server's result string as the toast, not a local resource text.
                ToastUtil.showLongToast(App.getContext(), result);
                mCountDownButtonHelper.start();
            }

            @Override
            public void onError(int code, String message) {
                // A failed send clears the flag, so a countdown that ends after this leaves the
                // button without the send-again text.
                isSendCaptchaSuccess = false;
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }

                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(RecoverPasswordActivity.this, message);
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
