/*
 * Keeps response JSON on disk as one UTF-8 file per key in the app cache's api_cache folder, named
 * by the key's MD5. Every method synchronizes on the single instance, so reads, writes and
 * clearing never overlap.
 */
package com.talmevan.engine;

import com.jalnolio.hive.util.App;
import com.jalnolio.hive.util.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

/**
 * 请求返回数据的磁盘缓存(供 CacheCallback 使用),一个请求一个文件,文件名为请求键的 MD5
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    private File folder() {
        // Called on each access, so the folder is recreated if it was removed.
        File folder = new File(App.getContext().getCacheDir(), "api_cache");
        folder.mkdirs();
        return folder;
    }

    /**
     * @return 缓存的 JSON,没有时为 null
     */
    public synchronized String get(String key) {
        File file = new File(folder(), MD5Util.toMD5(key));
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read failure is reported as no cache, the same as a missing file.
            return null;
        }
    }

    public synchronized void put(String key, String json) {
        // Overwrites any earlier entry for the key; a failed write is only printed.
        try (OutputStream out = new FileOutputStream(new File(folder(), MD5Util.toMD5(key)))) {
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空全部缓存(退出登录时)
     */
    public synchronized void clean() {
        // Deletes the files but leaves the folder.
        File[] files = folder().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
