/*
 * Builds the settings screen. It shows the installed version name, asks the server for a version
 * code and offers a download link in a dialog when that code is higher. It also clears the image
 * loader's memory and disk caches and opens the dialer on the contact number. The contact number
 * and image loader are set in initData; the listeners registered earlier read them only when
 * clicked. A version check shares isChecking and mProgressBar with its callbacks, which reset both
 * whatever the outcome, and a newer version stores the URL, title and description that
 * handleUpgrade then reads.
 */
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnolio.c.R;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.c.manager.SystemInfoManager;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.CameraUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.HttpUtil;
import com.talmevan.ImageLoader2;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity {

    private ImageView mGoback;
    private RelativeLayout mCheckVersion, mClearImageCache, mContactUs;
    private TextView mContactUsNum;
    private int productVersionCode = 0;
    private Handler mHandler = new Handler();
    private String apkUrl;
    private ImageLoader2 imageLoader;
    private String title;
    private String descriptions;
    private NiftyProgressBar mProgressBar;
    private String tel;
    /**
     * True while a version request is outstanding; further taps are ignored until a callback
     * clears it.
     */
    private boolean isChecking;

    public static void showActivity(Context aty) {
        Intent it = new Intent(aty, SystemSettingActivity.class);
        aty.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_setting);

        initWidget();
        initListener();
        initData();
    }

    @Override
    public void initWidget() {
        mGoback = (ImageView) findViewById(R.id.ivBack);
        mCheckVersion = (RelativeLayout) findViewById(R.id.rl_check_version);
        mClearImageCache = (RelativeLayout) findViewById(R.id.rl_clear_image_cache);
        mContactUs = (RelativeLayout) findViewById(R.id.rl_contact_us);
        mContactUsNum = (TextView) findViewById(R.id.tv_contact_us);

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // Reads this app's own package info to show its versionName.
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tvVersion = (TextView) findViewById(R.id.textView9);
        tvVersion.setText("当前版本:" + info.versionName);
    }

    @Override
    public void initListener() {
        mGoback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemSettingActivity.this.finish();
            }
        });
        mCheckVersion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!HttpUtil.isNetworkConnected(getApplicationContext())) {
                    ToastUtil.showLongToast(SystemSettingActivity.this, R.string.check_network_error);
                    return;
                }

                if (!isChecking) {
                    mProgressBar = NiftyProgressBar.newInstance(SystemSettingActivity.this).withMessage("正在检查版本更新");
                    mProgressBar.show();
                    isChecking = true;
                    SystemInfoManager.getInstance().requestSystemInfo(0, new SimpleListener<Bundle>() {

                        @Override
                        public void onFinish(Bundle result) {
                            // An upgrade is offered only when the server code is strictly higher:
                            // 12 against an installed 11 opens the dialog, while 11 against 11
                            // gives the no-new-version toast.
                            productVersionCode = result.getInt("current_ver");
                            if (productVersionCode > App.getVersionCode()) {
                                // These fields must be set before handleUpgrade runs, because it
                                // builds the dialog from them.
                                apkUrl = result.getString("download_url");
                                title = result.getString("title");
                                descriptions = result.getString("descriptions");
                                isChecking = false;
                                mProgressBar.cancel();
                                mProgressBar.dismiss();
                                handleUpgrade();
                            } else {
                                isChecking = false;
                                mProgressBar.cancel();
                                mProgressBar.dismiss();
                                ToastUtil.showLongToast(SystemSettingActivity.this, getString(R.string.no_new_version_prompt));
                            }
                        }

                        @Override
                        public void onError(String message) {
                            mProgressBar.cancel();
                            mProgressBar.dismiss();
                            isChecking = false;
                            ToastUtil.showLongToast(SystemSettingActivity.this, message);
                        }
                    });
                }
            }
        });
        mClearImageCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageLoader.cleanMemoryCache();
                // The size returned by the disk clean picks the toast: above zero reports success,
                // and zero or less reports that there was nothing to clean.
                int cleanSize = imageLoader.cleanDiskCache();
                ToastUtil.showLongToast(getApplicationContext(), cleanSize > 0 ? getString(R.string.clean_image_cache_success_prompt)
                        : getString(R.string.no_image_cache_clean_prompt));

            }
        });

        mContactUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                call(tel);
            }
        });
    }

    /**
     * Static and uses App.getContext rather than an activity, so the intent needs
     * FLAG_ACTIVITY_NEW_TASK to start. ACTION_DIAL opens the dialer with the number filled in and
     * does not place the call. An empty tel falls back to the built-in default number, and a
     * device without a dialer gets a toast instead.
     */
    public static void call(String tel) {
        try {
            Intent intent = null;
            if (CameraUtil.isIntentAvailable(App.getContext(), Intent.ACTION_DIAL)) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (TextUtils.isEmpty(tel) ? "4000000000" : tel)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + (TextUtils.isEmpty(tel) ? "4000000000" : tel)));
                App.getContext().startActivity(intent);
            } else
                ToastUtil.showLongToast(App.getContext(), "此设备不支持");
        } catch (Exception e) {
            // If the first attempt throws, the dial intent is built again with the number set only
            // through setData; a second failure is printed and dropped.
            try {
                Intent intent = null;
                if (CameraUtil.isIntentAvailable(App.getContext(), Intent.ACTION_DIAL)) {
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + (TextUtils.isEmpty(tel) ? "4000000000" : tel)));
                    App.getContext().startActivity(intent);
                } else
                    ToastUtil.showLongToast(App.getContext(), "此设备不支持");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 更新应用
     */
    protected void handleUpgrade() {
        // The OK button opens apkUrl with ACTION_VIEW, handing the download to whichever app
        // handles the link; exceptions there and from show are printed instead of thrown.
        NiftyDialog dialog = NiftyDialog.newInstance(SystemSettingActivity.this).withTitle(title).withBtnOKText("更新")
                .withBtnOkClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Uri uri = Uri.parse(apkUrl);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).withBtnCancleText("取消").withMessage(descriptions);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWaitDialog() {
        // Replaces mProgressBar with a new bar that carries the updating message, and shows it.
        mProgressBar = NiftyProgressBar.newInstance(this).withMessage("正在更新...");
        mProgressBar.show();
    }

    @Override
    public void initData() {
        // The application context backs the image loader that the cache-clearing button uses.
        imageLoader = ImageLoader2.init(getApplicationContext());
        // An empty stored number falls back to the same default that call uses, and the result is
        // formatted into the contact_us string.
        tel = SystemInfoManager.getInstance().getTel();
        tel = TextUtils.isEmpty(tel) ? "4000000000" : tel;
        mContactUsNum.setText(getString(R.string.contact_us, tel));
    }
}
