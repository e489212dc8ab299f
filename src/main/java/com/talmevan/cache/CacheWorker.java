/*
 * Loads images into ImageViews from a shared in-memory LRU cache first, then from a file in the
 * cache directory named by the URL hash, and only then by downloading to a temporary file. Before
 * any background work, each load records the view's current memory key in pending.
 * decodeAndDeliver delivers only if that key still matches, so a view reused for a later request
 * drops stale results. Decoding runs on a two-thread pool or on the download callback's thread,
 * and results go to a BaseLoadListener.
 */
package com.talmevan.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.jalnolio.hive.util.MD5Util;
import com.talmevan.threadpool.DThreadPool;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 图片加载:内存缓存 -> 磁盘缓存 -> 网络下载(DownloadEngine)。同一 ImageView 只接收最后一次请求的结果
 */
public class CacheWorker {

    public static final int FROM_NETWORK = 0;
    public static final int FROM_DISK = 1;
    public static final int FROM_MEMORY = 2;

    /** cleanCache 为 true 时磁盘缓存的上限(字节) */
    private static final long MAX_DISK_CACHE = 50L * 1024 * 1024;

    /**
     * Static and set by every constructor, so cleanDiskCache empties the directory of the most
     * recently built worker.
     */
    private static String diskCachePath;
    /**
     * Shared by all workers. sizeOf counts bitmap bytes, so the limit is one eighth of the maximum
     * heap in bytes, e.g. 32 MB for a 256 MB heap.
     */
    private static final LruCache<String, BitmapDrawable> memoryCache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }
            };

    protected Context context;
    protected String tag;
    /** 为 true 时写入后按最后修改时间清理超出上限的磁盘缓存 */
    protected boolean cleanCache = true;
    /** 清理时先删最旧的(true)还是最新的(false) */
    private final boolean sortASC;

    private final File cacheDir;
    private final DownloadEngine downloadEngine = new DownloadEngine();
    private final DThreadPool decodePool = new DThreadPool(2, new LinkedBlockingQueue<Runnable>());
    /** 每个 ImageView 正在等待的地址 */
    private final Map<ImageView, String> pending = new WeakHashMap<>();

    public CacheWorker(Context context, String cachePath, boolean sortASC) {
        this.context = context.getApplicationContext();
        this.sortASC = sortASC;
        this.cacheDir = new File(cachePath);
        cacheDir.mkdirs();
        diskCachePath = cachePath;
    }

    public static String getFileName(String url) {
        return MD5Util.toMD5(url);
    }

    /**
     * 清空磁盘缓存
     * @return 删除的文件数
     */
    public static int cleanDiskCache() {
        int count = 0;
        File[] files = diskCachePath == null ? null : new File(diskCachePath).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.delete()) {
                    count++;
                }
            }
        }
        return count;
    }

    public void cleanMemoryCache() {
        memoryCache.evictAll();
    }

    public void cancelWork(ImageView view) {
        synchronized (pending) {
            pending.remove(view);
        }
    }

    protected void doLoadRemoteImage(final String url, final ImageView view, final Builder params, final BaseLoadListener listener) {
        // Size is part of the memory key, so one URL loaded at 100x200 and at 300x300 gives two
        // entries, e.g. "u_100x200".
        final String key = url + "_" + params.width + "x" + params.height;
        if (deliverFromMemory(key, view, params, listener)) {
            return;
        }
        // Registers the view before any work is queued so that decodeAndDeliver later finds this
        // key.
        startWork(view, key, params);
        final File file = new File(cacheDir, getFileName(url));
        if (file.exists()) {
            decodePool.execute(new Runnable() {
                @Override
                public void run() {
                    decodeAndDeliver(file, key, view, params, listener, FROM_DISK);
                }
            });
            return;
        }
        // 缓存目录可能已被系统或用户清掉
        cacheDir.mkdirs();
        // The download goes to a ".t" file and gets the hashed name only in onFinish; a
        // zero-length result is deleted instead.
        final File temp = new File(cacheDir, getFileName(url) + ".t");
        downloadEngine.addTask(url, temp, new DownloadEngine.DownloadListener() {
            @Override
            public void onFinish(String url, File target) {
                // Renaming and trimming both lock the worker, so across callbacks they never run
                // at the same time.
                synchronized (CacheWorker.this) {
                    if (temp.length() > 0) {
                        temp.renameTo(file);
                    } else {
                        temp.delete();
                    }
                }
                // If nothing was downloaded the file is absent, decoding is skipped and, if the
                // view still waits for this key, the listener gets onError.
                decodeAndDeliver(file, key, view, params, listener, FROM_NETWORK);
                synchronized (CacheWorker.this) {
                    trimDiskCache();
                }
            }
        });
    }

    /**
     * @param key 内存缓存的键,为 null 时用文件名
     */
    protected void doLoadLocalImage(final String filename, final ImageView view, final Builder params, String key, final BaseLoadListener listener) {
        // With a null key the file name becomes the memory key, e.g. "/a.jpg_0x0" for a zero size.
        final String memoryKey = (key == null ? filename : key) + "_" + params.width + "x" + params.height;
        if (deliverFromMemory(memoryKey, view, params, listener)) {
            return;
        }
        startWork(view, memoryKey, params);
        decodePool.execute(new Runnable() {
            @Override
            public void run() {
                decodeAndDeliver(new File(filename), memoryKey, view, params, listener, FROM_DISK);
            }
        });
    }

    /**
     * On a hit the view's pending entry is removed, so an older disk or network load for it is
     * dropped when it finishes.
     */
    private boolean deliverFromMemory(String key, ImageView view, Builder params, BaseLoadListener listener) {
        BitmapDrawable drawable = memoryCache.get(key);
        if (drawable == null) {
            return false;
        }
        cancelWork(view);
        listener.onFinish(view, drawable, params, FROM_MEMORY);
        return true;
    }

    private void startWork(ImageView view, String key, Builder params) {
        synchronized (pending) {
            pending.put(view, key);
        }
        // Zero means no placeholder, and the view keeps its current image.
        if (params.loadingImage > 0) {
            view.setImageResource(params.loadingImage);
        }
    }

    private void decodeAndDeliver(File file, String key, ImageView view, Builder params, BaseLoadListener listener, int from) {
        // Decoding happens before the pending check, so a stale result still costs a decode.
        Bitmap bitmap = file.exists() ? decode(file.getAbsolutePath(), params.width, params.height) : null;
        synchronized (pending) {
            // Only the view's newest request delivers, and removing the entry marks it as served.
            if (!key.equals(pending.get(view))) {
                return;
            }
            pending.remove(view);
        }
        if (bitmap == null) {
            listener.onError();
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        memoryCache.put(key, drawable);
        listener.onFinish(view, drawable, params, from);
    }

    /**
     * 按目标尺寸取 2 的幂次采样解码;尺寸为 0 时按原图
     */
    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (width > 0 && height > 0) {
            // Doubles the sample while both halved sides still reach the target. For a 1000x800
            // image and a 200x200 target it goes 1, 2, 4 and stops because 1000/8 is 125, decoding
            // about 250x200.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Deletes files in sortASC order, oldest first when true, until the directory total is at most
     * 50 MB. Each step subtracts the length read before the deletion.
     */
    private void trimDiskCache() {
        if (!cleanCache) {
            return;
        }
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(a.lastModified(), b.lastModified());
                return sortASC ? c : -c;
            }
        });
        for (int i = 0; i < files.length && total > MAX_DISK_CACHE; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /**
     * 一次加载的参数:目标宽高(解码采样用)和加载中显示的图片
     */
    public static class Builder {
        /**
         * Sampling is used only when width and height are both above zero; both also go into the
         * memory key.
         */
        final int width;
        final int height;
        int loadingImage;

        public Builder(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Builder setLoadingImage(int resId) {
            this.loadingImage = resId;
            return this;
        }
    }
}
