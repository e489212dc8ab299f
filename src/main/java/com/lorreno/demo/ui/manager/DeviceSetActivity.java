/*
 * Device settings screen that reads the device's name, numeric id, deviceId, channalId and simid
 * from the launching intent and uses them for every request it makes. On start it loads the
 * picture-reverse state and the current Wi-Fi name through the Business singleton, and on each
 * resume it refreshes the authorization count on the authorize row. The rename and Wi-Fi rows open
 * other screens for a result, and onActivityResult writes the returned name or SSID back into both
 * the label and the field later passed to those screens. The reverse toggle writes to the device
 * only after a user touch, and the flow row shows usage in a dialog behind a 1.5 s click guard.
 */
package com.lorreno.demo.ui.manager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorreno.demo.R;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.main.BaseActivity;
import com.lorreno.demo.main.ForemanSDK;
import com.lorreno.demo.ui.authorize.AuthorizeActivity;
import com.lorreno.demo.ui.authorize.AuthorizeWatchList;
import com.lorreno.demo.ui.authorize.adpter.dialog.NoticeDialog;
import com.lorreno.demo.utils.Constant;
import com.lorreno.demo.utils.DensityUtils;
import com.lorreno.demo.utils.ForemanMobclickAgent;
import com.lorreno.demo.utils.http.BaseObjectHttpCallback;
import com.lorreno.demo.utils.http.HttpUtil;
import com.lorreno.opensdk.api.bean.CurrentDeviceWifi;
import com.lorreno.opensdk.api.bean.FrameReverseStatus;
import com.lorreno.opensdk.api.bean.ModifyFrameReverseStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置界面
 */
