/*
 * Fills a ListView with device rows, one per DeviceListSuper, and turns taps on each row's buttons
 * into screen launches, a Wi-Fi setup dialog or an online check. addDatas swaps in a new list and
 * redraws. getView restyles a recycled row in one of three cases: no element yet, not activated,
 * or activated. The activated case is split further by the ForemanSDK.isForeman role, the attend
 * authorisation with its watch count, and the online state. A live-video tap first asks
 * Business.checkOnline, marks the item online on success, then opens MediaPlayActivity.
 */
package com.lorreno.demo.ui.listview.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorreno.demo.R;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.entity.DeviceListSuper;
import com.lorreno.demo.main.ForemanSDK;
import com.lorreno.demo.ui.listview.RecordListActivity;
import com.lorreno.demo.ui.manager.ChargeFlowActivity;
import com.lorreno.demo.ui.manager.DeviceSetActivity;
import com.lorreno.demo.ui.manager.dialog.WifiConnectDialog;
import com.lorreno.demo.ui.mediaplay.MediaPlayActivity;
import com.lorreno.demo.utils.Constant;
import com.lorreno.demo.utils.ForemanMobclickAgent;
import com.lorreno.demo.utils.NetWorkUtil;
import com.lorreno.demo.utils.ResourceUtil;
import com.lorreno.demo.utils.SpanUtil;
import com.lorreno.demo.utils.webview.WebViewActivity;
import com.lorreno.opensdk.api.bean.BeAuthDeviceList;
import com.lorreno.opensdk.api.bean.DeviceOnline;
import com.lorreno.opensdk.api.bean.WifiAround;

import java.util.ArrayList;
import java.util.List;

/**
 * Every style helper sets each view to both its shown and hidden states. Rows are recycled, so any
 * view a branch leaves alone keeps whatever the previous item gave it.
 */
public class ChannalAdapter extends BaseAdapter {

    /**
     * Built once from the activity and used for every row this adapter inflates.
     */
    private final LayoutInflater mInflater;
    /**
     * Final and created in the constructor, so it is never null. The instance is replaced in place
     * by addDatas, never reassigned.
     */
    private final List<DeviceListSuper> infoList;
    /**
     * Held as a FragmentActivity because rows launch activities from it and
     * WifiConnectDialog.onShow takes it.
     */
    private final FragmentActivity context;
    /**
     * Null until setOnConnectCallback is called. Each dialog opened from a row receives whatever
     * value is held at that moment.
     */
    private WifiConnectDialog.OnConnectCallback onConnectCallback;

    /**
     * The cast throws ClassCastException unless the activity passed in is a FragmentActivity.
     */
    public ChannalAdapter(Activity context) {
        this.context = (FragmentActivity) context;
        infoList = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents rather than appending. A null list makes addAll throw after clear has
     * already emptied the rows, and the redraw is then skipped.
     */
    public void addDatas(List<DeviceListSuper> resp) {
        infoList.clear();
        infoList.addAll(resp);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so callers that edit it change what the rows
     * show.
     */
    public List<DeviceListSuper> getInfoList() {
        return infoList;
    }

    @Override
    public int getCount() {
        return infoList != null ? infoList.size() : 0;
    }

    @Override
    public DeviceListSuper getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow a device across a call to addDatas.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row gets a new holder and its listeners. A recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_device_list_item, null);
            holder = new ViewHolder(convertView);
            // Listeners are attached only when a row is inflated. They read holder.mInfo when
            // tapped, so a recycled row acts on its current item; the captured position is only
            // passed on to checkOnlineStatus.
            initListaner(position, holder);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebinding the item on every call is what points the existing listeners at the row's new
        // device.
        holder.mInfo = getItem(position);
        // A null item returns the row without any restyling.
        if (holder.mInfo == null)
            return convertView;
        // Without an element the row cannot show status or a picture, so it falls back to the
        // connect placeholder.
        if (holder.mInfo.getElement() == null) {
            dirtyData(holder);
        }
        else {
            setupTopInfo(holder);
            setItemStyle(holder);
        }
        Log.e("ChannalAdapter", "getView-->" + position);
        return convertView;
    }

