package com.lorreno.demo.business.helper;

import android.os.Environment;

import com.lorreno.demo.utils.FileUtil;

import java.io.File;

public class MediaPlayHelper {

    /**
     * Kinds of files the module keeps on external storage, each in its own folder.
     */
    public enum DHFilesType {
        DHAD("ad");

        private final String folder;

        DHFilesType(String folder) {
            this.folder = folder;
        }
    }

    /**
     * The path of a file of the given kind, its folder created if needed; null when external
     * storage is not mounted or the folder can't be made.
     */
    public static String getSDcardPath(DHFilesType type, String name) {
        if (!FileUtil.isSDCardMounted()) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "foreman/" + type.folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name).getAbsolutePath();
    }
}