public class DeviceSetActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout renameLayout;          //设备重命名
    private RelativeLayout authorizeLayout;       //授权管理
    private LinearLayout flowStatisticLayout;//流量统计
    private RelativeLayout wifiLayout;          //更改WiFi
    private TextView wifiNameTv;                //WiFi名称
    private TextView renameTv;                    //设备名称 设置默认值
    private TextView addAuthTv;                   //添加授权
    private ToggleButton reverseBtn;              //画面翻转
    private int mAlarmStates;                     //报警状态
    private int mCloudMealStates;                 //云套餐状态
    private boolean IsClickSwitchBtn;             //是否点击报警开关
    private boolean IsClickCloudMealBtn;          //是否点击云套餐
    private String deviceId = "", wifiName = "";
    /**
     * Numeric device id from the intent, -1 when the extra is missing; it is used for the
     * authorization count, the authorize screens and renaming.
     */
    private int id;
    private String name;
    private final Handler handler = new Handler();

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a Wi-Fi result
     * from a rename result.
     */
    private static final int WIFI_RESULT_CODE = 101;//wifi请求码
    private static final int RENAME_RESULT_CODE = 102;//重命名请求码

    /**
     * Time of the last flow-row click in ms; starting at 0 means the first click always passes the
     * 1500 ms check.
     */
    private long clickTime = 0;//防抖
    private String simid;
    private int channalId;
    /**
     * False while the toggle is being set from the server state, and true once the user touches
     * it; onCheckedChanged only writes to the device when it is true.
     */
    private boolean needToastReverseStatus = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_set;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取授权人数
        getAuthNum(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the page tracking that initView opened with the same two keys.
        ForemanMobclickAgent.onPageEnd("b_sbcz", "c_sbcz", context);
    }

    @Override
    public void initView() {
        // findIds must run first, because every later step uses the views it looks up.
        findIds();
        initTitle();
        setToggleButtonStyle();
        getIntentData();
        setListener();
        // checkReverseStatus and getCurrentWifi need deviceId and channalId, so they come after
        // getIntentData.
        checkReverseStatus();
        getCurrentWifi();
        ForemanMobclickAgent.onPageStart("b_sbcz", "c_sbcz", context);
    }

    //控件初始化
    private void findIds() {
        renameLayout = (RelativeLayout) findViewById(R.id.renameLayout);//设备重命名
        renameTv = (TextView) findViewById(R.id.rename_tv);//设备名称
        reverseBtn = (ToggleButton) findViewById(R.id.reverseBtn);//反转
        authorizeLayout = (RelativeLayout) findViewById(R.id.wifiItemLayout);//授权管理
        addAuthTv = (TextView) findViewById(R.id.auth_add_tv);
        flowStatisticLayout = (LinearLayout) findViewById(R.id.flowStatisticLayout);//流量统计
        wifiLayout = (RelativeLayout) findViewById(R.id.wifiLayout);//wifi
        wifiNameTv = (TextView) findViewById(R.id.wifiNameTv);
    }

    //初始化标题
    private void initTitle() {
        setTitleStyle(LEFT_IMAGE_RIGHT_NONE, 0, 0, R.string.devices_operation_name);
    }

    //获取界面传过来的数据
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("name");
            // id defaults to -1 and channalId to 0 when those extras are absent.
            id = intent.getIntExtra("id", -1);
            deviceId = intent.getStringExtra("deviceId");
            channalId = intent.getIntExtra("channalId", 0);
            simid = intent.getStringExtra("simid");
            if (!TextUtils.isEmpty(name)) {
                renameTv.setText(name);
            }
            // The authorize row is made visible only when ForemanSDK reports the user as foreman;
            // otherwise it keeps the visibility set in the layout.
            if (ForemanSDK.getInstance().isForeman(context)) {
                authorizeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //设置开关边距
    private void setToggleButtonStyle() {
        // This cast only holds while reverseBtn sits inside a LinearLayout.
        LinearLayout.LayoutParams btnLp = (LinearLayout.LayoutParams) reverseBtn.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A negative end margin pulls the toggle outward: -30 dp from Lollipop on and -10 dp
            // on older versions, converted to pixels by DensityUtils.dip2px.
            btnLp.setMarginEnd(DensityUtils.dip2px(context, -30));
        } else {
            btnLp.setMarginEnd(DensityUtils.dip2px(context, -10));
        }
        reverseBtn.setLayoutParams(btnLp);
    }

    //设置监听
    private void setListener() {
        authorizeLayout.setOnClickListener(this);
        flowStatisticLayout.setOnClickListener(this);
        renameLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);

        reverseBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch carry on, so the toggle still flips and the
                // checked-change listener finds the flag already set.
                needToastReverseStatus = true;
                return false;
            }
        });

        reverseBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // A device write happens only when the toggle is visible and the change followed a
                // user touch.
                if (reverseBtn.getVisibility() == View.VISIBLE) {
                    if (needToastReverseStatus) {
                        setReverseStatus(isChecked);
                    }
                }
            }
        });
    }

    //点击事件
    @Override
    public void onClick(View v) {
        if (v == renameLayout) {//点击重命名
            goRenameActivity();
        } else if (v == authorizeLayout) {//点击授权
            // When the label reads the literal add text, the authorize screen opens; any other
            // text, such as a count, opens the list of existing authorizations.
            if ("添加".equals(addAuthTv.getText())) {
                AuthorizeActivity.startAuthorizeActivity(this, String.valueOf(id));
            } else {
                Intent intent = new Intent(this, AuthorizeWatchList.class);
                intent.putExtra("id", String.valueOf(id));
                startActivity(intent);
            }
        } else if (v == flowStatisticLayout) {//点击流量统计
            // Any click within 1500 ms of the previous one is ignored and restarts the window. For
            // example, clicks at t, t+1000 and t+2000 ms fetch only once, at t, because each later
            // click comes 1000 ms after the one before it.
            if ((System.currentTimeMillis() - clickTime) < 1500) {
                clickTime = System.currentTimeMillis();
            } else {
                clickTime = System.currentTimeMillis();
                //根据simid获取流量
                getFlow(simid);
            }
        } else if (v == wifiLayout) {
            goWifiListActivity();
        }
    }

    //跳转wifi列表
    private void goWifiListActivity() {
        Intent intent = new Intent(context, WifiListActivity.class);
        // The current SSID is passed to the list, and the chosen name comes back under
        // currentName.
        intent.putExtra("wifiName", wifiName);
        intent.putExtra("deviceId", deviceId);
        startActivityForResult(intent, WIFI_RESULT_CODE);
    }

    //跳转设备重命名
    private void goRenameActivity() {
        Intent intent = new Intent(context, RenameActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        startActivityForResult(intent, RENAME_RESULT_CODE);
    }

    //检查翻转状态
    private void checkReverseStatus() {
        needToastReverseStatus = false;
        // needToastReverseStatus is cleared first, so the setChecked call below, which fires
        // onCheckedChanged, does not send the loaded state back to the device.
        Business.getInstance().checkReverseStatus(deviceId, channalId, new Business.BusinissCallback() {
            @Override
            public void onSuccess(Business.RetObject retObject) {
                FrameReverseStatus.Response resp = (FrameReverseStatus.Response) retObject.resp;
                if (resp != null && resp.data != null) {
                    String direction = resp.data.direction;
                    // Only the exact string reverse checks the toggle; any other value, or a null
                    // direction, leaves it unchecked.
                    reverseBtn.setChecked(("reverse").equals(direction));
                } else {
                    Log.e("DeviceSetActivity", "检查翻转状态 异常");
                }
            }

            @Override
            public void onFailure(String msg) {
                showLog(msg);
            }
        });
    }

    //设置翻转状态
    private void setReverseStatus(boolean isReverse) {
        Business.getInstance().setReverseStatus(deviceId, channalId, isReverse, new Business.BusinissCallback() {
            @Override
            public void onSuccess(Business.RetObject retObject) {
                // A failed request leaves the toggle where the user put it; nothing reverts it.
                ModifyFrameReverseStatus.Response resp = (ModifyFrameReverseStatus.Response) retObject.resp;
                if (resp == null) {
                    Log.e("DeviceSetActivity", "设置翻转状态 异常");
                } else {
                    showLog("修改成功");
                }
            }

            @Override
            public void onFailure(String msg) {
                showLog(msg);
            }
        });
    }

    //查询授权人数
    private void getAuthNum(int id) {
        // Runs on every resume, so counts changed in the authorize screens show on return. A count
        // of 3 gives 3人, while a missing or zero count gives the add string; a failure or an empty
        // body leaves the label as it was.
        HttpUtil.sendGet(context, Constant.AUTH_COUNT + "?id=" + id, new BaseObjectHttpCallback<String>(String.class) {


            @Override
            protected void onSuccessCallback(String object) {
                if (!TextUtils.isEmpty(object)) {
                    try {
                        JSONObject json = new JSONObject(object);
                        final int count = json.optInt("count", 0);
                        // runOnUiThread puts the label update on the main thread, whichever thread
                        // delivers the response.
                        runOnUiThread(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                if (count != 0) {
                                    addAuthTv.setText(count + "人");
                                } else {
                                    addAuthTv.setText(getString(R.string.add));
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFailureCallback(String toast) {
            }
        });
    }

    // 流量统计
    private void getFlow(String simid) {
        HttpUtil.sendGet(context, Constant.NETWORK_FLOW + "?simid=" + simid, new BaseObjectHttpCallback<String>(String.class) {
            @Override
            protected void onSuccessCallback(String object) {
                // Only null is rejected here. An empty or malformed body fails in JSONObject and
                // is reported with the same message.
                if (object != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(object);
                        String date = jsonObject.optString("date");
                        String dataUsage = jsonObject.optString("dataUsage");
                        // optString yields an empty string for a missing key, so the dialog text
                        // is date=usage, or just = when both keys are absent.
                        NoticeDialog.getInstance(date + "=" + dataUsage, "FLOW").onShow(context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLog("获取数据异常");
                    }
                } else {
                    showLog("获取数据异常");
                }
            }

            @Override
            protected void onFailureCallback(String toast) {
                showLog(toast);
            }
        });
    }

    //获取当前wifi
    private void getCurrentWifi() {
        Business.getInstance().getCurrentWifi(deviceId, new Business.BusinissCallback() {
            @Override
            public void onSuccess(Business.RetObject retObject) {
                CurrentDeviceWifi.Response resp = (CurrentDeviceWifi.Response) retObject.resp;
                if (resp == null || resp.data == null) {
                    Log.e("DeviceSetActivity", "获取当前wifi 异常");
                } else {
                    // Stored as well as shown, because goWifiListActivity passes this value on to
                    // the Wi-Fi list.
                    wifiName = resp.data.ssid;
                    showLog("获取成功：" + wifiName);
                    wifiNameTv.setText(wifiName);
                }
            }

            @Override
            public void onFailure(String msg) {
                showLog(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == WIFI_RESULT_CODE) {
                String currentName = data.getStringExtra("currentName");
                // An empty SSID from the list is ignored and the old name stays.
                if (!TextUtils.isEmpty(currentName)) {
                    wifiNameTv.setText(currentName);
                    wifiName = currentName;
                }
            } else if (requestCode == RENAME_RESULT_CODE) {
                // name is updated too, so a second rename starts from the new name and
                // RenameActivity compares against it.
                name = data.getStringExtra("newName");
                renameTv.setText(name);
            }
        }
    }
}
