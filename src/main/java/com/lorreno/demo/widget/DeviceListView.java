/*
 * A device list screen with an advert banner as the list header, built by initView when the view
 * is constructed. initDatas is the reload entry point, called by the refresh button and by the
 * adapter's Wi-Fi connect callback: it toggles the no-network page, then starts separate requests
 * for devices, adverts and config. The device path is a chain: authorized devices from Business,
 * then the server device list merged with them by deviceId, then remaining flow merged by SIM id,
 * with the adapter holding the shared list. isFirst stops the config request after its first
 * success, and ADImage_downloding keeps a second advert download from starting while one runs.
 */
package com.lorreno.demo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorreno.demo.R;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.business.helper.ImageHelper;
import com.lorreno.demo.business.helper.MediaPlayHelper;
import com.lorreno.demo.entity.ADBean;
import com.lorreno.demo.entity.ConfigBean;
import com.lorreno.demo.entity.DeviceBean;
import com.lorreno.demo.entity.DeviceListSuper;
import com.lorreno.demo.entity.FlowCheckBean;
import com.lorreno.demo.ui.listview.adapter.ChannalAdapter;
import com.lorreno.demo.ui.manager.dialog.WifiConnectDialog;
import com.lorreno.demo.utils.Constant;
import com.lorreno.demo.utils.DensityUtils;
import com.lorreno.demo.utils.FileUtil;
import com.lorreno.demo.utils.ForemanMobclickAgent;
import com.lorreno.demo.utils.NetWorkUtil;
import com.lorreno.demo.utils.SharePrefUtil;
import com.lorreno.demo.utils.http.BaseArrayHttpCallback;
import com.lorreno.demo.utils.http.BaseObjectHttpCallback;
import com.lorreno.demo.utils.http.HttpUtil;
import com.lorreno.demo.utils.webview.WebViewActivity;
import com.lorreno.demo.widget.banner.BannerView;
import com.lorreno.opensdk.api.bean.BeAuthDeviceList;

import java.util.ArrayList;
import java.util.List;

public class DeviceListView extends LinearLayout{
    private static final String TAG = "DeviceListView";

    private final Context context;
    private ListView mListview;
    private ProgressDialog mProgressDialog;
    private ChannalAdapter mChannalAdapter;

    /**
     * Created at class initialization and bound to the looper of that thread. The download worker
     * posts through it so that ADImage_downloding is reset off the worker thread.
     */
    private static final Handler handler = new Handler();

    private View noNetEmptyRl;
    private Button refreshBtn;

    private BannerView bannerView;
    /**
     * True while a background advert image download runs. It is set in saveAdImage and cleared
     * only from the posted runnable.
     */
    private boolean ADImage_downloding = false;
    private Context applicationContext;

    public DeviceListView(Context context) {
        this(context, null);
    }

    public DeviceListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    /**
     * Runs again on each refresh or Wi-Fi connect. When there is no network, the no-network page
     * is shown, but the requests are still sent and their callbacks decide what the list shows.
     */
    public void initDatas() {

        boolean hasNetWork = NetWorkUtil.hasNetWork(context);
        showNoNetWorkPage(!hasNetWork);

        authDevices();
        getBannersADs();
        getConfigInfo();

    }

    /**
     * Stays true until a config response arrives with a non-null body, so each initDatas call
     * retries the config request until then. A failure sets it back to true.
     */
    private boolean isFirst = true;

    private void getConfigInfo() {
        if(isFirst) {
            HttpUtil.sendGet(context, Constant.CONFIG, new BaseObjectHttpCallback<ConfigBean>(ConfigBean.class) {

                @Override
                protected void onSuccessCallback(ConfigBean object) {
                    if (object != null) {
                        if(object.overageLimitReached != null) {
                            // Each limit block is stored only when present in the response, so a
                            // missing block keeps the values saved earlier under these keys.
                            SharePrefUtil.setParam("authCounts", object.overageLimitReached.watchTimes, context);
                            SharePrefUtil.setParam("watchMinutes", object.overageLimitReached.watchMinutes, context);
                        }

                        if(object.overageLimitAuth != null ) {
                            SharePrefUtil.setParam("personCounts", object.overageLimitAuth.authTimes, context);
                        }

                        isFirst = false;
                    }
                }

                @Override
                protected void onFailureCallback(String toast) {
                    Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                    isFirst = true;
                }

            });
        }
    }

