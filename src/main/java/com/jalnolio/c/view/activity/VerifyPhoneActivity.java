/*
 * Collects a phone number and an SMS code, logs in with them, and then opens
 * FillOrderInformationActivity for the site contacts passed in through the intent. showActivity
 * puts the contact list into the intent. onCreate then binds views, builds the "您已选择：" label from
 * the contact names and wires the listeners. Tapping tvCaptcha checks the phone field and calls
 * onSuccess, which sends the code and starts the resend countdown. btnNext checks both fields,
 * calls lejuSMSLogin and, on success, moves on and closes this screen; both the back key and the
 * back icon go through the leave-confirmation dialog.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.model.ForemanInfo;
import com.jalnolio.c.view.personal.fragment.CaptchaFragment;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.ClearEditText;
import com.jalnolio.common.view.CountDownButtonHelper;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;

import java.util.ArrayList;

/**
 * 验证手机号后进入填写订单信息的Activity
 */
@Deprecated
public class VerifyPhoneActivity extends BaseActivity implements CaptchaFragment.OnCaptchaSuccess {

    /**
     * Intent key shared by showActivity, which writes the contact list, and initData, which reads
     * it back.
     */
    private static final String EXTRA_FOREMAN_INFO = "foremanInfos";

    private TextView tvCaptcha, tvChoice;
    private Button btnNext;
    private LinearLayout llPhone, llVerify;
    private ImageView ivBack;
    private EditText etVerify, etPhone;
    /**
     * Drives the countdown text on tvCaptcha after a code is sent; its finish listener is set in
     * initListener.
     */
    private CountDownButtonHelper mCountDownButtonHelper;
    /**
     * 现场联系人
     */
    private ArrayList<ForemanInfo> foremanInfos;
    /**
     * 科长姓名
     */
    private String chiefNames;
    /**
     * One progress dialog is reused by both the send-code request and the login request.
     */
    private NiftyProgressBar mProgressbar;

    /**
     * ArrayList is Serializable, so the list travels as a Serializable extra and initData reads it
     * back with getSerializableExtra and a cast.
     */
    public static void showActivity(Context aty, ArrayList<ForemanInfo> foremanInfos) {
        Intent intent = new Intent(aty, VerifyPhoneActivity.class);
        intent.putExtra(EXTRA_FOREMAN_INFO, foremanInfos);
        aty.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initWidget must bind the views before initData writes to tvChoice and
        // before initListener attaches handlers to them.
        setContentView(R.layout.activity_verify_phone);
        initWidget();
        initData();
        initListener();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through confirmLeave instead of closing at once, because the
        // entered data has not been submitted.
        confirmLeave();
    }

    @Override
    public void initWidget() {
        btnNext = (Button) findViewById(R.id.btnNext);
        tvCaptcha = (TextView) findViewById(R.id.tvCaptcha);
        etVerify = (ClearEditText) findViewById(R.id.etVerify);
        etPhone = (ClearEditText) findViewById(R.id.etPhone);
        tvChoice = (TextView) findViewById(R.id.tvChoice);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        llVerify = (LinearLayout) findViewById(R.id.llVerify);

        // The countdown is bound to tvCaptcha, so the same view shows the timer and later the
        // resend text.
        mCountDownButtonHelper = new CountDownButtonHelper(tvCaptcha, "", "S", getString(R.string.btn_get_captcha_again_text), 60, 1);
        mProgressbar = NiftyProgressBar.newInstance(this).withMessage(getString(R.string.sending_text));
    }

    @Override
    public void initData() {
        // The list is null if the activity was started without showActivity; the check below then
        // skips building the names.
        foremanInfos = (ArrayList<ForemanInfo>) getIntent().getSerializableExtra(EXTRA_FOREMAN_INFO);

        if (foremanInfos != null && foremanInfos.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (ForemanInfo info : foremanInfos) {
                buffer.append(info.name);
                buffer.append("、");
            }
            // Each name is followed by "、", so the last separator is removed: names A and B give
            // "A、B、", and deleting the final char leaves "A、B".
            buffer.delete(buffer.length() - 1, buffer.length());
            chiefNames = buffer.toString();
        }
        // If the list was null or empty, chiefNames was never assigned, so the label is built from
        // the field's initial value.
        tvChoice.setText("您已选择：" + chiefNames);
    }

