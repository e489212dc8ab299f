/*
 * The single enum instance deduplicates downloads by URI. tasks holds the URIs in flight and is
 * guarded by the instance lock. callbacks is a copy-on-write list, so it can be iterated without a
 * lock while new callbacks are added. add claims the URI, downloads to a temporary file and
 * renames it to its final place on success, and it releases the URI before notifying callbacks of
 * the outcome.
 */
package com.jalnolio.common.util;

import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.MD5Util;
import com.talmevan.HttpUtil;
import com.talmevan.net.Callback;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads remote files (chat voice clips) into the cache once each, and tells every registered
 * callback how each download goes.
 */
public enum DownloadDispatcher {
    INSTANCE;

    private final HashSet<String> tasks = new HashSet<String>();
    private final CopyOnWriteArrayList<DownloadCallback> callbacks = new CopyOnWriteArrayList<DownloadCallback>();

    public void addCallback(DownloadCallback callback) {
        callbacks.add(callback);
    }

    /**
     * The local file that a uri is saved to.
     */
    public File getFileFromName(String uri) {
        File folder = new File(App.getContext().getCacheDir(), "download");
        folder.mkdirs();
        // The file name is the MD5 of the URI, so the same URI always maps to the same cached
        // file.
        return new File(folder, MD5Util.toMD5(uri));
    }

    public synchronized boolean isInDownloadTask(String uri) {
        return tasks.contains(uri);
    }

    public void add(final String uri) {
        synchronized (this) {
            // A URI already in flight only tells callbacks that it is downloading, and no second
            // download starts.
            if (!tasks.add(uri)) {
                for (DownloadCallback callback : callbacks) {
                    callback.onDownloading(uri);
                }
                return;
            }
        }
        for (DownloadCallback callback : callbacks) {
            callback.onPreDownload(uri);
        }
        final File target = getFileFromName(uri);
        // Writing to a .tmp file beside the target means a partly downloaded file never sits at
        // the name getFileFromName returns.
        final File temp = new File(target.getPath() + ".tmp");
        HttpUtil.download(uri, temp, new Callback.DownloadCallback() {
            @Override
            public void onSuccess() {
                temp.renameTo(target);
                finish(uri);
                for (DownloadCallback callback : callbacks) {
                    callback.onCompletion(uri);
                }
            }

            @Override
            public void onFailure() {
                temp.delete();
                finish(uri);
                for (DownloadCallback callback : callbacks) {
                    callback.onError(uri);
                }
            }
        });
    }

    private synchronized void finish(String uri) {
        tasks.remove(uri);
    }

    public interface DownloadCallback {
        void onPreDownload(String uri);

        void onDownloading(String uri);

        void onCompletion(String uri);

        void onError(String uri);
    }
}
