/*
 * Saves a bitmap as a JPEG file at a path that MediaPlayHelper derives from the pid, checks
 * whether a path exists, and decodes a file back into a Bitmap.
 */
package com.lorreno.demo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lorreno.demo.business.helper.MediaPlayHelper;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {

    public static boolean isSDCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean saveImage(Bitmap bitmap, String pid) {
        boolean result = false;
        Log.d("FileUtil", "save");
        String path = MediaPlayHelper.getSDcardPath(MediaPlayHelper.DHFilesType.DHAD,pid);
        // An empty path from MediaPlayHelper makes the method return false without writing
        // anything.
        if (!TextUtils.isEmpty(path)) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                // Quality 100 is the highest JPEG quality. Any exception from opening, compressing
                // or flushing is logged and leaves the result false.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                Log.d("FileUtil", "save-success");
                result = true;
            } catch (Exception ex) {
                Log.d("FileUtil", "异常："+ex.getMessage());
                ex.printStackTrace();
            } finally {
                // The finally block closes the stream when an exception skipped the close inside
                // the try.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * 判断文件是否存在
     *
     * @param strFile
     * @return
     */
    public static boolean hasFile(String strFile) {
        if (TextUtils.isEmpty(strFile)) {
            return false;
        }
        File mFile = new File(strFile);
        return mFile.exists();
    }

    /**
     * 得到bitmap
     *
     * @param path
     * @return
     */
    public static Bitmap decodeFile2Bitmap(String path) {
        if (!hasFile(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution. decodeFile returns null if the file can't
        // be decoded as an image.
        options.inSampleSize = 1;
        return BitmapFactory.decodeFile(path, options);
    }
}
