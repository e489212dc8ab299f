/*
 * Fetches a zip of 3D models through the system DownloadManager into the app's external Downloads
 * folder as 3dmodel.zip, then unpacks it there. The request id is held in downloadId and in
 * preferences, so a later instance can check or reuse it. A DownloadReceiver registered per
 * request waits for that id; on success it sets MODEL_3D_KEY to 1, clears the stored id and starts
 * unzipFile. isModelDownloadComplete reads that key and the obj folder, and unpacks a leftover zip
 * when the key is not set.
 */
package com.teltedor.measure.view.flat;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.teltedor.measure.ui.helper.CommonUtils;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * model download manager
 */
public class ModelDownloadManager {
    private static final String TAG = "ModelDownloadManager";
    /**
     * Preference key holding the pending DownloadManager id; 0 means there is none.
     */
    private static final String MODEL_3D_DOWNLOAD_ID = "model_download_id";
    /**
     * Preference key set to 1 after a successful download and reset to 0 when unpacking throws.
     */
    private static final String MODEL_3D_KEY = "model_3d_key";

    private final Context mContext;
    final PreferenceHelper mPreference;
    /**
     * Id of the current request. At 0, getDownloadIdStatus and the receiver reload it from
     * preferences.
     */
    long downloadId;
    /**
     * The flag is static, so at most one unpack runs per process across all instances. A request
     * made while one is running is dropped, not queued.
     */
    private static final AtomicBoolean sUnzipping = new AtomicBoolean(false);

    public ModelDownloadManager(Context context) {
        mContext = context.getApplicationContext();
        mPreference = PreferenceHelper.getInstance();
    }

    /**
     * Returns the obj folder path with a trailing slash. It throws if getExternalFilesDir returns
     * null, as Android does when external storage is unavailable.
     */
    public static String getModelsFilePath(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/obj/";
    }

    /**
     * save download id to preference
     */
    private void saveDownloadId(long downloadID) {
        mPreference.setLong(MODEL_3D_DOWNLOAD_ID, downloadID);
    }

