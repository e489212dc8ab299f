/*
 * Dialog that takes a WiFi password and moves a device onto the chosen network. In the default
 * mode it makes one Business.connectWifi request. In config mode it starts LCOpenSDK_ConfigWifi
 * with mHandler, checks after 10 seconds whether the device is online, retries every 2 seconds,
 * and stops at a 60-second limit. Results arrive as messages on mHandler, and switchMessage
 * dispatches them to configSuccess, configFailed or configCanceled, each of which calls
 * stopConfig. On success the OnConnectCallback receives the network name and the dialog closes.
 */
package com.lorreno.demo.ui.manager.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.main.BaseDialogFragment;
import com.lorreno.demo.utils.KeyBordUtil;
import com.lorreno.demo.utils.NetWorkUtil;
import com.lorreno.opensdk.api.bean.DeviceOnline;
import com.lorreno.opensdk.api.bean.WifiAround;
import com.lorreno.opensdk.configwifi.LCOpenSDK_ConfigWifi;

/**
 * 功能介绍:连接Wifi，设备网络配置
 */

public class WifiConnectDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final String SUCCESS = "连接成功";
    private static final String CANCELED = "取消连接";
    private static final String FAILED = "连接失败";
    private static final String STOP = "停止连接";
    private static final String TIME_OUT = "请求超时";
    private static final String ALREADY_TIME_OUT = "已经超时";

    private final static int MINUTE = 1;


    private TextView tvWifiName;
    private TextView tvConnecting;
    private TextView tvErrorMsg;
    private TextView cancelTv;
    private TextView commitTv;
    private EditText editText;
    private View eyeLayout;
    private ImageView eyeImage;

    private boolean isConfigWifi;//是否是配网
    private String deviceId = "";
    private String wifiName = "";
    /**
     * The BSSID is passed only to the direct connect request; the config path uses wifiName alone.
     */
    private String bssid = "";
    private boolean showPassword = false;
    /**
     * Created in initHandler from setupData, so it is null until initView has run; every send,
     * post and remove in this class goes through it.
     */
    private Handler mHandler;


    /**
     * Local message codes for mHandler, distinct from the 1000 and 1004 codes that switchMessage
     * also handles.
     */
    private final int startPolling = 16;
    private final int successOnline = 17;

    /**
     * Worked timing: the first online check runs 10 s after start, and up to 25 retries spaced
     * 2000 ms add 50 s, so without request time the retries end at the same 60 s mark as this
     * limit.
     */
    private static final long PROGRESS_TIMEOUT_TIME = 60 * 1000;
    private static final int SLEEP_TIME = 2000;
    //总尝试次数
    private static final int TIME = 25;

    //触发设备上线轮询
    private final Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            // Goes through the handler instead of calling checkOnline, so the first check is
            // dispatched by switchMessage like every later retry.
            mHandler.obtainMessage(startPolling).sendToTarget();
        }
    };

    /**
     * Counts retries so far; stopConfig pushes it past TIME so a late reply ends in
     * configCanceled, and reset returns it to 0.
     */
    private int time = 0;
    /**
     * Cleared by configSuccess so that a second success message, from polling or from code 1000,
     * is ignored.
     */
    private boolean isOffline = true;
    /**
     * Set only when the 60-second limit fires; after that, checkOnline returns at once.
     */
    private boolean timedOut = false;
    /**
     * Makes stopConfig act only once between resets, because failure, success, cancel and
     * onDestroy can all call it.
     */
    private boolean hasStoped = false;
    private OnConnectCallback onConnectCallback;

    public static WifiConnectDialog newInstance(String deviceId,
                                                WifiAround.ResponseData.WLanElement wLanElement) {
        // Defaults to the direct connect path, not config mode.
        return newInstance(deviceId, false, wLanElement);
    }

    public static WifiConnectDialog newInstance(String deviceId,
                                                boolean isConfigWifi,
                                                WifiAround.ResponseData.WLanElement wLanElement) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        args.putBoolean("isConfigWifi", isConfigWifi);

        // wLanElement must not be null; its ssid and bssid travel in the arguments and are read
        // back in setupData.
        args.putString("wifiName", wLanElement.ssid);
        args.putString("bssid", wLanElement.bssid);

        WifiConnectDialog fragment = new WifiConnectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wifi_connect_dialog;
    }

    @Override
    protected void initView(View view) {
        // findIds must run before the other steps, which use the views; setupData comes last and
        // creates mHandler.
        findIds(view);
        selectIcon();
        initListener();
        setupData();
    }

    private void initListener() {
        cancelTv.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        editText.setOnClickListener(this);
        eyeLayout.setOnClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The commit button is enabled only while the password field is non-empty.
                boolean editEmpty = TextUtils.isEmpty(s);
                commitEnabled(!editEmpty);
            }
        });
    }

    private void commitEnabled(boolean enabled) {
        commitTv.setEnabled(enabled);
        if (enabled) {
            commitTv.setTextColor(context.getResources().getColor(R.color.color_de3031));
        } else {
            commitTv.setTextColor(context.getResources().getColor(R.color.color_4a4a4a));
        }
    }

    private void findIds(View view) {
        tvWifiName = (TextView) view.findViewById(R.id.tvWifiName);
        tvConnecting = (TextView) view.findViewById(R.id.tvConnecting);
        tvErrorMsg = (TextView) view.findViewById(R.id.tvErrorMsg);
        cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
        commitTv = (TextView) view.findViewById(R.id.commit_tv);
        editText = (EditText) view.findViewById(R.id.etPassword);
        eyeLayout = view.findViewById(R.id.eyeLayout);
        eyeImage = (ImageView) view.findViewById(R.id.eyeImage);
    }

    private void setupData() {
        // Each value falls back to the given default when its key is missing from the arguments
        // written by newInstance.
        deviceId = getArguments().getString("deviceId", "");
        isConfigWifi = getArguments().getBoolean("isConfigWifi", false);
        wifiName = getArguments().getString("wifiName", "");
        bssid = getArguments().getString("bssid", "");

        tvWifiName.setText(wifiName);
        initHandler();

    }


    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // A Handler built with no Looper argument uses the looper of the thread running initView,
        // so handleMessage runs on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "当前的handler事件：msg.what--->"
                        + msg.what);
                switchMessage(msg);
            }
        };
    }

    private void switchMessage(Message msg) {
        switch (msg.what) {
            case startPolling:
                checkOnline();
                break;
            case successOnline:
                Log.e("WifiConnectDialog", "checkOnLine--连接成功");
                // The success path runs only while isOffline is still true, and configSuccess sets
                // it to false.
                if (isOffline) {
                    configSuccess();
                }
                break;
            case 1000:
                Log.e("WifiConnectDialog", "SDK回调触发--连接成功");
                // Code 1000 takes the same success path and then also starts an online check.
                if (isOffline) {
                    configSuccess();
                    checkOnline();
                }
                break;
            case 1004:
                Log.e("WifiConnectDialog", "SDK回调触发--连接超时");
                // Code 1004 is handled like the 60-second limit: failure text, then stopConfig.
                configFailed();
                break;

            default:
                Log.w("WifiConnectDialog", "未处理的事件default-->" + msg.what);
                break;
        }
    }


    private void configFailed() {
        // Passing "" makes showConnectFailed fall back to its default message.
        showLog(TIME_OUT);
        showConnectFailed("");
        stopConfig();
    }

    private void configCanceled() {
        showLog(CANCELED);
        // Unlike configFailed, no error text is shown; the form is just enabled again.
        hideConnecting();
        stopConfig();
    }

    private void configSuccess() {
        showLog(SUCCESS);
        isOffline = false;
        hideConnecting();
        stopConfig();
        // The callback fires before the dialog is dismissed, and onDestroy clears it afterwards.
        if (onConnectCallback != null) {
            onConnectCallback.onConnect(wifiName);
        }
        hideDialog();
    }


    /**
     * 检查设备是否上线
     */
    private void checkOnline() {
        // Once the 60-second limit has fired, no new request starts, which also ends the retry
        // chain.
        if (timedOut) {
            Log.e("WifiConnectDialog", ALREADY_TIME_OUT);
            return;
        }

        showConnecting();
        Business.getInstance().checkOnline(deviceId, new Business.BusinissCallback() {
            @Override
            public void onSuccess(Business.RetObject retObject) {
                DeviceOnline.Response resp = (DeviceOnline.Response) retObject.resp;
                // A null response is treated like a failed request, so it also leads to a retry.
                if (resp == null) {
                    onFailure("网络异常");
                    return;
                }
                // Only the value "1" counts as online; anything else schedules another check.
                if (resp.data.onLine.equals("1")) {
                    mHandler.obtainMessage(successOnline).sendToTarget();
                } else {
                    checkOnLineAgain(true);
                }
            }

            @Override
            public void onFailure(String msg) {
                checkOnLineAgain(false);
            }
        });
    }

    private void checkOnLineAgain(boolean apiSuccess) {
        // With TIME at 25, counts 0 to 24 each schedule one more check, so at most 25 retries
        // follow the first check; at count 25 the run fails, and a count above 25 means stopConfig
        // has already run.
        if (time < TIME) {
            Log.d(TAG, (apiSuccess ? "调接口成功--" + time : "调接口失败：" + time)
                    + "--try again checkOnline");
            time++;
            // The next try waits on the handler, since this callback runs on the main thread.
            mHandler.sendEmptyMessageDelayed(startPolling, SLEEP_TIME);
        } else if (time == TIME) {
            Log.e(TAG, (apiSuccess ? "调接口成功--" + time
                    : "调接口失败：" + time)
                    + "--try again max");
            // configFailed runs stopConfig, which sets time to 26, and reset then puts every flag
            // and the count back to their start values.
            configFailed();
            reset();
        } else {
            // Reached when a reply arrives after stopConfig; the run is reported as canceled and
            // the state is reset.
            configCanceled();
            reset();
        }
    }

    private void reset() {
        isOffline = true;
        timedOut = false;
        hasStoped = false;
        time = 0;
    }

    @Override
    public void onClick(View v) {
        if (v == editText) {
            return;
        }
        if (v == cancelTv) {
            hideDialog();
        } else if (v == commitTv) {
            connectWifi();
        } else if (v == eyeLayout) {
            // Switches between a masked and a visible password, then updates the icon and the
            // input type to match.
            showPassword = !showPassword;
            selectIcon();
        }
    }

    /**
     * 请求连接
     */
    private void connectWifi() {
        final String password = editText.getText().toString();
        // An empty password stops here with a message and no request.
        if (TextUtils.isEmpty(password)) {
            showLog("密码输入为空");
            return;
        }

        // Disables the form and hides the keyboard for the whole request; the success, failure and
        // cancel paths each enable it again.
        showConnecting();
        if (isConfigWifi) {
            //配网连接--长连接
            startConfig(password);
        } else {
            //短连接
            swithWifi(password);
        }
    }

    /**
     * 连接Wifi 短连接
     */
    private void swithWifi(String password) {
        // One request carrying the bssid, the SSID and the password; its outcome decides the
        // result, with no polling.
        Business.getInstance().connectWifi(deviceId, bssid, wifiName, password, new Business.BusinissCallback() {
            @Override
            public void onSuccess(Business.RetObject retObject) {
                hideConnecting();
                showLog(SUCCESS);
                if (onConnectCallback != null) {
                    onConnectCallback.onConnect(wifiName);
                }
                hideDialog();

            }

            @Override
            public void onFailure(String msg) {
                hideConnecting();
                // The server message is shown in the form, cut to 15 characters, and is also
                // passed to showLog.
                showConnectFailed(msg);
                showLog(msg);
            }
        });
    }

    /**
     * 长连接开启配网
     */
    private void startConfig(String password) {
        // Clears the flags and the retry count left by an earlier attempt, so hasStoped is false
        // and stopConfig can act again.
        reset();
        // The capabilities string from NetWorkUtil is passed unchanged to the SDK.
        String mCapabilities = NetWorkUtil.getWifiCapabilities(context);
        // Both timers are posted on mHandler so stopConfig can remove them; the poll starts at 10
        // s and the limit fires at 60 s.
        mHandler.postDelayed(progressRun, PROGRESS_TIMEOUT_TIME);
        mHandler.postDelayed(progressPoll, 10 * 1000);
        //SDK开始配网方法
        LCOpenSDK_ConfigWifi.configWifiStart(deviceId, wifiName,
                password, mCapabilities, mHandler);
    }


    private final Runnable progressRun = new Runnable() {
        @Override
        public void run() {
            // Set first so that checkOnline refuses to start any new request from here on.
            timedOut = true;
            configFailed();
        }
    };


    private void stopConfig() {
        if (!hasStoped) {
            // Removes both timers and any queued retry, then puts time past TIME so a reply still
            // in flight ends in the cancel branch of checkOnLineAgain; for example, time becomes
            // 26, which is greater than TIME at 25.
            mHandler.removeCallbacks(progressRun);
            mHandler.removeCallbacks(progressPoll);
            mHandler.removeMessages(startPolling);
            time = TIME + 1;
            LCOpenSDK_ConfigWifi.configWifiStop();
            Log.e("WifiConnectDialog", "停止连接");
            hasStoped = true;
        }

    }


    /**
     * 显示连接
     */
    private void showConnecting() {
        tvErrorMsg.setVisibility(View.GONE);
        tvConnecting.setVisibility(View.VISIBLE);
        commitEnabled(false);
        editText.setCursorVisible(false);
        KeyBordUtil.hideSoftInput(editText, context);
        editText.setEnabled(false);
    }

    private void hideConnecting() {
        tvConnecting.setVisibility(View.GONE);
        commitEnabled(true);
        editText.setCursorVisible(true);
        editText.setEnabled(true);
    }

    /**
     * 显示连接失败的提示
     */
    private void showConnectFailed(String msg) {
        hideConnecting();
        tvErrorMsg.setVisibility(View.VISIBLE);
        // An empty message becomes the same text as TIME_OUT.
        if (TextUtils.isEmpty(msg)) {
            msg = "请求超时";
        }
        // Long messages are cut to their first 15 characters; a 20-character message shows
        // characters 0 to 14.
        String shortMsg = msg.length() > 15 ? msg.substring(0, 15) : msg;
        tvErrorMsg.setText(shortMsg);
        // Reopens the keyboard so the password can be corrected right away.
        KeyBordUtil.showSoftInput(editText, context);
    }


    private void selectIcon() {
        if (showPassword) {
            eyeImage.setImageResource(R.drawable.eye_open);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            eyeImage.setImageResource(R.drawable.eye_close);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (!TextUtils.isEmpty(editText.getText())) {
            // Keeps the cursor at the end of the text after the input type changes.
            editText.setSelection(editText.getText().toString().length());
        }
    }

    private void hideDialog() {
        KeyBordUtil.hideSoftInput(editText, context);
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops any running config and its timers unless a stop has already happened since the
        // last reset, then drops the callback so it cannot be called after destruction.
        stopConfig();
        if (onConnectCallback != null) {
            onConnectCallback = null;
        }
    }

    public void setOnConnectCallback(OnConnectCallback onConnectCallback) {
        this.onConnectCallback = onConnectCallback;
    }

    public interface OnConnectCallback {
        void onConnect(String newWifiName);
    }


}
