/*
 * Reads and writes small text files, mostly under a CYIO folder on external storage: appended log
 * files under CYIO/log, and a per-package "collocation" file holding a unique ID and a sign key.
 * Each external-storage method first checks that storage is mounted, and otherwise writes nothing
 * or returns an empty string. Errors are caught and logged through LogUtil, so callers get no
 * exceptions. It also loads asset files as strings and picks a root path.
 */
package com.prilania.cysdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {



    /**
     * Built once when the class loads and ends with a separator, so callers append names directly.
     */
    public static final String BootPath = Environment.getExternalStorageDirectory()+File.separator+"CYIO" + File.separator ;
    public  static final String localLogDir="autoTestLog";

    /**
     * Appends info to the named file in BootPath/log, creating the directory when needed; nothing
     * is written when external storage is not mounted.
     */
    public static void saveCrashInfo2File(String info,String fileName) {
        FileWriter fw = null;
        try {
            // Each entry ends with this marker, so appended entries can be told apart in the file.
            info += "-----###--- \r";

            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = BootPath + "log";

                File dir2 = new File(path);
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }

                File file = new File(dir2.getAbsoluteFile()+File.separator
                        + fileName);
                try {
                    fw = new FileWriter(file, true);
                    fw.write(info);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fw != null)
                        try {
                            fw.close();
                        } catch (IOException e) {
                            LogUtil.e("", "============================ = " + e.getMessage());
                        }
                }
            }
        } catch (Exception ex) {
            LogUtil.e("", "============================= " + ex.getMessage());
        }
    }

     /**
     * 读取缓存文件
     */
    public static String getUniqueIDFromFile(String packName){
        // Returns the whole collocation file for this package with each line followed by \r\n,
        // e.g. the two lines saveUniqueIDToFile writes come back as "id\r\nkey\r\n". It creates
        // the directory and an empty file when they are absent, so a first read leaves an empty
        // file and returns "".
        String res="";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                String path = BootPath + getFilePath(packName);
                File dir2 = new File(path);
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                File file = new File(dir2, "collocation");
                if(!file.exists())
                    file.createNewFile();
                FileInputStream instream = new FileInputStream(file);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(
                            instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;
                    while ((line = buffreader.readLine()) != null) {
                        res += line + "\r\n";
                    }
                    instream.close();
                }
            } catch (Exception e) {

                LogUtil.e("","====================================读取文件出现问题 ： " + e.getMessage());

            }
        }
        return res;
    }

    /**
     * 保存数据
     */
    public static void saveUniqueIDToFile(String uniqueID,String signKey,String packName)
    {
        // Overwrites the collocation file with the ID and the key on separate \r\n-terminated
        // lines, the layout getUniqueIDFromFile reads back.
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            try{
                String path = BootPath + getFilePath(packName);
                File dir2 = new File(path);
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                File file = new File(dir2, "collocation");
                if(!file.exists())
                    file.createNewFile();
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false)));
                bw.write(uniqueID);
                bw.write("\r\n");
                bw.write(signKey);
                bw.write("\r\n");
                bw.close();
            }catch (Exception e)
            {
                LogUtil.e("","====================================写入文件出现问题 ： " + e.getMessage());
            }
        }
    }

    private static String getFilePath(String packName)
    {
        // Turns a dotted package name into nested folders, e.g. "com.a.b" gives "com/a/b" with the
        // platform separator. An empty name gives "", so the file then sits directly under
        // BootPath.
        String res = "";
        if(StringUitl.isEmpty(packName))
            return res;
        else{
            String[] files = packName.split("\\.");
            StringBuffer sb = new StringBuffer();
            for(int i = 0;i<files.length;i++)
            {
                sb.append(files[i] + File.separator);
            }
            // Drops the trailing separator added after the last segment.
            res = sb.toString().substring(0, sb.length()-1);
        }
        return res;
    }

    /**
     * 获取Sd卡路径
     */
    public static String getRootPath(Context context)
    {
        // Falls back to the app's internal files directory when external storage is not mounted.
        String rootPath;
        if(isSdCardExist())
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            rootPath = context.getFilesDir().getAbsolutePath();
        return rootPath;
    }

    /**
     * 判断是否存在sd卡
     */
    private static boolean isSdCardExist()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getAssertFile(Context context, String filename){
        // Reads the whole asset into a string in 4096-char chunks with the platform default
        // charset; returns null if opening or reading fails.
        String result = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(filename);
            InputStreamReader reader = new InputStreamReader(in);
            int len = -1;
            StringBuilder sb = new StringBuilder(19200);
            char[] buf = new char[4096];
            while ((len = reader.read(buf)) > 0) {
                sb.append(buf, 0, len);
            }
            result = sb.toString();
        } catch (IOException e) {
            result = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.e("", "============================ = " + e.getMessage());
                }
            }
        }
        return result;
    }
}
