/*
 * Shows a dialog for booking a free home measurement: the user enters a phone number, a city and,
 * when not logged in, an SMS code, and the form is sent to the server. On opening, a bitmap
 * snapshot of the form panel is revealed from right to left by a ClipDrawable. At the same time an
 * animated roller image slides left in step with it, driven by a Runnable reposted on the handler
 * every 10 ms. The resend-code countdown runs a TimerTask on a background Timer that only posts
 * messages, and the handler updates the button. dismiss and onDestroy stop the timer and clear the
 * handler, and on success the dialog dismisses itself and shows OrderSuccessFragment.
 */
package com.jalnolio.c.view.home.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnolio.c.R;
import com.jalnolio.c.entity.UserInfo;
import com.jalnolio.c.manager.API;
import com.jalnolio.c.manager.AccountManager;
import com.jalnolio.c.manager.CC;
import com.jalnolio.c.manager.LBSManager;
import com.jalnolio.c.manager.PushNotifyManager;
import com.jalnolio.c.model.City;
import com.jalnolio.c.util.OrderLocationUtil;
import com.jalnolio.common.util.LogUtil;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * * @Description: 预约量房的弹窗
 */
public class OrderMeasureFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = OrderMeasureFragment.class.getSimpleName();

    /**
     * User code read from AccountManager in onCreate and sent with both the code request and the
     * order.
     */
    private String mUcode;
    public static OrderMeasureFragment newInstance() {
        return new OrderMeasureFragment();
    }

    private FrameLayout flRoot, flWindow;
    private ImageView ivMirrorImage, ivRoller;
    private EditText etCityName, etPhoneCode;
    private EditText etPhone;
    private Button btnFreeOrder, btnClose, btnGetCode;
    
    /**
     * Countdown seconds for the resend-code button. The handler decrements it on each tick, and
     * resetBtnCode puts it back to 60.
     */
    private int duration = 60;
    /**
     * Tick interval of the countdown Timer in milliseconds; getCode also delays the first tick by
     * one second.
     */
    private long period = 1000;

    private final int MSG_CODE_TASK = 1;
    /**
     * One Timer serves the dialog's whole lifetime; dismiss cancels it and sets it to null.
     */
    private Timer mTimer = new Timer();
    /**
     * The countdown task now running, or null when the button is idle; the handler compares each
     * tick's sender against it.
     */
    private CodeTask mCodeTask;
    /**
     * City selected in LBSManager, possibly null; it prefills the city field and supplies the city
     * code sent with the order, or an empty string when null.
     */
    private City mLocalCity;

    private AnimationDrawable mAnimDrawable;

    /**
     * Wraps the panel snapshot; its level on the 0 to 10000 scale decides how much of the
     * snapshot, anchored at the right edge, is drawn.
     */
    private ClipDrawable mClipDrawable;

    /**
     * Pixels the roller may travel: snapshot width minus roller width.
     */
    private int distance ;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; it carries both the countdown ticks and the reveal runnable.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_CODE_TASK) {
                // Drops ticks from a task that was cancelled or replaced, so a late message from
                // an old task cannot decrement the new countdown.
                if (msg.obj != mCodeTask) {
                    return;
                }
                duration--;
                // At zero the button is restored, 60 ticks after getCode: one per second, starting
                // one second after the request.
                if (duration == 0) {
                    resetBtnCode();
                } else {
                    btnGetCode.setText(duration + "秒后重试");
                }
            } else {
                LogUtil.e("Handler - Handler", "---------Flag--------");
            }

        }
    };

    /**
     * Added to the roller's per-tick step on every animation tick, so the roller speeds up
     * slightly as it goes; onCreate lowers it for density 1.5.
     */
    private float constance = 0.0455f;
    private int rollerWidth;

    private float density;

    /**
     * Pixels the roller moves per tick; set in initWidget and grown by constance on each tick.
     */
    private float mRollerStep;


    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument, android.R.style.Animation_Translucent, is used as the dialog's
        // theme.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Animation_Translucent);
        mUcode = AccountManager.getInstance().getUcode();
        mLocalCity = LBSManager.getSelectedCity();
        // Created here so onClick can show it during submission and the callbacks can dismiss it.
        progressBar = NiftyProgressBar.newInstance(getActivity());
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        density = getResources().getDisplayMetrics().density;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        if (density == 1.5f) {
            constance = 0.016f;
        }
        LogUtil.e("density", "screenWidth : " + screenWidth + " // density :  " + density + " // densityDpi : " + densityDpi);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog and its window exist by onStart, so the dim behind the dialog is set to 25%
        // here.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.25f;
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_free_order, null);
        initWidget(view);
        // initData repeats the city prefill already done at the end of initWidget.
        initData();
        return view;
    }

    /**
     * Starting clip level for the reveal, computed in initWidget from the ratio of roller width to
     * snapshot width.
     */
    private int mInitLevel;
    /**
     * Milliseconds between reveal ticks.
     */
    private final int mDelayTime = 10;
    /**
     * Clip level added per tick, so the reveal takes about (10000 - mInitLevel) / 300 ticks.
     */
    private int mLevelStep = 300;
    /**
     * Ticks run so far; the roller offset is mRollerStep times this count.
     */
    private int mStep = 0;

    private void initWidget(View view) {
        
        etPhoneCode = (EditText) view.findViewById(R.id.etPhoneCode);
        etCityName = (EditText) view.findViewById(R.id.etCityName);
        // For a logged-in user the SMS code row is hidden and etPhoneCode is reused as the phone
        // field, prefilled with the account's mobile; onClick reads the phone from it in that
        // case.
        if(AccountManager.getInstance().hasLogin()){
            View llCode = view.findViewById(R.id.llCode);
            llCode.setVisibility(View.GONE);
            etPhoneCode.setHint(R.string.hp_your_phone);
            etPhoneCode.setText(AccountManager.getInstance().getMobile());
            // Both fields start unfocusable so the keyboard does not open by itself; the touch
            // listener below makes a field focusable on its first touch.
            etPhoneCode.setFocusable(false);
            etCityName.setFocusable(false);
            View.OnTouchListener listener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();
                    if(v instanceof EditText){
                        EditText temp = (EditText) v;
                        temp.setSelection(temp.getText().length());
                        AndroidUtil.showSoftInput(getActivity(), temp);
                    }
                    // Consumes the touch so the EditText's own touch handling does not run; the
                    // listener itself gives focus, puts the cursor at the end and opens the
                    // keyboard.
                    return true;
                }
            };
            etPhoneCode.setOnTouchListener(listener);
            etCityName.setOnTouchListener(listener);
        }
        
        ivMirrorImage = (ImageView) view.findViewById(R.id.ivMirrorImage);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        btnGetCode = (Button) view.findViewById(R.id.btnGetCode);
        btnFreeOrder = (Button) view.findViewById(R.id.btnFreeOrder);
        btnClose = (Button) view.findViewById(R.id.btnClose);

        flRoot = (FrameLayout) view.findViewById(R.id.flRoot);
        flWindow = (FrameLayout) view.findViewById(R.id.flWindow);
        ivRoller = (ImageView) view.findViewById(R.id.ivRoller);

        btnGetCode.setOnClickListener(this);
        btnFreeOrder.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        // A click on flRoot closes the dialog; flWindow gets the same listener but has no case in
        // onClick, so taps on the panel are absorbed instead of reaching flRoot.
        flRoot.setOnClickListener(this);

        flWindow.setOnClickListener(this);
        if (mLocalCity != null) {
            etCityName.setText(mLocalCity.cityName);
        }

        FrameLayout.LayoutParams rollerParams = (FrameLayout.LayoutParams) ivRoller.getLayoutParams();
        LogUtil.e("density", "rollerParams width:  " + rollerParams.width);
        rollerWidth = rollerParams.width;
        // The panel is not laid out yet in onCreateView, so convertViewToBitmap measures and lays
        // it out itself before capturing it.
        Bitmap bitmap = convertViewToBitmap(flWindow);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        // Gravity.END with HORIZONTAL keeps the right part of the snapshot, so raising the level
        // reveals it from the right edge leftward.
        mClipDrawable = new ClipDrawable(bd, Gravity.END, ClipDrawable.HORIZONTAL);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivMirrorImage.getLayoutParams();
        LogUtil.e("ivMirrorImage w and h ", "w: " + lp.width + " // h: " + lp.height);
        // The mirror image is sized to the snapshot so it overlays the panel exactly.
        lp.width = bitmap.getWidth();
        lp.height = bitmap.getHeight();
        ivMirrorImage.setLayoutParams(lp);
        ivMirrorImage.setImageDrawable(mClipDrawable);

        // The roller is stretched to the snapshot height.
        rollerParams.height = bitmap.getHeight();
        ivRoller.setLayoutParams(rollerParams);
        ivRoller.getLayoutParams().height = bitmap.getHeight();
        ivRoller.setLayoutParams(rollerParams);

        // The roller's background must be an AnimationDrawable; its frames play while the roller
        // moves and stop when the reveal ends.
        mAnimDrawable = (AnimationDrawable) ivRoller.getBackground();
        mAnimDrawable.start();

        distance = bitmap.getWidth() - rollerWidth;

        // The starting level is roller width over snapshot width, scaled by a factor for each
        // density and put on the 0 to 10000 scale. For example, with a 60 px roller and a 600 px
        // snapshot at density 3.0: 60/600*0.5*10000 = 500. Density 2.0 divides by 0.65 instead of
        // multiplying.
        if (density == 1.5f) {
            mInitLevel = (int) ((float) rollerWidth / bitmap.getWidth() * 0.75f * 10000);
        } else if (density == 2.0f) {
            mInitLevel = (int) ((float) rollerWidth / bitmap.getWidth() / 0.65f * 10000);
        } else if (density == 3.0f) {
            mInitLevel = (int) ((float) rollerWidth / bitmap.getWidth() * 0.50f * 10000);
        } else if (density == 4.0f) {
            mInitLevel = (int) ((float) rollerWidth / bitmap.getWidth() * 0.375f * 10000);
        } else {
            mInitLevel = (int) ((float) rollerWidth / bitmap.getWidth() * 0.50f * 10000);
        }
        // Spreads the roller's travel over the remaining level range. With mInitLevel 500 and
        // distance 540: 300/9500*540 ≈ 17.05 px per tick, and the roughly 31.7 ticks needed to
        // reach 10000 carry the roller about 540 px, before any constance growth.
        mRollerStep = ((float) mLevelStep / (10000 - mInitLevel) * distance);
        mClipDrawable.setLevel(mInitLevel);
        // Starts the reveal loop; each run reposts itself after mDelayTime until the level passes
        // 10000.
        handler.postDelayed(runnable, mDelayTime);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Finish: the real panel is shown, the snapshot is hidden and the frame animation
            // stops, and since nothing is reposted the loop ends here.
            if (mClipDrawable.getLevel() > 10000) {
                mClipDrawable.setLevel(0);
                flWindow.setVisibility(View.VISIBLE);
                ivMirrorImage.setVisibility(View.GONE);
                mAnimDrawable.stop();
            } else {
                mStep++;
                mClipDrawable.setLevel(mClipDrawable.getLevel() + mLevelStep);
                // The step grows before use, and the offset is the current step times the tick
                // count rather than a running sum.
                mRollerStep = mRollerStep + constance;

                float translationX = mRollerStep * mStep;
                LogUtil.e("TTT", "translationX :  " + translationX + " // mStep : " + mStep);

                // When less than one step of travel remains, the offset snaps to the end minus a
                // share of the roller width that depends on density. For example, at density 3.0
                // with a 60 px roller and distance 540: 540 - (int) 3.75 = 537.
                if (distance - translationX < mRollerStep) {
                    if (density == 2.0f) {
                        translationX = distance - (int) (rollerWidth * 0.05f);
                    } else if (density == 3.0f) {
                        translationX = distance - (int) (rollerWidth * 0.0625f);
                    } else if (density == 4.0f) {
                        translationX = distance - (int) (rollerWidth * 0.0714f);
                    } else {
                        translationX = distance - (int) (rollerWidth * 0.52f);
                    }
                }
                // A negative translation moves the roller left, following the revealed edge.
                ivRoller.setTranslationX(-translationX);
                handler.postDelayed(runnable, mDelayTime);
            }
        }
    };

    private void initData() {
        if (mLocalCity != null)
            etCityName.setText(mLocalCity.cityName);
    }

    /**
     * Only the length is checked: any non-empty 11-character string passes, and each failure shows
     * a toast and returns false.
     */
    private boolean isMobileRight(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showLongToast(getActivity(), "请输入手机号码");
            return false;
        } else if (phone.length() == 11) {
            return true;
        }
        ToastUtil.showLongToast(getActivity(), "请输入正确的手机号");
        return false;
    }

    /**
     * Same pattern for the SMS code, which must be exactly 6 characters.
     */
    private boolean isCodeRight(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showLongToast(getActivity(), "请输入验证码");
            return false;
        } else if (code.length() == 6) {
            return true;
        }
        ToastUtil.showLongToast(getActivity(), "请输入6位的验证码");
        return false;
    }
    /**
     * Last phone number read, set by getCode and by the submit branch of onClick.
     */
    private String mobile;
    private void getCode() {
        mobile = etPhone.getText().toString().trim();
        // The countdown starts as soon as the request is sent, not when it succeeds; onError and
        // onNetworkError call resetBtnCode to stop it early.
        if (isMobileRight(mobile) && checkNetConnected()) {
            API.me().orderChiefCode(mUcode, mobile).go(new com.talmevan.engine.Callback<String>() {
                @Override
                public void onFinish(String response) {
                    LogUtil.i(TAG, "get code result = " + response);
                    ToastUtil.showLongToast(getActivity(), response);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    resetBtnCode();
                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtil.showLongToast(getActivity(), errMsg);
                    }
                }

                @Override
                public void onNetworkError(boolean timeout) {
                    resetBtnCode();
                    ToastUtil.showError(timeout);
                }
            });
            // A fresh task replaces mCodeTask before scheduling, so the handler ignores ticks from
            // any earlier task; the button is made unclickable while counting.
            mCodeTask = new CodeTask();
            btnGetCode.setText(duration + "秒后重试");
            btnGetCode.setClickable(false);
            btnGetCode.setBackgroundResource(R.drawable.btn_gray_w330_h120_r12_selector);
            mTimer.schedule(mCodeTask, 1000, period);
        }
    }
    /**
     * Does nothing when no countdown is running; otherwise it cancels the task, restores 60
     * seconds and brings back the clickable orange button with its send label.
     */
    private void resetBtnCode() {
        if (mCodeTask == null) {
            return;
        }
        mCodeTask.cancel();
        mCodeTask = null;
        duration = 60;
        btnGetCode.setClickable(true);
        btnGetCode.setBackgroundResource(R.drawable.btn_orange_w330_h120_r12_selector);
        btnGetCode.setText(getString(R.string.btn_send_captcha_text));
    }

    /**
     * Shows a toast and returns false when CC reports no connection.
     */
    private boolean checkNetConnected() {
        if (!CC.isNetwordConnected()) {
            ToastUtil.showLongToast(getActivity(), "暂无网络，请稍后重试");
            return false;
        }
        return true;
    }
    private NiftyProgressBar progressBar;
    @Override
    public void onClick(View v) {
        // btnClose, or a tap on flRoot outside the panel, hides the keyboard and dismisses.
        switch (v.getId()) {
            case R.id.btnClose:
            case R.id.flRoot:
                AndroidUtil.hideSoftInput(getActivity());
                dismiss();
                break;
            case R.id.btnFreeOrder:
                String mobileCode = "";
                // If logged in, the phone comes from etPhoneCode and mobileCode stays empty;
                // otherwise the phone comes from etPhone and the SMS code from etPhoneCode.
                if(AccountManager.getInstance().hasLogin()){
                    mobile = etPhoneCode.getText().toString().trim();
                }else{
                    mobile = etPhone.getText().toString().trim();
                    mobileCode = etPhoneCode.getText().toString().trim();
                }
                if (isMobileRight(mobile)) {
                    final String city = etCityName.getText().toString().trim();
                    
                    if(TextUtils.isEmpty(city)){
                        ToastUtil.showLongToast(getActivity(), "请输入装修房屋所在城市");
                        return;
                    }
                    // Logged-in users skip the code check; the short-circuit also keeps
                    // isCodeRight's toast from showing for them.
                    if(AccountManager.getInstance().hasLogin() || isCodeRight(mobileCode)){
                        if (checkNetConnected()) {
                            // Push registration id from the Umeng push agent, sent with the order.
                            String umengToken = PushNotifyManager.INSTANCE.mPushAgent.getRegistrationId();
                            progressBar.show();

                            String locationJson = OrderLocationUtil.getOrderLocationJson("", "1");
                            // Sends the user code, SMS code, city name, phone, city code (empty
                            // when no city is selected), device and push tokens, fixed values and
                            // the location JSON.
                            API.me().orderChief(mUcode,mobileCode,city,
                                    mobile,
                                    mLocalCity != null ? mLocalCity.cityCode : "","","",
                                    CC.getDeviceToken(),
                                    umengToken,
                                    "2",
                                    "47",
                                    "","",locationJson,"1"
                                    ).go(new com.talmevan.engine.Callback.PrepareCallback<UserInfo>(){
                                @Override
                                public boolean prepare(String response, UserInfo data) {
                                    if(!AccountManager.hasLogin()){
                                        AccountManager.getInstance().setMobile(data.tel);
                                        AccountManager.getInstance().doLogin(response, data, false);
                                    }
                                    return true;
                                }

                                @Override
                                public void onFinish(UserInfo response) {
                                    progressBar.dismiss();
                                    // This dialog is dismissed, which stops its timer and reveal
                                    // loop, before the success dialog is shown on the activity's
                                    // fragment manager.
                                    dismiss();
                                    getActivity().getSupportFragmentManager().beginTransaction();
                                    OrderSuccessFragment success = OrderSuccessFragment.newInstance();
                                    success.show(getActivity().getSupportFragmentManager(), "success");
                                    App.getContext().getSharedPreferences("AccountInfo",0).getBoolean("is_owner",false);
                                }
                                @Override
                                public void onError(int errCode, String errMsg) {
                                    progressBar.dismiss();
                                    // Falls back to a string resource when the server sends no
                                    // message.
                                    String error = TextUtils.isEmpty(errMsg) ? getResources().getString(R.string.house_design_order_error) : errMsg;
                                    ToastUtil.showLongToast(getActivity(), error);
                                }

                                @Override
                                public void onNetworkError(boolean timeout) {
                                    progressBar.dismiss();
                                    ToastUtil.showError(timeout);
                                }
                            });


                            App.getContext().getSharedPreferences("AccountInfo",0).getBoolean("is_owner",false);



                        }
                    }
                    
                    

                }
                break;
            case R.id.btnGetCode:
                getCode();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Cleanup runs before super.dismiss: it cancels any countdown task and the Timer, then
        // drops queued ticks and the pending reveal runnable so neither touches views after
        // closing.
        if (mCodeTask != null) {
            mCodeTask.cancel();
            mCodeTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        handler.removeMessages(MSG_CODE_TASK);
        handler.removeCallbacks(runnable);
        super.dismiss();
    }

    /**
     * Each tick carries the task itself as msg.obj so the handler can discard ticks from a stale
     * task.
     */
    private class CodeTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and never touches views directly. It only tells the
            // handler which task ticked.
            Message msg = Message.obtain();
            msg.what = MSG_CODE_TASK;
            msg.obj = this;
            handler.sendMessage(msg);
        }
    }

    /**
     * UNSPECIFIED specs let the view take its natural size, and laying it out at 0,0 with that
     * size gives the drawing cache its dimensions, so the snapshot can be taken before the
     * dialog's own layout pass.
     */
    private Bitmap convertViewToBitmap(View view) {
        int widthspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthspec, heightspec);

        LogUtil.e("View Measured", "w : " + view.getMeasuredWidth() + " // h : " + view.getMeasuredHeight());

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onPageEnd in onPause, this reports the time the dialog is visible, keyed
        // by class name.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        // Covers destruction without dismiss, since dismiss sets mTimer to null.
        // removeCallbacksAndMessages(null) clears every pending message and runnable.
        if (mTimer != null) {
            mTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