    /**
     * 数据未更新
     * 
     * @param holder
     */
    private void dirtyData(ViewHolder holder) {
        // The placeholder state shows the connect image, removes all overlays and unlocks the
        // buttons. Users who are not foremen get the unactivated bottom bar; foremen get no bottom
        // bar.
        holder.draweeView.setImageResource(R.drawable.device_list_item_connect);
        hideOffLineShade(holder);
        hideAuthCover(holder);
        hideHorizontalYellow(holder);
        setClickable(holder, true);
        holder.mListBottomLayout.setVisibility(View.GONE);

        if (ForemanSDK.getInstance().isForeman(context)) {
            holder.mListBottomUnActivedLayout.setVisibility(View.GONE);
        }
        else {
            holder.mListBottomUnActivedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置top title
     * 
     * @param holder
     */
    @SuppressLint("SetTextI18n")
    private void setupTopInfo(ViewHolder holder) {
        // Example: name "Gate" with deviceId 42 gives "Gate (ID 42)". An empty name gives just "ID
        // 42".
        holder.mChannelAddress.setText(holder.mInfo.userName + " " + holder.mInfo.userAddress);
        String deviceName = holder.mInfo.name;
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "ID " + holder.mInfo.deviceId;
        }
        else {
            deviceName = deviceName + " (ID " + holder.mInfo.deviceId + ")";
        }
        holder.mChannelName.setText(deviceName);
    }

    /**
     * item button 样式
     * 
     * @param holder
     */
    private void setItemStyle(ViewHolder holder) {
        // Only activated devices reach setupStatus and downloadImage, which are the two calls that
        // read getElement() fields.
        if (holder.mInfo.status == DeviceListSuper.DEVICE_ACTIVED) {
            holder.mListBottomLayout.setVisibility(View.VISIBLE);
            holder.mListBottomUnActivedLayout.setVisibility(View.GONE);

            // The order matters: setUserOrForeman puts the default image in place first, so
            // downloadImage can then replace it. The overlays from setupStatus come last and
            // decide whether the buttons stay clickable.
            setUserOrForeman(holder);
            setupStatus(holder);
            downloadImage(holder);
        }
        else {
            // 未激活只显示连接热点的按钮
            holder.draweeView.setImageResource(R.drawable.device_list_item_connect);
            holder.mListBottomLayout.setVisibility(View.GONE);
            holder.mRemainFlow.setVisibility(View.GONE);
            holder.mChargeFlowTv.setVisibility(View.GONE);
            hideOffLineShade(holder);
            hideHorizontalYellow(holder);
            hideAuthCover(holder);
            setClickable(holder, true);

            if (ForemanSDK.getInstance().isForeman(context)) {
                holder.mListBottomUnActivedLayout.setVisibility(View.GONE);
            }
            else {
                holder.mListBottomUnActivedLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 用户或者房东的样式
     * 
     * @param holder
     */
    private void setUserOrForeman(ViewHolder holder) {
        // Foremen see the settings button, the address with its icon, the charge button and the
        // remaining-flow text. Everyone else sees none of these.
        holder.draweeView.setImageResource(R.drawable.device_list_item_to_see_user);
        holder.mEmpty.setVisibility(View.GONE);

        if (ForemanSDK.getInstance().isForeman(context)) {
            holder.mSetting.setVisibility(View.VISIBLE);
            holder.mChannelAddress.setVisibility(View.VISIBLE);
            holder.mAddressIcon.setVisibility(View.VISIBLE);
            holder.mChargeFlowTv.setVisibility(View.VISIBLE);
            showFlowRemain(holder);
        }
        else {
            holder.mSetting.setVisibility(View.GONE);
            holder.mChannelAddress.setVisibility(View.GONE);
            holder.mAddressIcon.setVisibility(View.GONE);
            holder.mChargeFlowTv.setVisibility(View.GONE);
            holder.mRemainFlow.setVisibility(View.GONE);
        }
    }

    /**
     * 授权的观看样式
     * 
     * @param holder
     */
    private void setupStatus(ViewHolder holder) {
        // Three outcomes. An attend user with times 0 gets the auth cover and locked buttons, with
        // no online check. An attend user with times above 0 gets the yellow count bar plus the
        // online state. Any other auth type gets the online state only.
        boolean isAttendUser = (holder.mInfo.authType == DeviceListSuper.USER_ATTEND);
        if (isAttendUser) {
            if (holder.mInfo.times == 0) {
                hideHorizontalYellow(holder);
                hideOffLineShade(holder);
                showListAuthCover(holder);
                setClickable(holder, false);
            }
            else {
                String number = context.getResources().getString(R.string.watch_number);
                // The resource's n is replaced by the count. With times 3, each n in the
                // watch_number string becomes 3.
                holder.mWatchNumberTv.setText(number.replace("n", holder.mInfo.times + ""));
                hideAuthCover(holder);
                showHorizontalYellow(holder);
                setOnlineOffline(holder);
            }
        }
        else {
            hideAuthCover(holder);
            hideHorizontalYellow(holder);
            setOnlineOffline(holder);
        }
    }

    /**
     * 在线离线样式
     * 
     * @param holder
     */
    private void setOnlineOffline(ViewHolder holder) {
        // Reads the element's status, which checkOnlineStatus overwrites on success. That is how a
        // re-check removes the shade on the next redraw.
        if (holder.mInfo.getElement().status == DeviceListSuper.DEVICE_ONLINE) {
            hideOffLineShade(holder);
            setClickable(holder, true);
        }
        else {
            showListShade(holder);
            // Only the four buttons in setClickable are locked. The check-again and
            // configure-Wi-Fi buttons on the shade stay usable.
            setClickable(holder, false);
        }
    }

    private void showHorizontalYellow(ViewHolder holder) {
        holder.mWatchNumberLayout.setVisibility(View.VISIBLE);
    }

    private void hideHorizontalYellow(ViewHolder holder) {
        holder.mWatchNumberLayout.setVisibility(View.GONE);
    }

    /**
     * 加载网络图片
     * 
     * @param holder
     */
    private void downloadImage(ViewHolder holder) {
        // An empty URL leaves the image that setUserOrForeman has just set.
        String imageUrl = holder.mInfo.getElement().channelPicUrl;

        if (TextUtils.isEmpty(imageUrl)) {
            Log.d("ChannalAdapter", "图片url为空");
        }
        else {
            holder.draweeView.setImageURI(imageUrl);
            // The tag records which URL this drawee was last given.
            holder.draweeView.setTag(imageUrl);
        }
    }

    private void showFlowRemain(ViewHolder holder) {
        // The row shows remaining flow only when getRemainFlow returns a non-empty string.
        if (!TextUtils.isEmpty(holder.mInfo.getRemainFlow())) {
            holder.mRemainFlow.setText(String.format(ResourceUtil.getString(context, R.string.remain),
                    holder.mInfo.getRemainFlow()));
            // setSpanText must run after setText, because it reads the formatted text back from
            // the view to find the number.
            setSpanText(holder.mRemainFlow, SpanUtil.getNumber(holder.mInfo.getRemainFlow()));
            holder.mRemainFlow.setVisibility(View.VISIBLE);
        }
        else {
            holder.mRemainFlow.setVisibility(View.GONE);
        }

    }

    /**
     * 设置流量剩余字体颜色
     * 
     * @param textView
     * @param targetStr
     */
    private void setSpanText(TextView textView, String targetStr) {
        // Takes the view's current text and finds targetStr inside it with SpanUtil.getIndex. That
        // range is then recoloured using the first two entries of the returned array.
        String limit = textView.getText().toString();
        int[] limitIndex = SpanUtil.getIndex(limit, targetStr);
        textView.setText(SpanUtil.changeColor(limit, context.getResources().getColor(R.color.color_de3031), limitIndex[0],
                limitIndex[1]));
    }

    private void showListShade(ViewHolder holder) {
        // The configure-new-Wi-Fi option on the offline shade is offered only to foremen.
        if (ForemanSDK.getInstance().isForeman(context)) {
            holder.mCofigNewWifi.setVisibility(View.VISIBLE);
        }
        else {
            holder.mCofigNewWifi.setVisibility(View.GONE);
        }
        holder.mListShade.setVisibility(View.VISIBLE);
    }

    private void hideOffLineShade(ViewHolder holder) {
        holder.mListShade.setVisibility(View.GONE);
    }

    private void showListAuthCover(ViewHolder holder) {
        holder.mlistAuthCover.setVisibility(View.VISIBLE);
    }

    private void hideAuthCover(ViewHolder holder) {
        holder.mlistAuthCover.setVisibility(View.GONE);
    }

    private void setClickable(ViewHolder holder, boolean clickable) {
        // Covers only live video, recordings, settings and connect. The shade's own buttons and
        // the remaining-flow layout are left as they are.
        holder.mLiveVideo.setClickable(clickable);
        holder.mLocalVideo.setClickable(clickable);
        holder.mSetting.setClickable(clickable);
        holder.mConnect.setClickable(clickable);
    }

    private void initListaner(final int position, final ViewHolder holder) {

        holder.mLiveVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // true means a successful online check goes straight on to live playback.
                checkOnlineStatus(position, holder, true);
                ForemanMobclickAgent.onEvent(context, "020310001", "129260001", context);
            }
        });
        holder.mLocalVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens recordings directly, with no online check first.
                localVideo(holder);
                ForemanMobclickAgent.onEvent(context, "020310002", "129260002", context);
            }
        });
        holder.mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deviceManage(holder);
                ForemanMobclickAgent.onEvent(context, "", "129260004", context);
            }
        });
        holder.mConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Needs no row data; it opens the power-on help page.
                deviceConnect();
            }
        });
        holder.mCheckAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // false means a successful check only refreshes the row and does not start
                // playback.
                checkOnlineStatus(position, holder, false);
                ForemanMobclickAgent.onEvent(context, "00310003", "129260003", context);
            }
        });
        holder.mCofigNewWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setup works from the phone's current Wi-Fi network, so the phone must be on
                // Wi-Fi first.
                if (!NetWorkUtil.isWifi(context)) {
                    Toast.makeText(context, "请将手机连接至WiFi网络", Toast.LENGTH_SHORT).show();
                }
                else {
                    WifiAround.ResponseData.WLanElement wLanElement = new WifiAround.ResponseData.WLanElement();
                    WifiInfo info = NetWorkUtil.getWifiInfo(context);
                    // With no WifiInfo the element keeps whatever ssid it was created with.
                    // showConnectDialog then returns without a dialog when that ssid is empty.
                    if (info != null) {
                        // WifiInfo.getSSID returns UTF-8 names wrapped in double quotes, so the
                        // quotes are removed before use.
                        wLanElement.ssid = info.getSSID().replaceAll("\"", "");
                        wLanElement.bssid = info.getBSSID();
                    }
                    showConnectDialog(wLanElement, holder);
                }
            }
        });
        holder.mRemainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargeFlow(holder);
            }
        });
    }

    /**
     * 连接到wifi
     * 
     * @param wLanElement
     * @param holder
     */
    private void showConnectDialog(WifiAround.ResponseData.WLanElement wLanElement, ViewHolder holder) {
        // No dialog is shown without a network name, and the user gets no message.
        if (TextUtils.isEmpty(wLanElement.ssid)) {
            return;
        }
        // The dialog targets the tapped row's device and is prefilled with the current network.
        // The callback may still be null here.
        WifiConnectDialog dialog = WifiConnectDialog.newInstance(holder.mInfo.deviceId, true, wLanElement);
        dialog.setOnConnectCallback(onConnectCallback);
        dialog.onShow(context);
    }

    public void setOnConnectCallback(WifiConnectDialog.OnConnectCallback onConnectCallback) {
        this.onConnectCallback = onConnectCallback;
    }

    /**
     * mInfo is the only mutable field; it is rebound on each getView. Every view is looked up
     * once, when the row is inflated.
     */
    private static class ViewHolder {
        DeviceListSuper mInfo;

        final TextView mChannelName;
        final View mAddressIcon;
        final TextView mChannelAddress;

        final SimpleDraweeView draweeView;

        final ImageView mLiveVideo;
        final ImageView mLocalVideo;
        final ImageView mSetting;

        final ImageView mEmpty;
        final ImageView mConnect;
        final RelativeLayout mListShade;
        final TextView mCheckAgain;

        final TextView mCofigNewWifi;
        final RelativeLayout mBgDevice;

        final LinearLayout mListBottomLayout; // 底部正常按钮
        final LinearLayout mListBottomUnActivedLayout; // 底部未激活状态的按钮
        final TextView mWatchNumberTv;
        final LinearLayout mWatchNumberLayout;
        final RelativeLayout mlistAuthCover;

        final LinearLayout mOffLineLayout;
        final TextView mChargeFlowTv;
        final TextView mRemainFlow;
        final LinearLayout mRemainLayout;

        ViewHolder(View convertView) {
            this.mChannelName = (TextView) convertView.findViewById(R.id.list_channel_name);
            this.mAddressIcon = convertView.findViewById(R.id.list_channel_icon);
            this.mChannelAddress = (TextView) convertView.findViewById(R.id.list_channel_address);
            this.mBgDevice = (RelativeLayout) convertView.findViewById(R.id.list_bg_device);
            this.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.draweeView);
            this.mLiveVideo = (ImageView) convertView.findViewById(R.id.list_device_livevideo);
            this.mLocalVideo = (ImageView) convertView.findViewById(R.id.list_device_localvideo);
            this.mSetting = (ImageView) convertView.findViewById(R.id.list_device_setting);
            this.mEmpty = (ImageView) convertView.findViewById(R.id.list_device_empty);
            this.mListShade = (RelativeLayout) convertView.findViewById(R.id.list_shade);
            this.mCheckAgain = (TextView) convertView.findViewById(R.id.tvCheckAgain);
            this.mCofigNewWifi = (TextView) convertView.findViewById(R.id.tvCofigNewWifi);
            this.mConnect = (ImageView) convertView.findViewById(R.id.list_device_connect);
            this.mListBottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_list_bottom_normal);
            this.mListBottomUnActivedLayout = (LinearLayout) convertView.findViewById(R.id.ll_list_bottom_unactived);
            this.mWatchNumberTv = (TextView) convertView.findViewById(R.id.watch_number_tx);
            this.mWatchNumberLayout = (LinearLayout) convertView.findViewById(R.id.watch_number_ll);
            this.mlistAuthCover = (RelativeLayout) convertView.findViewById(R.id.list_auth_cover);
            this.mOffLineLayout = (LinearLayout) convertView.findViewById(R.id.off_line_ll);
            this.mChargeFlowTv = (TextView) convertView.findViewById(R.id.list_tv_charge);
            this.mRemainFlow = (TextView) convertView.findViewById(R.id.list_tv_remain);
            this.mRemainLayout = (LinearLayout) convertView.findViewById(R.id.list_ll_remain);
        }
    }

    private void onLiving(DeviceListSuper info) {
        Intent intent = new Intent(context, MediaPlayActivity.class);
        intent = getIntent(intent, info, MediaPlayActivity.IS_VIDEO_ONLINE, R.string.live_play_name);
        // Started for a result with request code 0, unlike the other launches from this adapter.
        context.startActivityForResult(intent, 0);
    }

    private void localVideo(ViewHolder holder) {
        Intent intent = new Intent(context, RecordListActivity.class);
        intent = getIntent(intent, holder.mInfo, MediaPlayActivity.IS_VIDEO_REMOTE_RECORD, R.string.local_records_name);
        context.startActivity(intent);
    }

    @NonNull
    private Intent getIntent(Intent intent, DeviceListSuper info, int type, int titleID) {
        intent.putExtra("id", info.id);
        intent.putExtra("UUID", info.uuid);
        intent.putExtra("authType", info.authType);
        intent.putExtra("TYPE", type);
        intent.putExtra("MEDIA_TITLE", titleID);

        BeAuthDeviceList.ResponseData.DevicesElement element = info.getElement();
        if (element != null) {
            intent.putExtra("deviceId", element.deviceId);
            intent.putExtra("channalId", element.channelId);
            intent.putExtra("ability", element.ability);
            intent.putExtra("name", element.name);
        }

        return intent;
    }

    private void deviceManage(ViewHolder holder) {
        Intent intent = new Intent(context, DeviceSetActivity.class);
        intent.putExtra("UUID", holder.mInfo.uuid);
        intent.putExtra("id", holder.mInfo.id);
        intent.putExtra("name", holder.mInfo.name);
        intent.putExtra("watchAuth", holder.mInfo.watchAuth);
        intent.putExtra("deviceId", holder.mInfo.deviceId);
        intent.putExtra("simid", holder.mInfo.simId);
        // Unlike getIntent, this reads the element without a null check.
        intent.putExtra("channalId", holder.mInfo.getElement().channelId);
        context.startActivity(intent);
    }

    private void chargeFlow(ViewHolder holder) {
        Intent intent = new Intent(context, ChargeFlowActivity.class);
        // Only the SIM id and device id are passed to the charge screen.
        intent.putExtra("simId", holder.mInfo.simId);
        intent.putExtra("deviceId", holder.mInfo.deviceId);
        context.startActivity(intent);
    }

    private void deviceConnect() {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Opens a WebViewActivity at a fixed page address held in Constant.
        intent.putExtra(Constant.Key.URL, Constant.H5.DEVICE_CONNECT_POWER_ON_H5);
        context.startActivity(intent);
    }

    /**
     * 检查设备是否在线
     */
    private void checkOnlineStatus(final int position, final ViewHolder holder, final boolean needGoLiving) {
        // The toast appears before the request is sent, as feedback while the check runs.
        Toast.makeText(context, "检查设备状态", Toast.LENGTH_SHORT).show();
        // The callback keeps the item it was started for, so the result applies to that item even
        // if the row has been rebound meanwhile.
        final DeviceListSuper info = holder.mInfo;
        // Business.checkOnline runs the request and reports back through one of two callbacks.
        // onSuccess unpacks the response and decides what happens next; onFailure shows and logs a
        // message.
        Business.getInstance().checkOnline(info.deviceId, new Business.BusinissCallback() {
            @Override
            public void onSuccess(Business.RetObject retObject) {
                DeviceOnline.Response resp = (DeviceOnline.Response) retObject.resp;
                // A missing response is only logged; the user gets no message.
                if (resp == null) {
                    Log.e("ChannalAdapter", "检查设备状态 异常");
                }
                else {
                    // onLine arrives as a string. A non-numeric value makes parseInt throw
                    // NumberFormatException.
                    int status = Integer.parseInt(resp.data.onLine);
                    if (status == DeviceListSuper.DEVICE_ONLINE) {
                        // Saving the status on the element lets setOnlineOffline clear the shade
                        // on the redraw that follows.
                        info.getElement().status = status;
                        notifyDataSetChanged();
                        if (needGoLiving) {
                            onLiving(info);
                        }
                    }
                    else {
                        // An offline answer reuses onFailure, so it is shown to the user like an
                        // error message.
                        onFailure("当前设备已离线");
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                Log.d("ChannalAdapter", msg);
            }
        });
    }
}
