/*
 * Asks the server for system information and turns it into either an upgrade prompt or a cached
 * Bundle, all through one shared instance. checkUpgrade sends the system-info request, compares
 * the server's "cver" with the installed version code, and reports the result to an
 * UpgradeListener. showUpgradeDialog offers the update, downloads the APK to external storage, and
 * opens it only if its package name and signatures match the running app. requestSystemInfo parses
 * the same request with SystemInfoParser and keeps the result in systemInfo and publicPhone.
 * Callbacks that touch views are routed through the main-looper handler.
 */
package com.jalnolio.c.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.jalnolio.c.parser.SystemInfoParser;
import com.jalnolio.c.util.ResultHandlerUtil;
import com.jalnolio.common.Protocol;
import com.jalnolio.common.Protocols;
import com.jalnolio.common.TaskUtil;
import com.jalnolio.common.view.NiftyDialog;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.FileUtil;
import com.jalnolio.hive.util.ToastUtil;
import com.talmevan.HttpUtil;
import com.talmevan.net.Callback;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoManager {

    /**
     * Created lazily by getInstance, so every caller reads and writes the same tel, systemInfo and
     * publicPhone values.
     */
    private static SystemInfoManager INSTANCE;

    /**
     * Set by checkUpgrade from the optional "tel" field of any response with a non-zero result,
     * even when no newer version is offered.
     */
    String tel;
    String apkUrl;
    String title;
    String descriptions;
    /**
     * Replaced each time showWaitDialog runs; both download callbacks dismiss it, so they depend
     * on showWaitDialog having been called first.
     */
    NiftyProgressBar mProgressBar;
    int productVersionCode = 0;
    /**
     * Bound to the main looper in the constructor, so anything posted through it runs on the UI
     * thread.
     */
    Handler handler;
    /**
     * Holds the last non-null Bundle from SystemInfoParser; it stays null until a parse succeeds.
     */
    Bundle systemInfo;
    boolean isForceUpdate;
    
    private String publicPhone;


    SystemInfoManager(){
        handler = new Handler(Looper.getMainLooper());
    }

    public static SystemInfoManager getInstance(){
        if(INSTANCE == null){
            INSTANCE = new SystemInfoManager();
        }
        return INSTANCE;
    }


    public String getTel(){
        return tel;
    }
    
    
    public Bundle getSystemInfo(){
        return systemInfo;
    }
    
    /**
     * Sends the request with the current version code, then reports exactly one of onUpgrade or
     * onError. A network error, a null or zero "result", a missing required field, or a version
     * that is not newer all end in onError.
     */
    public void checkUpgrade(int timeout, final UpgradeListener listener) {
        Protocol protocol = Protocols.requestSystemInfo("2", "1", String.valueOf(App.getVersionCode()));
        TaskUtil.newTask(protocol, timeout, new TaskUtil.Listener() {
            
            @Override
            public void onNetworkError(boolean timeout) {
                   listener.onError();
            }
            
            @Override
            public void onFinish(JSONObject jsonObject) {
                try {
                    if(jsonObject != null && jsonObject.getInt("result") != 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Log.d("Upgrade Info", "object = " + data.toString());
                        
                        int upVersion = data.getInt("cver");
                        tel = data.optString("tel");
                        // Only a strictly larger server version triggers onUpgrade. For example,
                        // "cver" 12 against installed 11 prompts an upgrade, while 11 against 11
                        // reports onError.
                        if(upVersion > App.getVersionCode()) {
                            // "download" and "body" are required and throw JSONException if
                            // absent, which is caught below. "title" defaults to an empty string,
                            // and "force_update" defaults to false.
                            listener.onUpgrade(data.getString("download"), data.optString("title"), data.getString("body"), data.optBoolean("force_update", false));
                        } else {
                            
                            listener.onError();
                        }
                    } else {
                        listener.onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError();
                }
            }
            
        });
    }
    
    public interface UpgradeListener {
        void onUpgrade(String apkUrl, String title, String descriptions, boolean isForceUpdate);
        
        void onError();
    }


    protected void handleUpgrade(UpgragdeListener listener) {
        // The dialog is shown one second later on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showUpgradeDialog();
            }
        }, 1000);
        
    }

    /**
     * Builds the dialog from the title, descriptions, apkUrl and isForceUpdate fields. Nothing is
     * shown when App reports no current activity.
     */
    private void showUpgradeDialog() {
        Activity activity = App.getCurrentActivity();
        if(activity != null){
            NiftyDialog dialog = NiftyDialog.newInstance(activity)
                    .withTitle(title)
                    .withBtnOKText("更新")
                    .withBtnOkClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showWaitDialog();
                            // Each tap writes to a new file, named from the external storage root,
                            // "decoration_temp", the current millisecond time and ".apk", so
                            // repeated downloads never overwrite one another.
                            final String fileName = Environment.getExternalStorageDirectory() + File.separator +"decoration_temp" + System.currentTimeMillis() + ".apk" ;
                            HttpUtil.download(apkUrl, new File(fileName), new Callback.DownloadCallback() {
                                @Override
                                public void onSuccess() {
                                    ToastUtil.showLongToast(App.getContext(), "下载完成");
                                    // The check and install steps are posted to the main-looper
                                    // handler so the progress bar is dismissed and the file opened
                                    // on the UI thread.
                                    handler.post(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            mProgressBar.cancel();
                                            mProgressBar.dismiss();
                                            File apk = new File(fileName);
                                            // An APK is opened only when it passes
                                            // isSignedLikeApp. Otherwise it is deleted and the
                                            // same failure toast as a failed download is shown.
                                            if (isSignedLikeApp(apk)) {
                                                FileUtil.openFile(App.getContext(), apk);
                                            } else {
                                                apk.delete();
                                                ToastUtil.showLongToast(App.getContext(), "下载失败");
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure() {
                                    mProgressBar.cancel();
                                    mProgressBar.dismiss();
                                    ToastUtil.showLongToast(App.getContext(), "下载失败");
                                }
                            });
                        }
                    })
                    .withBtnCancelText("取消")
                    .withBtnCancelClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            
                        }
                    })
                    .withMessage(descriptions);
            
            // A forced update removes the cancel button and blocks back-dismissal, leaving OK as
            // the only way out.
            if (isForceUpdate){
                dialog.setCancelable(false);
                dialog.withCancelGone();
            }
            // Any exception thrown by show is printed and swallowed, so a failed show does not
            // reach the caller.
            try{
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns true only if the archive parses, carries signatures, declares this app's package
     * name, and has a signature array equal element by element, in order, to the installed
     * package's. A parse failure, a different package, or a missing installed package all return
     * false.
     */
    private static boolean isSignedLikeApp(File apk) {
        Context context = App.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The bar is created on the current activity and can be cancelled by the user.
     */
    public void showWaitDialog(){
        mProgressBar = NiftyProgressBar.newInstance(App.getCurrentActivity()).withMessage("正在更新...");
        mProgressBar.setCancelable(true);
        mProgressBar.show();
    }



    /**
     * Delivers the parsed Bundle or an error through ResultHandlerUtil, always handing it the
     * main-looper handler. On success it also caches the Bundle in systemInfo and its "tel" value
     * in publicPhone.
     */
    public void requestSystemInfo(int timeout, final SimpleListener<Bundle> listener) {
        Protocol protocol = Protocols.requestSystemInfo("2", "1", String.valueOf(App.getVersionCode()));
        TaskUtil.newTask(protocol, timeout, new TaskUtil.Listener() {
            
            @Override
            public void onNetworkError(boolean timeout) {
                   ResultHandlerUtil.handleError(listener, handler);
            }
            
            @Override
            public void onFinish(JSONObject jsonObject) {
                try{
                    SystemInfoParser parser = new SystemInfoParser();
                    Bundle sysInfo = parser.parseJSON(jsonObject);
                    // A null Bundle from the parser is treated like a JSONException and goes to
                    // the error path with the raw response.
                    if (sysInfo != null){
                        systemInfo = sysInfo;
                        publicPhone = sysInfo.getString("tel");
                        ResultHandlerUtil.handleSuccess(listener, sysInfo, handler);
                    }else{
                        ResultHandlerUtil.handleError(listener, jsonObject, handler);
                    }
                }catch (JSONException e){
                    ResultHandlerUtil.handleError(listener, jsonObject, handler);
                }
            }
        });
    }

    /**
     * Comes from the last successful requestSystemInfo, separate from getTel, which checkUpgrade
     * fills.
     */
    public String getPublicPhone() {
        return publicPhone;
    }


}
