/*
 * Value types for HTTP calls. file() is shorthand that builds an immutable FileParam from a field
 * name, a file and a MIME type.
 */
package com.talmevan.net;

import java.io.File;

/**
 * HTTP 请求中用到的数据类型
 */
public class SHttpClient {

    /**
     * multipart 请求中的一个文件字段
     */
    public static class FileParam {
        public final String name;
        public final File file;
        public final String mime;

        public FileParam(String name, File file, String mime) {
            this.name = name;
            this.file = file;
            this.mime = mime;
        }
    }

    public static FileParam file(String name, File file, String mime) {
        return new FileParam(name, file, mime);
    }
}
