/*
 * Reads the app's version name and code from the package manager, falling back to "" and 0 when
 * the package info cannot be found. It also renders a view into a JPEG in the houseimgs folder of
 * the module's storage directory. saveViewImage refuses a view that has not yet been laid out,
 * because such a view has zero size.
 */
package com.teltedor.measure.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.teltedor.measure.app.MeasureApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's version, and saving a view's picture under the house picture folder.
 */
public class AppInfo {

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A null versionName is returned as "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Draws the view into a JPEG named fileName in the houseimgs folder; false when it fails. */
    public static boolean saveViewImage(View view, String fileName) {
        // A view has zero width or height before layout, and createBitmap would throw on a zero
        // size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 x 1920 view takes about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(StorageUtil.getStorageDir(MeasureApi.mContext), "houseimgs");
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            // Quality 90; an existing file with the same name is overwritten.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            // Recycled in finally, so the bitmap's memory is freed whether or not the write
            // succeeded.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
