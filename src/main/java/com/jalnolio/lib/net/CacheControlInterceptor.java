/*
 * Makes requests cache-only while offline and rewrites each response's Cache-Control: max-age=0
 * when online, so a stored copy is revalidated before reuse, or only-if-cached with four weeks'
 * max-stale when offline.
 */
package com.jalnolio.lib.net;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 无网络时只读缓存;有网络时返回的数据不直接复用(max-age=0),断网后可读旧缓存
 */
public class CacheControlInterceptor implements Interceptor {

    /** 断网时缓存的最长可用时间:4 周 */
    private static final int MAX_STALE = 60 * 60 * 24 * 28;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean online = NetworkStateUtils.isNetworkAvailable();
        if (!online) {
            // FORCE_CACHE answers from the cache alone and yields a 504 when nothing is stored.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        Response response = chain.proceed(request);
        String cacheControl = online ? "public, max-age=0" : "public, only-if-cached, max-stale=" + MAX_STALE;
        return response.newBuilder().removeHeader("Pragma").header("Cache-Control", cacheControl).build();
    }
}
