/*
 * Adapter that lets the image picker library display its pictures through Glide, treating each
 * path as a local file.
 */
package com.jalnolio.common.view;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * Loads the image picker's pictures (local files) with Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The path is wrapped in a File, so it must be a file system path, not a URL. The width
        // and height arguments are not passed on to Glide.
        Glide.with(activity).load(new File(path)).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}
