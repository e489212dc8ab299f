/*
 * Picks a directory for app files: a folder named after the package under the public fuwo external
 * directory when storage is mounted read-write, otherwise the private fuwo app directory.
 */
package com.teltedor.measure.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil
{

    public StorageUtil()
    {
    }

    public static File getStorageDir(Context context)
    {
        boolean writable = true;
        String s = Environment.getExternalStorageState();
        boolean available;
        // "mounted" and "mounted_ro" are the Environment.MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY
        // states; any other state counts as unavailable.
        if("mounted".equals(s))
        {
            available = true;
        } else
        if("mounted_ro".equals(s))
        {
            available = true;
            writable = false;
        } else
        {
            writable = false;
            available = false;
        }
        File file;
        // Use public external storage only when it is mounted read-write
        if(available && writable)
        {
            File file1 = Environment.getExternalStoragePublicDirectory("fuwo");
            file = new File(file1, context.getPackageName());
            // mkdirs also creates any missing parent folders.
            if(!file.exists())
                file.mkdirs();
        } else
        {
            // Private app directory, used when external storage is read-only or absent.
            file = context.getDir("fuwo", Context.MODE_PRIVATE);
        }
        return file;
    }
}
