/*
 * Appends text lines to one log file inside a folder under the SDK root path; the file is named
 * after the app's package. The constructor fixes the file once. Each save call opens the file in
 * append mode, writes the data plus a newline and closes it. The method is synchronized, so lines
 * from one instance never interleave.
 */
package com.prilania.cysdk.appInfo;

import android.content.Context;

import com.prilania.cysdk.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 本地模式下把日志逐行追加到 <根目录>/<dir>/<包名>.log
 */
public class Log2File {

    private final File file;

    public Log2File(Context ctx, String dir) {
        File folder = new File(FileUtils.getRootPath(ctx), dir);
        // The result of mkdirs is ignored, and an existing folder is fine; a real failure only
        // shows up later as an IOException on write.
        folder.mkdirs();
        file = new File(folder, ctx.getPackageName() + ".log");
    }

    public synchronized void saveData2LocalFile(String data) {
        FileWriter writer = null;
        try {
            // Append mode keeps earlier lines. The file is reopened on every call, so no handle
            // stays open between saves.
            writer = new FileWriter(file, true);
            writer.write(data);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