    /**
     * 获取通道
     */
    private void authDevices() {

        // The loading view is stopped in both outcomes. A response with no data or no device list
        // is routed to onFailure, which hands the adapter an empty list.
        Business.getInstance().getChannelListNew(new Business.BusinissCallback() {
            @Override
            public void onSuccess(Business.RetObject retObject) {
                mProgressDialog.setStop();
                BeAuthDeviceList.Response response=(BeAuthDeviceList.Response)retObject.resp;

                if(response != null && response.data != null && response.data.devices != null){
                    Log.e("Business", "乐橙获取设备个数:"+response.data.devices.size());
                    retObject.resp=response.data.devices;
                }else{
                    onFailure("没有授权设备");
                    return ;
                }
                // Passes the authorized devices on so the server list can be matched against them.
                loadChannelListServer(response.data.devices);
            }

            @Override
            public void onFailure(String msg) {
                showLog(msg);
                mProgressDialog.setStop();
                mChannalAdapter.addDatas(new ArrayList<>());
            }
        });




    }

    /**
     * Fetches the server's device list and, for each entry, searches the authorized list for the
     * first device with the same deviceId. A match is attached with setElement and marked as
     * matching; unmatched entries are left as they are. The result goes to the adapter, and only
     * then does the flow request start.
     */
    private void loadChannelListServer(final List<BeAuthDeviceList.ResponseData.DevicesElement> list) {


        HttpUtil.sendGet(context, Constant.DEVICE_LIST, new BaseObjectHttpCallback<DeviceBean>(DeviceBean.class) {
            @Override
            protected void onSuccessCallback(DeviceBean object) {
                if (object.list != null && object.list.size() > 0) {
                    Log.d(TAG, "object.list.size():" + object.list.size());

                    for (DeviceListSuper item : object.list) {

                        if (item != null) {
                            for (BeAuthDeviceList.ResponseData.DevicesElement device : list) {
                                if(device!=null){
                                    if(isSameDevice(item.deviceId,device.deviceId)){
                                        item.setElement(device);
                                        item.matching=true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A non-empty list means the server was reached, so the no-network page is
                    // hidden even if initDatas showed it.
                    showNoNetWorkPage(false);
                    mChannalAdapter.addDatas(object.list);
                    getFlowForList();
                } else {
                    // 没有授权设备
                    onFailureCallback("没有设备授权");
                    // After onFailureCallback shows the message, the adapter receives an empty
                    // list.
                    mChannalAdapter.addDatas(new ArrayList<DeviceListSuper>());
                }
            }

            @Override
            protected void onFailureCallback(String toast) {
                showLog(toast);
            }

        });



    }

    private boolean isSameDevice(String deviceId,String elementDeviceId){
        // A null first id never matches, and a null second id fails equals. Used for both deviceId
        // and SIM id matching.
        return deviceId!=null && deviceId.equals(elementDeviceId);
    }


    /**
     * Reads the list back from the adapter, so it covers what loadChannelListServer just added,
     * and builds the SIM id parameter from that same list.
     */
    private void getFlowForList() {
        final List<DeviceListSuper> list = mChannalAdapter.getInfoList();
        final String params = getParams(list);

        HttpUtil.sendPost(context, Constant.FLOW_REMAIN_FOR_LIST, params, new BaseArrayHttpCallback<FlowCheckBean>(FlowCheckBean.class) {

            @Override
            protected void onSuccessCallback(List<FlowCheckBean> tList) {
                // There is no break after a match, so every device sharing a SIM id gets the same
                // remaining flow. The adapter is refreshed once, after all updates.
                for (FlowCheckBean flow : tList) {
                    if (flow != null) {
                        for (DeviceListSuper device : list) {
                            if (device != null && isSameDevice(flow.simid,device.simId)) {
                                device.setRemainFlow(flow.dataSurplus);
                            }
                        }
                    }
                }
                mChannalAdapter.notifyDataSetChanged();

            }

            @Override
            protected void onFailureCallback(String toast) {
                showLog(toast);
            }

        });


    }

    private String getParams(List<DeviceListSuper> list) {

        // Appends a comma after each non-empty SIM id. For example, SIM ids A and B give
        // simids=A,B, and a list with none gives simids= alone.
        StringBuilder builder = new StringBuilder("simids=");
        for (DeviceListSuper bean : list) {
            if (bean != null && !TextUtils.isEmpty(bean.simId)) {
                builder.append(bean.simId).append(",");
            }

        }
        return builder.toString();
    }

    private void getBannersADs() {

        // Banner adverts fill the header banner, which is hidden when there are none or when the
        // request fails. Only the first paster advert is used: its link and image name are saved
        // in preferences, and its image is downloaded if it is not on disk yet.
        HttpUtil.sendGet(context, Constant.AD_API, new BaseObjectHttpCallback<ADBean>(ADBean.class) {

            @Override
            protected void onSuccessCallback(ADBean object) {
                if (object.bannerAd != null && object.bannerAd.size() > 0) {
                    Log.d(TAG, "object.bannerAd.size():" + object.bannerAd.size());

                    bannerView.setImages(getBannerUrls(object.bannerAd));
                    bannerView.setImageLinks(getBannerLinks(object.bannerAd));
                    bannerView.setVisibility(VISIBLE);
                } else {
                    bannerView.setVisibility(GONE);
                }

                if (object.pasterAd != null && object.pasterAd.size() > 0) {
                    Log.d(TAG, "object.pasterAd.size():" + object.pasterAd.size());
                    ADBean.PasterAdBean bean = object.pasterAd.get(0);
                    if (bean != null) {
                        SharePrefUtil.setParam("ad_link", bean.url, context);

                        saveAdImage(bean.img);

                        SharePrefUtil.setParam("pid", bean.img, context);
                    }

                }
            }

            @Override
            protected void onFailureCallback(String toast) {
                bannerView.setVisibility(GONE);
                showLog(toast);
            }

        });
    }



    /**
     * Prefixes each image name with Constant.HTTP_BASE_IMAGE to form a full URL. Entries with no
     * image are dropped.
     */
    private List<String> getBannerUrls(ArrayList<ADBean.BannerAdBean> banners) {
        List<String> list = new ArrayList<>();
        for (ADBean.BannerAdBean bean : banners) {

            if (bean != null && !TextUtils.isEmpty(bean.img)) {
                String url = Constant.HTTP_BASE_IMAGE + bean.img;
                Log.e(TAG,url);
                list.add(url);
            }

        }
        return list;
    }

    private List<String> getBannerLinks(ArrayList<ADBean.BannerAdBean> banners) {
        List<String> list = new ArrayList<>();
        for (ADBean.BannerAdBean bean : banners) {
            // Filters on the image, not the link, exactly as getBannerUrls does, so the i-th link
            // belongs to the i-th image even when a link is empty.
            if (bean != null && !TextUtils.isEmpty(bean.img)) {
                list.add(bean.url);
            }
        }
        return list;
    }

    /**
     * Downloads only when no file exists for pid under the advert path, and starts at most one
     * download at a time. The bitmap is fetched and saved on a new thread, then the flag is
     * cleared through handler.
     */
    private void saveAdImage(final String pid) {
        if (!hasExist(pid)) {
            if (ADImage_downloding) {
                showLog("图片下载中...");
                return;
            }
            ADImage_downloding = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "download");
                    // Uses the same URL scheme as the banners, base image URL plus image name. The
                    // image name is also passed to FileUtil.saveImage.
                    final Bitmap bitmap = ImageHelper.getBitmap(Constant.HTTP_BASE_IMAGE + pid);
                    final boolean savaImage = FileUtil.saveImage(bitmap, pid);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ADImage_downloding = false;
                            Log.d(TAG, "savaImage:" + savaImage);

                        }
                    });
                }

            }).start();


        }
    }

    private boolean hasExist(String pid) {
        // The path comes from MediaPlayHelper for the DHAD file type and the image name.
        String filePath = MediaPlayHelper.getSDcardPath(MediaPlayHelper.DHFilesType.DHAD, pid);
        return FileUtil.hasFile(filePath);
    }

    private void goWebViewH5(String link) {
        // Opens the link in WebViewActivity, passing it under Constant.Key.URL.
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra(Constant.Key.URL, link);
        context.startActivity(i);
    }

    private void showLog(String msg){
        Log.e(TAG, msg);
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        // With attachToRoot true, inflate returns this view itself, so root is this layout. The
        // loading view starts at once and is stopped by the device callbacks.
        View root= LayoutInflater.from(context).inflate(R.layout.layout_device_view,this,true);

        noNetEmptyRl=root.findViewById(R.id.noNetworkRelativeLayout);
        refreshBtn = (Button) root.findViewById(R.id.refreshButton);
        mProgressDialog = (ProgressDialog)root.findViewById(R.id.query_load);
        mProgressDialog.setStart(context.getString(R.string.common_loading));

        mListview = (ListView)root.findViewById(R.id.list_devices);
        // Must follow the mListview lookup, since initBanners adds the header to it. The header is
        // also added before setAdapter, which older ListView versions require.
        initBanners(root);

        // The cast requires this view to be created with an Activity context; any other context
        // throws ClassCastException.
        mChannalAdapter = new ChannalAdapter((Activity)context);
        mListview.setAdapter(mChannalAdapter);
        // A successful Wi-Fi connection from the adapter's dialog reloads all data.
        mChannalAdapter.setOnConnectCallback(new WifiConnectDialog.OnConnectCallback() {
            @Override
            public void onConnect(String wifiID) {
                initDatas();
            }
        });


        initListener();

    }

    private void showNoNetWorkPage(boolean isShow){
        noNetEmptyRl.setVisibility(isShow?VISIBLE:GONE);
    }

    private void initListener(){
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "正在加载中...", Toast.LENGTH_SHORT).show();
                initDatas();

                // Records the refresh as an analytics event after the reload has been started.
                ForemanMobclickAgent.onEvent(context, "020310004", "129260005", context);

            }
        });
    }

    private void initBanners(View root) {
        // Inflated with no parent because ListView attaches it through addHeaderView.
        View headerView = LayoutInflater.from(context).inflate(R.layout.header_banner, null);
        /**
         * 顶部轮播图
         */
        mListview.addHeaderView(headerView);
        bannerView = (BannerView) headerView.findViewById(R.id.bannerView);
        applicationContext = context.getApplicationContext();
        // One sixth of the screen height, so a 1920 px tall screen gives a 320 px banner. The
        // params are cast to RelativeLayout.LayoutParams, so the banner's parent in header_banner
        // must be a RelativeLayout.
        float bannerHeight = DensityUtils.getScreenHeight(applicationContext) / (float) 6.;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerView
                .getLayoutParams();
        params.height = (int) bannerHeight;
        params.width = DensityUtils.getScreenWidth(applicationContext);
        bannerView.setLayoutParams(params);

        // 指示器位置
        bannerView.setBannerStyle(BannerView.CIRCLE_INDICATOR);

        bannerView.setDelayTime(5000);
        bannerView.setOnBannerClickListener(new BannerView.OnBannerClickListener() {

            @Override
            public void OnBannerClick(View view, int position, String path) {
                // The path reported for the tapped banner is opened in the web view.
                goWebViewH5(path);
            }
        });
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Page start and end use the same names, so the page is tracked exactly while the view is
        // attached to a window.
        ForemanMobclickAgent.onPageStart("b_sblb", "c_sblb", context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ForemanMobclickAgent.onPageEnd("b_sblb", "c_sblb", context);
    }
}