    @Override
    public void initListener() {
        // The soft keyboard is hidden before the dialog opens so it does not cover the
        // confirmation.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.hideSoftInput(VerifyPhoneActivity.this);
                confirmLeave();
            }
        });

        // When the countdown ends, the resend prompt text and its color are restored on tvCaptcha.
        mCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void onFinish() {
                tvCaptcha.setText("发送验证码");
                tvCaptcha.setTextColor(Color.parseColor("#ff9000"));
            }
        });

        tvCaptcha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                // An empty number gets the highlight plus a toast. A number shorter than 11
                // characters only gets a toast, so a 10-digit entry is rejected. Any length from
                // 11 up is accepted here.
                if (TextUtils.isEmpty(phone)) {
                    etPhone.setHintTextColor(Color.parseColor("#d80000"));
                    llPhone.setBackgroundResource(R.drawable.shape_edit_corners_red);
                    ToastUtil.showLongToast(App.getContext(), R.string.input_phone_number);
                } else if (phone.length() < 11) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_error);
                } else {
                    // onSuccess is the CaptchaFragment.OnCaptchaSuccess callback, but here it is
                    // called directly once the phone passes the local checks.
                    onSuccess();
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                // The checks run in order: empty phone, then empty code, then phone length. A
                // 10-digit phone with an empty code therefore flags only the code field and shows
                // no toast.
                if (TextUtils.isEmpty(phone)) {
                    etPhone.setHintTextColor(Color.parseColor("#d80000"));
                    etPhone.setTextColor(Color.parseColor("#d80000"));
                    llPhone.setBackgroundResource(R.drawable.shape_edit_corners_red);
                } else {
                    String captcha = etVerify.getText().toString().trim();
                    if (TextUtils.isEmpty(captcha)) {
                        etVerify.setHintTextColor(Color.parseColor("#d80000"));
                        etVerify.setTextColor(Color.parseColor("#d80000"));
                        llVerify.setBackgroundResource(R.drawable.shape_edit_corners_red);
                    } else if (phone.length() < 11) {
                        etPhone.setHintTextColor(Color.parseColor("#d80000"));
                        etPhone.setTextColor(Color.parseColor("#d80000"));
                        llPhone.setBackgroundResource(R.drawable.shape_edit_corners_red);
                        ToastUtil.showLongToast(App.getContext(), R.string.phone_number_error);
                    } else {
                        // The progress dialog is shown only if it is not already up, so two quick
                        // taps do not open it twice.
                        if (mProgressbar != null && !mProgressbar.isShowing()) {
                            mProgressbar.show();
                        }
                        // The third argument is passed as an empty string. Only a successful login
                        // continues to the order screen; errors keep the user here.
                        AccountManager.getInstance().lejuSMSLogin(phone, captcha, "", new Callback<UserInfo>() {
                            @Override
                            public void onFinish(UserInfo userInfo) {
                                // The isFinishing check avoids touching the dialog after the
                                // activity has started closing.
                                if (mProgressbar != null && !isFinishing()) {
                                    mProgressbar.dismiss();
                                    mProgressbar.cancel();
                                }
                                // The same contact list received from the intent is passed on.
                                // finish removes this screen, so back from the order screen does
                                // not return here.
                                FillOrderInformationActivity.start(VerifyPhoneActivity.this, foremanInfos, "");
                                finish();
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (mProgressbar != null && !isFinishing()) {
                                    mProgressbar.dismiss();
                                    mProgressbar.cancel();
                                }
                                // If the server sends no message, a generic login-failure string
                                // resource is shown instead.
                                String errorMessage = TextUtils.isEmpty(message) ? getResources().getString(R.string.login_failure_message) : message;
                                ToastUtil.showLongToast(App.getContext(), errorMessage);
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
            }

        });

        // Any edit to the phone field restores the normal hint, text color and background that the
        // validation handlers may have replaced.
        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //改变焦点颜色
                etPhone.setHintTextColor(Color.parseColor("#999999"));
                etPhone.setTextColor(Color.parseColor("#333333"));
                llPhone.setBackgroundResource(R.drawable.shape_edit_corners);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This watcher does the same for the code field, so its error styling clears as soon as
        // the user types.
        etVerify.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //改变焦点颜色
                etVerify.setHintTextColor(Color.parseColor("#999999"));
                etVerify.setTextColor(Color.parseColor("#333333"));
                llVerify.setBackgroundResource(R.drawable.shape_edit_corners);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 是否完成弹框
     */
    private void confirmLeave() {
        // Only the OK button has a handler, and it finishes the activity.
        NiftyDialog.newInstance(this).withMessage("信息尚未提交，确认离开吗？").withBtnOkClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    /**
     * 验证通过后发送短信验证码
     */
    @Override
    public void onSuccess() {
        // Sending the code reuses the login progress dialog, so both requests share the same
        // show/dismiss rules.
        if (mProgressbar != null && !mProgressbar.isShowing()) {
            mProgressbar.show();
        }
        String phone = etPhone.getText().toString().trim();

        // The phone is read again from the field at send time, not taken from the click handler
        // that called this method.
        AccountManager.getInstance().sendSMS(phone, 0, new Callback<String>() {
            @Override
            public void onFinish(String aString) {
                if (mProgressbar != null && !isFinishing()) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }
                // The countdown starts only after the server reports the send succeeded, so a
                // failed send leaves tvCaptcha tappable.
                mCountDownButtonHelper.start();
                mCountDownButtonHelper.start();
                tvCaptcha.setTextColor(getResources().getColor(R.color.common_gray));
                ToastUtil.showLongToast(App.getContext(), "验证码发送成功");
            }

            @Override
            public void onError(int code, String message) {
                if (mProgressbar != null && !isFinishing()) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }
                // A send error is treated as a problem with the phone number, so that field gets
                // the error styling.
                etPhone.setHintTextColor(Color.parseColor("#d80000"));
                etPhone.setTextColor(Color.parseColor("#d80000"));
                llPhone.setBackgroundResource(R.drawable.shape_edit_corners_red);
                // An empty error message shows no toast; the field highlight is then the only
                // feedback.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(App.getContext(), message);
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                // A network failure hides the dialog and lets ToastUtil.showError pick the message
                // based on whether the request timed out.
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                }
                ToastUtil.showError(timeout);
            }
        });
    }

}
