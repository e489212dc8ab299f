/*
 * Reads the channel string stored as the zip comment at the end of an APK. It scans backwards for
 * the end-of-central-directory record and returns the trimmed comment, or null.
 */
package com.prilania.cysdk.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 渠道信息写在 APK（zip）末尾的注释里，例如 "channel=store1"
 */
public class ChannelHelper {

    /** 读取 zip 注释，没有或读取失败时返回 null */
    public static String getChannel(File apkFile) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apkFile, "r");
            // A file shorter than 22 bytes gives a negative start, so the loop never runs and null
            // is returned.
            long length = raf.length();
            // 目录结束记录 22 字节，最后两字节为注释长度；注释最长 65535
            for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xffff); pos--) {
                raf.seek(pos);
                // readInt is big-endian, so this constant is the record's signature bytes in file
                // order. Comment bytes that happen to match could be taken for the record.
                if (raf.readInt() == 0x504b0506) {
                    raf.seek(pos + 20);
                    // The length is stored little-endian. For example, bytes 0x10 then 0x00 give
                    // 16.
                    int commentLen = (raf.read() & 0xff) | ((raf.read() & 0xff) << 8);
                    if (commentLen == 0) {
                        return null;
                    }
                    // A length longer than the bytes left in the file makes readFully throw
                    // EOFException. That is caught below as an IOException and gives null.
                    byte[] comment = new byte[commentLen];
                    raf.readFully(comment);
                    // The comment is decoded as UTF-8 and trimmed. It is returned whole, so
                    // "channel=store1" comes back with its key.
                    return new String(comment, "UTF-8").trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
