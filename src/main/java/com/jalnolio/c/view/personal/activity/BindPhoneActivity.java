/*
 * Binds a phone number to the current account using an SMS captcha. The captcha button checks the
 * number, sends the code through AccountManager and starts a countdown on the button. The bind
 * button sends the number, code and user code to the API, updates the stored account and opens the
 * success screen. isBindScuess decides teardown: leaving before a successful bind logs the user
 * out on a background task.
 */
package com.jalnolio.c.view.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnolio.c.R;
import com.jalnolio.c.entity.BindMobile;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.view.personal.fragment.CaptchaFragment;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.ClearEditText;
import com.jalnolio.common.view.CountDownButtonHelper;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.engine.Callback;
import com.umeng.analytics.MobclickAgent;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, CountDownButtonHelper.OnFinishListener, CaptchaFragment.OnCaptchaSuccess {
    private TextView mTvTitle;
    private ImageView mIvBack;
    private RelativeLayout mRlTitle;
    private ClearEditText mEtBindPhoneAccount;
    private ClearEditText mEtBindPhoneCaptcha;
    private Button mBtnBindPhoneCaptcha;
    private LinearLayout mLlInputArea;
    private Button mBtnBindPhoneBind;
    private CountDownButtonHelper mCountDownButtonHelper;
    /**发送验证码是否成功**/
    private boolean isSendCaptchaSuccess = false;
    /**绑定是否成功**/
    private boolean isBindScuess = false;
    private NiftyProgressBar mProgressbar;

    public static void start(Activity context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        // Opened for a result; on success, setResult passes the same request code back as the
        // result code.
        context.startActivityForResult(intent, LoginActivity.BIND_PHONE_REQUEST_CODE, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initWidget();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void initWidget() {

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.ivBack);
        mRlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        mEtBindPhoneAccount = (ClearEditText) findViewById(R.id.etBindPhoneAccount);
        mEtBindPhoneCaptcha = (ClearEditText) findViewById(R.id.etBindPhoneCaptcha);
        mBtnBindPhoneCaptcha = (Button) findViewById(R.id.btnBindPhoneCaptcha);
        mLlInputArea = (LinearLayout) findViewById(R.id.llInputArea);
        mBtnBindPhoneBind = (Button) findViewById(R.id.btnBindPhoneBind);
    }

    @Override
    public void initData() {
        // Takes an empty prefix, the given suffix around the counted number, the retry label shown
        // when done, and 60 and 1 as the count settings; this activity's onFinish is registered
        // for the end.
        mCountDownButtonHelper = new CountDownButtonHelper(mBtnBindPhoneCaptcha,
                 "", "秒", getString(R.string.btn_get_captcha_again_text), 60, 1);
    }

    @Override
    public void initListener() {
        mBtnBindPhoneCaptcha.setOnClickListener(this);
        mBtnBindPhoneBind.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mCountDownButtonHelper.setOnFinishListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, even the back button, because the cases below share
        // them.
        String sAccount = mEtBindPhoneAccount.getText().toString();
        String cCaptcha = mEtBindPhoneCaptcha.getText().toString();
        switch (v.getId()) {
            case R.id.btnBindPhoneBind:
                if (TextUtils.isEmpty(sAccount)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_is_empty);
                    break;
                }
                if (TextUtils.isEmpty(cCaptcha)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.captcha_is_empty);
                    break;
                }
                // Both inputs must be non-empty before the request is sent; the progress bar stays
                // up until one of the three callbacks dismisses it.
                mProgressbar = NiftyProgressBar.newInstance(BindPhoneActivity.this);
                mProgressbar.show();
                API.me().bindMobile(sAccount, cCaptcha, CC.getUCode())
                        .go(new Callback<BindMobile>() {
                            @Override
                            public void onFinish(BindMobile bindMobile) {
                                // The result and the success flag are set before finish, so the
                                // caller sees the bind and onDestroy does not log out.
                                setResult(LoginActivity.BIND_PHONE_REQUEST_CODE);
                                isBindScuess = true;
                                // Skips the dismiss if the activity is already finishing.
                                if (!BindPhoneActivity.this.isFinishing() && mProgressbar != null) {
                                    mProgressbar.dismiss();
                                }
                                reSetUserInfo(bindMobile);
                                BindSucessActivity.startActivity(BindPhoneActivity.this);
                                BindPhoneActivity.this.finish();
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (!BindPhoneActivity.this.isFinishing() && mProgressbar != null) {
                                    mProgressbar.dismiss();
                                }
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtil.showLongToast(App.getContext(), message);
                                }
                            }

                            @Override
                            public void onNetworkError(boolean timeout) {
                                if (mProgressbar != null)
                                    mProgressbar.dismiss();
                                ToastUtil.showError(timeout);
                            }
                        });

                break;
            case R.id.btnBindPhoneCaptcha:
                if (TextUtils.isEmpty(sAccount)) {
                    ToastUtil.showLongToast(App.getContext(), R.string.input_phone_number);
                    break;
                }
                // Checks only that the number has at least 11 characters; a 10-digit entry is
                // rejected, while a 12-digit one passes to the SMS request.
                if (sAccount.length() < 11) {
                    ToastUtil.showLongToast(App.getContext(), R.string.phone_number_error);
                    break;
                }
                // Goes straight to the same handler that CaptchaFragment.OnCaptchaSuccess would
                // call, which sends the SMS.
                onSuccess();
                break;
            case R.id.ivBack:
                // Leaving without binding logs the user out before the screen closes.
                new ExitAsyncTask().execute();
                BindPhoneActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish() {
        if (isSendCaptchaSuccess)
            mBtnBindPhoneCaptcha.setText(R.string.btn_send_again_captcha_text);
        // setBackgroundResource may replace the view's padding with the drawable's own, so the
        // padding is saved first and restored afterwards, keeping the button's size.
        int pL = mBtnBindPhoneCaptcha.getPaddingLeft();
        int pT = mBtnBindPhoneCaptcha.getPaddingTop();
        int pR = mBtnBindPhoneCaptcha.getPaddingRight();
        int pB = mBtnBindPhoneCaptcha.getPaddingBottom();

        mBtnBindPhoneCaptcha.setBackgroundResource(R.drawable.send_text_selector);
        mBtnBindPhoneCaptcha.setTextColor(getResources().getColor(R.color.white));
        mBtnBindPhoneCaptcha.setPadding(pL,pT,pR,pB);
    }

    @Override
    public void onSuccess() {
        // Records an analytics event with Umeng before sending.
        MobclickAgent.onEvent(this, "117220001");

        mProgressbar = NiftyProgressBar
                .newInstance(this).withMessage(getString(R.string.sending_text));
        mProgressbar.show();

        String sAccount = mEtBindPhoneAccount.getText().toString();

        // Sends the captcha SMS for the typed number with the fixed type argument 101; on success,
        // the countdown starts and the button background switches to the line colour while it
        // runs.
        AccountManager.getInstance().sendSMS(sAccount, 101, new Callback<String>() {
            @Override
            public void onFinish(String result) {
                isSendCaptchaSuccess = true;
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }
                mCountDownButtonHelper.start();
                mBtnBindPhoneCaptcha.setBackgroundColor(getResources().getColor(R.color.lib_color_line));
            }

            @Override
            public void onError(int code, String message) {
                // A failed send leaves no countdown running and clears the flag read by onFinish.
                isSendCaptchaSuccess = false;
                if (mProgressbar != null) {
                    mProgressbar.dismiss();
                    mProgressbar.cancel();
                }
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showLongToast(App.getContext(), message);
                }
            }

            @Override
            public void onNetworkError(boolean timeout) {
                if (mProgressbar != null)
                    mProgressbar.dismiss();
                ToastUtil.showError(timeout);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A back press closes the screen and logs out in the background.
        new ExitAsyncTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any teardown before a successful bind, including destruction not triggered by the
        // buttons, logs the user out.
        if (!isBindScuess) {
            new ExitAsyncTask().execute();
        }
    }

    /**
     * Copies the new tel and nickname from the bind response into the stored account and saves it
     * as Gson JSON; a serialisation or save error is only printed, leaving the saved data as it
     * was.
     */
    private void reSetUserInfo(BindMobile bindMobile) {
        UserInfo userInfo = AccountManager.getInstance().getAccount();
        userInfo.tel = bindMobile.tel;
        userInfo.nickname = bindMobile.nickname;
        try {
            String json = new Gson().toJson(userInfo);
            AccountManager.getInstance().saveAccount(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     在后台线程执行AccountManager.getInstance().logout()
     **/

    private class ExitAsyncTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer integer) {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Logout runs in doInBackground, off the main thread; nothing is done after it
            // completes.
            AccountManager.getInstance().logout();
            return 0;
        }
    }
}
