/*
 * Lists the WiFi networks a device reports around it and lets the user connect the device to one
 * of them. initView wires the views, reads deviceId and the current WiFi name from the launching
 * Intent, then fetches the surrounding networks into WifiListAdapter. Tapping a row, or the test
 * view, opens WifiConnectDialog for that network. When the dialog reports a connection, the shown
 * name is updated and handed back to the caller as the activity result.
 */
package com.lorreno.demo.ui.manager;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreno.demo.R;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.main.BaseActivity;
import com.lorreno.demo.ui.manager.adapter.WifiListAdapter;
import com.lorreno.demo.ui.manager.dialog.WifiConnectDialog;
import com.lorreno.demo.utils.NetWorkUtil;
import com.lorreno.opensdk.api.bean.WifiAround;

/**
 * 功能介绍:WifiListActivity
 */
public class WifiListActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvCurrentWifiName;
    private ListView lvWifiList;
    private TextView tvTest;

    private WifiListAdapter adapter;

    /**
     * Both start empty and are overwritten from the Intent extras; deviceId goes with every
     * request, and wifiName is the network treated as already connected.
     */
    private String deviceId = "";
    private String wifiName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_list;
    }

    @Override
    protected void initView() {
        // findIds must run first, because every later step touches the views or the adapter it
        // creates; initIntentData must come before initAroundWifiData so deviceId is set before
        // the request.
        findIds();
        initTitle();
        initIntentData();
        initListener();
        initAroundWifiData();
    }

    private void findIds() {
        tvCurrentWifiName = (TextView) findViewById(R.id.tvCurrentWifiName);
        lvWifiList = (ListView) findViewById(R.id.lvWifiList);
        adapter = new WifiListAdapter(context);
        lvWifiList.setAdapter(adapter);
        tvTest = (TextView) findViewById(R.id.tvTest);
    }

    private void initTitle() {
        setTitleStyle(LEFT_IMAGE_RIGHT_NONE, 0, 0, R.string.wifi_internet);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceId = intent.getStringExtra("deviceId");
            wifiName = intent.getStringExtra("wifiName");
            setWifiName(wifiName);
        }
    }

    private void initAroundWifiData() {
        Business.getInstance().getWifiAround(deviceId, new Business.BusinissCallback() {
            @Override
            public void onSuccess(Business.RetObject retObject) {
                WifiAround.Response resp = (WifiAround.Response) retObject.resp;
                // Any missing level or an empty list only logs, and the list stays as it was.
                if (resp == null || resp.data == null || resp.data.wLan == null || resp.data.wLan.size() == 0) {
                    Log.e("WifiListActivity", "获取周边Wifi为空");
                    return;
                }
                adapter.addDatas(resp.data.wLan, true);
            }

            @Override
            public void onFailure(String msg) {
                showLog(msg);
            }
        });
    }

    private void initListener() {
        tvTest.setOnClickListener(this);
        lvWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's element comes from the adapter by position; a null item is
                // ignored.
                WifiAround.ResponseData.WLanElement wifiBean = adapter.getItem(position);
                if (wifiBean != null) {
                    showConnectDialog(wifiBean);
                }
            }
        });
    }

    /**
     * 显示Wifi连接的对话框
     */
    private void showConnectDialog(WifiAround.ResponseData.WLanElement wLanElement) {
        // An empty SSID does nothing, and a match with wifiName only shows a message, so the
        // dialog opens only for a different network.
        if (!TextUtils.isEmpty(wLanElement.ssid)) {
            if (wLanElement.ssid.equals(wifiName)) {
                showLog("已连接当前wifi!");
            } else {
                WifiConnectDialog dialog = WifiConnectDialog.newInstance(deviceId, wLanElement);
                //设置连接成功接口回调
                dialog.setOnConnectCallback(new WifiConnectDialog.OnConnectCallback() {
                    @Override
                    public void onConnect(String newWifiName) {
                        // Updating wifiName here means tapping the same network again is then
                        // treated as already connected.
                        setWifiName(newWifiName);
                        setActivityResult(newWifiName);
                    }
                });
                dialog.onShow(context);
            }
        }
    }

    //设置新连接的Wifi
    private void setWifiName(String newWifiName) {
        wifiName = newWifiName;
        // wifiName is stored even when empty, but in that case the label keeps its previous text.
        if (!TextUtils.isEmpty(wifiName)) {
            tvCurrentWifiName.setText(wifiName);
        }
    }

    //设置Activity返回值
    private void setActivityResult(String currentName) {
        Intent intent = new Intent();
        intent.putExtra("currentName", currentName);
        // The result is only recorded; the caller receives it under "currentName" when this
        // activity finishes.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        if (v == tvTest) {
            // Builds an element from the WiFi the phone itself is on, instead of one from the
            // list.
            WifiAround.ResponseData.WLanElement wLanElement = new WifiAround.ResponseData.WLanElement();
            WifiInfo wifiInfo = NetWorkUtil.getWifiInfo(context);
            if (wifiInfo != null) {
                wLanElement.bssid = wifiInfo.getBSSID();
                if (wifiInfo.getSSID() != null) {
                    // Android reports the SSID wrapped in double quotes, so they are stripped
                    // before it is compared with wifiName.
                    wLanElement.ssid = wifiInfo.getSSID().replaceAll("\"", "");
                }
            }
            showConnectDialog(wLanElement);
        }
    }
}
