/*
 * Splash screen that checks for an upgrade, may show an update dialog, and then sends the user
 * either to the guide screen or to the main tabs with the advert screen on top. start records the
 * launch time so gotoGuide can keep the splash up for at least two seconds. checkGuide shows the
 * guide when Config.User.isShowGuide() is true or the stored VersionCode is below the app's
 * version code. Otherwise a background thread checks MyApplication.SYSTEM_INIT_BACKED once a
 * second until it is set. The switching flag lets a non-forced update resume routing when the user
 * comes back.
 */
package com.jalnolio.c.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.jalnolio.c.Config;
import com.jalnolio.c.MyApplication;
import com.jalnolio.c.R;
import com.jalnolio.c.manager.SystemInfoManager;
import com.jalnolio.common.view.BaseActivity;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.hive.util.App;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends BaseActivity {

    private static final String TAG = LoadingActivity.class.getSimpleName();
    /**
     * Created during construction on the main thread, so the runnables posted to it run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Splash start time in milliseconds, set in start and read by gotoGuide.
     */
    private long timer = 0;
    /**
     * Keeps the polling thread looping; cleared once the next screens are started.
     */
    private boolean flag = true;
    private Thread mThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        start();
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
    }

    /**
     * Set when a non-forced update link is opened; onResume clears it and continues routing when
     * the user returns.
     */
    private boolean switching = false;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        if(switching){
            switching = false;
            checkGuide();
        }
    }

    protected void start() {
        super.onStart();
        timer = System.currentTimeMillis();

        // An upgrade leads to the dialog, and an error goes straight to routing after the minimum
        // splash time.
        SystemInfoManager.getInstance().checkUpgrade(5000, new SystemInfoManager.UpgradeListener() {
            @Override
            public void onUpgrade(String url, String title, String des, boolean force) {
                handleUpgrade(title, url, des, force);
            }

            @Override
            public void onError() {
                gotoGuide();
            }
        });
    }

    private void gotoGuide() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                checkGuide();
            }
        };
        // Remaining part of the two-second minimum: if the check took 800 ms it waits 1200 ms, and
        // if it took 2500 ms the result is -500 and the runnable is posted at once.
        long interval = 2000 - System.currentTimeMillis() + timer;

        if (interval < 1) {
            mHandler.post(r);
        } else {
            mHandler.postDelayed(r, interval);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    protected void handleUpgrade(final String title, final String apkUrl, final String descriptions, final boolean isForceUpdate) {

        // The dialog is always built and shown on the UI thread, whichever thread calls
        // handleUpgrade.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final NiftyDialog dialog = NiftyDialog.newInstance(LoadingActivity.this)
                        .withTitle(title)
                        .withBtnOKText("更新")
                        .withBtnOkClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Uri uri = Uri.parse(apkUrl);
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(it);
                                    // A forced update closes the splash after opening the link, so
                                    // routing never continues; a non-forced one marks switching so
                                    // onResume carries on.
                                    if (isForceUpdate) {
                                        finish();
                                    } else {
                                        switching = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .withBtnCancelText("取消")
                        .withBtnCancelClick(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel always goes on to routing, but for a forced
                                        // update the cancel button is hidden below, so it cannot
                                        // be pressed.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                checkGuide();
                                            }
                                        });
                                    }
                                })
                        .withMessage(descriptions)
                        .withCancelListener(new NiftyDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // Dismissing by back or outside touch continues only for a
                                // non-forced update; a forced dialog is made non-cancelable as
                                // well.
                                if (!isForceUpdate) {
                                    checkGuide();
                                }
                            }
                        });
                if (isForceUpdate) {
                    dialog.setCancelable(false);
                    dialog.withCancelGone();
                }

                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void checkGuide() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // A fresh install has no stored value and reads 0.
        int currentVersionCode = sp.getInt("VersionCode", 0);
        // Example: stored 12 and app version 13 takes the guide branch and saves 13, so the next
        // launch goes to the tabs unless isShowGuide is true.
        if (!Config.User.isShowGuide() && currentVersionCode >= App.getVersionCode()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread and sleeps before each check, so even when init is
                    // already done the tabs open about one second later.
                    while (flag) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt from onDestroy ends the loop without starting any
                            // screen.
                            return;
                        }
                        if (MyApplication.SYSTEM_INIT_BACKED) {
                            Intent tabIntent = new Intent(getBaseContext(), TabActivity.class);
                            Intent advertIntent = new Intent(getBaseContext(), AdvertActivity.class);
                            // startActivities puts the last intent on top, so the advert shows
                            // first with the tab screen beneath it.
                            Intent[] intents = {tabIntent, advertIntent};
                            startActivities(intents);
                            flag = false;
                            finish();
                            break;
                        }
                    }
                }
            };
            mThread = new Thread(runnable);
            mThread.start();
        } else {
            GuideActivity.start(this);
            // Saving the current version is what stops the guide from showing on later launches of
            // the same version.
            sp.edit().putInt("VersionCode", App.getVersionCode()).apply();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling thread if the splash is destroyed before initialisation completes.
        if (mThread != null) {
            mThread.interrupt();
        }
    }
}