    /**
     * unzip model file
     *
     * @param file    zip file
     */
    final void unzipFile(final Context context, final File file) {
        // Unpacks on a background-priority thread, one unpack at a time. Errors are printed and
        // clear the completion flag, and the caller gets no completion signal.
        if (file != null && sUnzipping.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        // Unpacks into the Downloads folder itself, next to the zip.
                        CommonUtils.unzip(file.getAbsolutePath(), context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // With the key back at 0, the next isModelDownloadComplete skips the key
                        // check and tries the zip again.
                        mPreference.setInt(MODEL_3D_KEY, 0);
                    } finally {
                        sUnzipping.set(false);
                    }
                }
            }).start();
        }
    }

    /**
     * start download models files
     */
    public void downloadModelFiles(String downloadUrl) {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            // A stored id means an earlier request exists. A paused one is left alone and no new
            // request is made; the same holds for a pending or running one. A failed one is removed
            // and replaced. Any other status still enqueues a new request.
            downloadId = mPreference.getLong(MODEL_3D_DOWNLOAD_ID, 0);
            if (downloadId != 0) {
                int status = getDownloadIdStatus();
                if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING
                        || status == DownloadManager.STATUS_RUNNING) {
                    return;
                } else if (status == DownloadManager.STATUS_FAILED) {
                    // Clears the stored id and removes the failed request, so a fresh request is
                    // enqueued below.
                    mPreference.setLong(MODEL_3D_DOWNLOAD_ID, 0);
                    downloadManager.remove(downloadId);
                }
            }

            // The fixed file name is the one the receiver and isModelDownloadComplete look for.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setTitle("模型下载");
            request.setDescription("下载平面布局中的3d模型");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "3dmodel.zip");
            downloadId = downloadManager.enqueue(request);

            // A new receiver is registered on every call. It reacts only to the id saved below and
            // unregisters itself once that download finishes.
            DownloadReceiver receive = new DownloadReceiver(this);
            //ACTION_DOWNLOAD_COMPLETE
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            mContext.registerReceiver(receive, intentFilter);

            //save download id
            saveDownloadId(downloadId);
        }
    }

    /**
     * get download id status from DownloadManager
     */
    public int getDownloadIdStatus() {
        // Returns the DownloadManager status constant for the stored id. It returns 0 when no row
        // matches or when the status is none of the five listed.
        if (downloadId == 0) {//get from preference
            downloadId = mPreference.getLong(MODEL_3D_DOWNLOAD_ID, 0);
        }
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null && cursor.moveToFirst()) {

            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            // The cursor is closed before the switch, and every matched case returns without
            // touching it again.
            cursor.close();
            switch (status) {
                case DownloadManager.STATUS_FAILED:
                    LogUtil2.logDebug(TAG, "STATUS_FAILED");
                    return DownloadManager.STATUS_FAILED;
                case DownloadManager.STATUS_PAUSED:
                    LogUtil2.logDebug(TAG, "STATUS_PAUSED");
                    return DownloadManager.STATUS_PAUSED;
                case DownloadManager.STATUS_PENDING:
                    LogUtil2.logDebug(TAG, "STATUS_PENDING");
                    return DownloadManager.STATUS_PENDING;
                case DownloadManager.STATUS_RUNNING:
                    LogUtil2.logDebug(TAG, "STATUS_RUNNING");
                    return DownloadManager.STATUS_RUNNING;
                case DownloadManager.STATUS_SUCCESSFUL:
                    LogUtil2.logDebug(TAG, "STATUS_SUCCESSFUL");
                    return DownloadManager.STATUS_SUCCESSFUL;
            }
            if (cursor != null) {
                cursor.close();
            }

        } else if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    /**
     * check model files are already download
     *
     * @return true if that are already download ;false the files are not exist.
     */
    public boolean isModelDownloadComplete() {
        // Returns true when the key is 1 and obj exists, or whenever the zip is present. In the
        // second case unzipFile only starts a background unpack, so obj may not exist yet when
        // this returns.
        int key = mPreference.getInt(MODEL_3D_KEY, 0);
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "obj");
        if (key == 1 && file.exists()) {
            return true;
        } else {
            File file1 = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "3dmodel.zip");
            if (file1.exists()) {
                unzipFile(mContext, file1);
                return true;
            }
        }
        return false;
    }

    /**
     * download complete receiver
     */
    static class DownloadReceiver extends BroadcastReceiver {
        final ModelDownloadManager downloadManager;

        DownloadReceiver(ModelDownloadManager modelDownloadManager) {
            this.downloadManager = modelDownloadManager;
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // Only completion is handled; ACTION_NOTIFICATION_CLICKED is also registered but falls
            // through.
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // A fresh manager instance may not hold the id yet, so it is read back from
                // preferences.
                if (downloadManager.downloadId == 0) {
                    downloadManager.downloadId = downloadManager.mPreference.getLong(ModelDownloadManager.MODEL_3D_DOWNLOAD_ID, 0);
                }
                if (downloadId == downloadManager.downloadId) {
                    // Unregisters before the status check, so a failed download also stops
                    // listening. Its id stays stored, and the next downloadModelFiles sees
                    // STATUS_FAILED and replaces it.
                    downloadManager.mContext.unregisterReceiver(this);
                    LogUtil2.logDebug(ModelDownloadManager.TAG, "download complete");
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    if (c != null && c.moveToFirst()) {
                        int status = c.getInt(c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            //unzip file
                            final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "3dmodel.zip");
                            if (file.exists()) {
                                //save download key 1
                                PreferenceHelper.getInstance().setInt(ModelDownloadManager.MODEL_3D_KEY, 1);
                                // remove download id
                                this.downloadManager.mPreference.setLong(ModelDownloadManager.MODEL_3D_DOWNLOAD_ID, 0);
                                // The stored id was cleared just above, so a later
                                // downloadModelFiles enqueues a new request instead of checking
                                // this one.
                                this.downloadManager.unzipFile(context, file);
                            }
                        }
                        c.close();
                    }
                }
            }
        }
    }

}
