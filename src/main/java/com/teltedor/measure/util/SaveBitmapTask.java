/*
 * Saves a bitmap under /houseimgs/ with the given file name through ImageUtils, then recycles the
 * bitmap it replaces.
 */
package com.teltedor.measure.util;

import android.graphics.Bitmap;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.net.ImageUtils;

final class SaveBitmapTask
    implements Runnable
{

    final Bitmap bitmap;
    final String fileName;
    final Bitmap previousBitmap;

    SaveBitmapTask(Bitmap bitmap, String fileName, Bitmap previousBitmap)
    {
        this.bitmap = bitmap;
        this.fileName = fileName;
        this.previousBitmap = previousBitmap;
    }

    @Override
    public void run()
    {
        if(bitmap != null)
        {
            ImageUtils.saveImage(MeasureApi.mContext, null, "/houseimgs/", fileName, bitmap, false);
            // The previous bitmap is recycled only after a save was attempted, and the isRecycled
            // check keeps it from being recycled twice; a null bitmap leaves it untouched.
            if(previousBitmap != null && !previousBitmap.isRecycled())
                previousBitmap.recycle();
        }
    }
}
