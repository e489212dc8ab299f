/*
 * Downloads one image in the background and shows it in an ImageView. If the download or decode
 * fails, it shows the fallback resource instead. The constructor stores the view, the context for
 * resources and the fallback id. execute(url) starts the work.
 */
package com.prilania.cysdk.listener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.prilania.cysdk.utils.LogUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * 加载网络图片的类
 */

public class DownLoadImage extends AsyncTask<String, Void, Bitmap> {

    ImageView imageView;
    private Context ctx;
    private int defRes;

    public DownLoadImage(Context ctx, ImageView iv, int res) {
        this.imageView = iv;
        this.ctx = ctx;
        this.defRes = res;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap tmpBitmap = null;
        String url = params[0];
        try {
            URL fileUrl = new URL(url);
            InputStream is = fileUrl.openStream();
            tmpBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("downLoadImage", e.getMessage());
        }
        return tmpBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        Resources res = ctx.getResources();
        if (result != null) {
            Drawable bd = new BitmapDrawable(res, result);
            if (bd != null) {
                imageView.setImageDrawable(bd);
            }
        } else {
            imageView.setImageResource(defRes);
        }
    }
}
