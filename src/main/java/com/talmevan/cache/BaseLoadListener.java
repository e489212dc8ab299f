/*
 * Default listener for image loads, called on loading threads: onFinish posts the drawable to the
 * main thread before setting it on the view, and onError does nothing unless a subclass overrides
 * it.
 */
package com.talmevan.cache;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 图片加载结果的监听,在加载线程中调用。默认在主线程把图片设给 ImageView
 */
public class BaseLoadListener {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param isCached 图片来源:CacheWorker.FROM_NETWORK / FROM_DISK / FROM_MEMORY
     */
    public void onFinish(final ImageView imageView, final BitmapDrawable drawable, CacheWorker.Builder cacheParams, int isCached) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageDrawable(drawable);
            }
        });
    }

    public void onError() {
    }
}
