package com.teltedor.measure.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The house picture folder, and scaling and saving pictures into it as JPEG.
 */
public class ImageUtils {

    public static String getImageDir() {
        File dir = new File(StorageUtil.getStorageDir(MeasureApi.mContext), "houseimgs");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Reads the picture at path scaled down to fit maxWidth x maxHeight and saves it as fileName in
     * the picture folder; false when it cannot be read or written.
     */
    public static boolean compressAndSave(String path, float maxWidth, float maxHeight, String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        return write(bitmap, new File(getImageDir(), fileName), true);
    }

    /** Saves the bitmap as a JPEG under the storage folder's dirName (or baseDir when given). */
    public static boolean saveImage(Context context, String baseDir, String dirName, String fileName, Bitmap bitmap, boolean recycle) {
        File root = baseDir != null ? new File(baseDir) : StorageUtil.getStorageDir(context);
        File dir = new File(root, dirName);
        dir.mkdirs();
        return write(bitmap, new File(dir, fileName), recycle);
    }

    private static boolean write(Bitmap bitmap, File file, boolean recycle) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (recycle) {
                bitmap.recycle();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
