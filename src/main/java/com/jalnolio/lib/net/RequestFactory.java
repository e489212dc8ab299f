/*
 * Builds Retrofit service proxies whose OkHttp client adds common request parameters, logs traffic
 * and shares one on-disk response cache. getNetworkService gathers platform, version, channel,
 * client type, city, session and Wi-Fi MAC values and wraps them in a BasicParamsInterceptor. It
 * then creates the service against Config.SERVER_IP, using a custom converter and an RxJava call
 * adapter.
 */
package com.jalnolio.lib.net;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.jalnolio.common.Config;
import com.jalnolio.hive.util.AndroidUtil;
import com.jalnolio.hive.util.App;
import com.jalnolio.lib.converter.ResponseConverterFactory;

import java.io.File;
import java.util.HashMap;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RequestFactory {
    public static final String BASE_URL = "http://testnewmapi.example/";
    public static String OLD_BASE_URL = Config.OLD_SERVER_IP;

    /**
     * Each call builds a new client and Retrofit instance over one shared cache. Common params are read now, so a
     * later city or session change needs a fresh service.
     */
    public static <T> T getNetworkService(Class<T> service) {
        // Fixed values go on every request: plat is always 2, and os joins Android with the SDK
        // level, for example Android23.
        HashMap<String, String> map = new HashMap<>();
        map.put("plat", "2");
        map.put("os", "Android" + Build.VERSION.SDK_INT);
        map.put("channel", AndroidUtil.getChannel());
        map.put("cver", String.valueOf(App.getVersionCode()));

        // Compared case-insensitively, so a client type of ccc or CCC gives 1 and any other value
        // gives 2; a null client type throws here.
        map.put("ctype", App.getClientType().equalsIgnoreCase("ccc")?"1":"2");//1 CCC，2 三第三方
        map.put("cspec", "");
        String cityCode = App.getCityCode();

        String cityName = App.getCityName();
        String session = App.getSession();
        // City name, city code and session are added only when non-empty, so requests without a
        // city or session leave those keys out.
        if (!TextUtils.isEmpty(cityName)) {
            map.put("city_name", cityName);
        }
        if (!TextUtils.isEmpty(cityCode)) {
            map.put("city_code", cityCode);
        }
        if(!TextUtils.isEmpty(session)){
            map.put("unique_cart", session);
        }

        // Reads the MAC from the current Wi-Fi connection info through the application context and
        // puts it in the map without checking it.
        WifiManager wm = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac= wm.getConnectionInfo().getMacAddress();
        map.put("m_address", mac);

        BasicParamsInterceptor basicParamsInterceptor = new BasicParamsInterceptor.Builder().addParamsMap(map).build();
        OkHttpClient client = getOkHttpClient(basicParamsInterceptor);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.SERVER_IP)
                .addConverterFactory(ResponseConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(service);
    }

    /**
     * 1000 * 1000 * 1000 as a long gives 1,000,000,000 bytes, a decimal gigabyte.
     */
    private static final long CACHE_SIZE = 1000 * 1000 * 1000L;//1G

    private static Cache sCache;

    /**
     * Synchronized lazy creation: the first caller's directory fixes the cache for the process,
     * and directories passed later are ignored.
     */
    private static synchronized Cache getCache(File directory) {
        if (sCache == null) {
            sCache = new Cache(directory, CACHE_SIZE);
        }
        return sCache;
    }

    private static OkHttpClient getOkHttpClient(Interceptor paramsInterceptor) {
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;

        //日志拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            }
        });
        loggingInterceptor.setLevel(logLevel);

        /* Sets cache dir and cache size for OkHttpClient*/
        final File responseCacheDirectory = new File(getCacheDir());
        final Cache cache = getCache(responseCacheDirectory);
        CacheControlInterceptor cacheControlInterceptor = new CacheControlInterceptor();
        EnhancedCacheInterceptor enhancedCacheInterceptor = new EnhancedCacheInterceptor();
        // Application interceptors run in the order they were added, so logging sees each request
        // before the params interceptor adds the common values.
        return new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(paramsInterceptor)
                .addInterceptor(enhancedCacheInterceptor)
                .cache(cache)
                .build();
    }


    public final static String RESPONSE_CACHE = "/response";

    public static String getCacheDir() {
        return App.getContext().getCacheDir().getPath() + RESPONSE_CACHE;
    }


}
