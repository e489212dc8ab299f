/*
 * Process-wide image loader built on CacheWorker. init creates the one instance, which caches
 * under an img_cache folder, and every static method routes through it, so init must run first.
 * load sends http and https URLs to loadRemote and everything else to loadLocal. Both fill in a
 * default listener and a view-sized Builder with the default loading image, then call
 * doLoadRemoteImage or doLoadLocalImage.
 */
package com.talmevan;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.jalnolio.hive.util.FileUtil;
import com.talmevan.cache.BaseLoadListener;
import com.talmevan.cache.CacheWorker;

public class ImageLoader2 extends CacheWorker {

    private static ImageLoader2 instance;

    /**
     * Resource id used as the loading image when no Builder is supplied; it stays 0 until
     * setDefaultLoading sets it.
     */
    private int loadingResource;

    @TargetApi(12)
    public ImageLoader2(Context _context, String tag, String cachePath, boolean sortASC) {
        super(_context, cachePath, sortASC);
        this.tag = tag;
    }

    /**
     * Synchronized, so concurrent calls create only one instance; later calls return it and ignore
     * their context. The cache folder is resolved from the application context.
     */
    public static synchronized ImageLoader2 init(Context _context){
        if(instance == null){
            String path = getCacheFolder(_context.getApplicationContext());
            instance = new ImageLoader2(_context,"temp",path,true);
            instance.cleanCache = false;
        }
        return instance;
    }


    public static synchronized void loadRemote (String url, ImageView view,
                                                Builder cacheParams, BaseLoadListener setImageListener) {
        // An invalid URL returns silently, without touching the view or the listener.
        if (!URLUtil.isValidUrl(url)) {
            return;
        }

        if(setImageListener == null){
            setImageListener = new BaseLoadListener();
        }

        Builder params;
        if(cacheParams == null){
            // Without params, the size is read from the view now, so it is 0 by 0 if the view has
            // not been laid out yet.
            params = new Builder(view.getWidth(), view.getHeight()).setLoadingImage(instance.loadingResource);
        }else{
            params = cacheParams;
        }

        instance.doLoadRemoteImage(url, view, params, setImageListener);
    }

    public static synchronized void loadRemote(String url, ImageView view, BaseLoadListener setImageListener){
        loadRemote(url,view,null,setImageListener);
    }

    public static synchronized void loadRemote(String url, ImageView view, Builder cacheParams){
        loadRemote(url,view,cacheParams,null);
    }

    public static synchronized void loadRemote(String url, ImageView view){
        loadRemote(url,view,null,null);
    }

    /**
     * URLUtil.isNetworkUrl accepts only http and https, so file paths and other schemes go to
     * loadLocal.
     */
    public static synchronized void load(String url, ImageView view){
        if(URLUtil.isNetworkUrl(url)){
            loadRemote(url, view);
        }else{
            loadLocal(url, view);
        }
    }

    public static synchronized void load(String url, ImageView view, Builder builder){
        if(URLUtil.isNetworkUrl(url)){
            loadRemote(url, view, builder);
        }else{
            loadLocal(url, view, builder);
        }
    }

    public static synchronized void load(String url, ImageView view, Builder builder, BaseLoadListener listener){
        if(URLUtil.isNetworkUrl(url)){
            loadRemote(url, view, builder, listener);
        }else{
            loadLocal(url, view, builder, listener);
        }
    }

    public static synchronized void loadLocal(String filename, ImageView view) {
        loadLocal(filename, view, new Builder(view.getWidth(), view.getHeight()).setLoadingImage(instance.loadingResource),
                new BaseLoadListener());
    }

    public static synchronized void cancel(ImageView view){
        instance.cancelWork(view);
    }


    public static synchronized void loadLocal(String filename, ImageView view, Builder cacheParams) {
        // A Builder passed by the caller has its loading image overwritten with the default here,
        // unlike the four-argument form, which keeps it as given.
        Builder params = cacheParams == null ? new Builder(view.getWidth(), view.getHeight()) : cacheParams;
        loadLocal(filename, view, params.setLoadingImage(instance.loadingResource), new BaseLoadListener());
    }

    public static synchronized void loadLocal(String filename, ImageView view, BaseLoadListener setImageListener) {
        loadLocal(filename, view, new Builder(view.getWidth(), view.getHeight()).setLoadingImage(instance.loadingResource),
                setImageListener);
    }

    public static synchronized void loadLocal (String filename, ImageView view, Builder cacheParams,
                                               BaseLoadListener setImageListener) {
        // A null or empty filename returns silently; the fourth argument passed to
        // doLoadLocalImage is always null from this class.
        if(TextUtils.isEmpty(filename)) {
            return;
        }
        if(cacheParams == null){
            cacheParams = new Builder(view.getWidth(), view.getHeight()).setLoadingImage(instance.loadingResource);
        }
        instance.doLoadLocalImage(filename, view, cacheParams, null, setImageListener);
    }


    public static String getCacheFolder(Context mContext){
        return FileUtil.getCacheFolder(mContext, "img_cache").getAbsolutePath();
    }

    /**
     * Changes the default loading resource on the shared instance for later calls that build their
     * own Builder.
     */
    public static ImageLoader2 setDefaultLoading(int resId){
        instance.loadingResource = resId;
        return instance;
    }

}
