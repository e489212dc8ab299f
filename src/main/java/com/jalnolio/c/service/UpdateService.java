/*
 * A started service that shows an update prompt as a system-alert window, since a Service has no
 * activity window to attach a dialog to. Confirming downloads the APK from the intent's URL to
 * external storage behind a progress dialog, then opens the file. A force-update intent makes the
 * prompt non-cancelable and hides its cancel button. mProgressBar is shared between showWaitDialog
 * and the download callbacks, and mHandler carries the success work back to the thread the service
 * was created on.
 */
package com.jalnolio.c.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.FileUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.HttpUtil;
import com.talmevan.net.Callback;

import java.io.File;

public class UpdateService extends Service {
    private String apkUrl;
    private NiftyProgressBar mProgressBar;
    private String title;
    private String descriptions;
    private boolean isForceUpdate;

    private Handler mHandler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an app in the background means no prompt is shown, and the start only
        // falls through to the default return.
        if (intent != null && AndroidUtil.isAppRunOnForeground()) {
            apkUrl = intent.getStringExtra("apkUrl");
            title = intent.getStringExtra("title");
            descriptions = intent.getStringExtra("descriptions");

            isForceUpdate = intent.getBooleanExtra("force_update", false);

            NiftyDialog dialog = NiftyDialog.newInstance(this)
                    .withTitle(title)
                    .withBtnOKText("更新")
                    .withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showWaitDialog();
                            // The path is the external storage root plus a fixed base name plus
                            // the extension taken from the URL, so every download uses the same
                            // file name.
                            final String fileName = Environment.getExternalStorageDirectory() + File.separator + "decoration_temp" + FileUtil.getFileExtensionFromUrl(apkUrl);
                            HttpUtil.download(apkUrl, new File(fileName), new Callback.DownloadCallback() {
                                @Override
                                public void onSuccess() {
                                    ToastUtil.showLongToast(UpdateService.this, "下载完成");
                                    // The dialog teardown and the opening of the file are posted
                                    // to mHandler, which was created with the service, so they run
                                    // on that thread whatever thread the download callback uses.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressBar.cancel();
                                            mProgressBar.dismiss();
                                            FileUtil.openFile(UpdateService.this, new File(fileName));
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    mProgressBar.dismiss();
                                    ToastUtil.showLongToast(UpdateService.this, "下载失败");
                                }

                            });
                        }
                    })
                    .withBtnCancelText("取消")
                    .withMessage(descriptions);
            // With force update the user can only confirm: back cannot close the prompt and the
            // cancel button is removed.
            if(isForceUpdate){
                dialog.setCancelable(false);
                dialog.withCancelGone();
            }
            setSystemDialog(dialog);
            dialog.show();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void showWaitDialog() {
        mProgressBar = NiftyProgressBar.newInstance(this).withMessage("正在更新...");
        // The progress dialog can be closed by the user; the download callbacks still dismiss it
        // afterwards.
        mProgressBar.setCancelable(true);
        setSystemDialog(mProgressBar);
        mProgressBar.show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    private void setSystemDialog(Dialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Plain assignment replaces every flag the window had with these three.
            // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it, and
            // FLAG_DIM_BEHIND dims them.
            params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // TYPE_SYSTEM_ALERT lets a window owned by a Service appear above other apps; Android
            // only permits this with the system alert window permission.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any success action still queued, so the dialog teardown and opening the file do
        // not run after the service is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
