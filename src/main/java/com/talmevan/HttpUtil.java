/*
 * Builds HTTP requests over HttpURLConnection in three steps: post or get creates a request, open
 * sends it and checks the status, and the returned HttpResponse reads the body once as text, JSON
 * or a file, then disconnects. Posts send url-encoded form fields, or multipart once any file is
 * added. download chains these steps on a shared pool of daemon threads. A Brake flag and a
 * network check are also provided.
 */
package com.talmevan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talmevan.net.Callback;
import com.talmevan.net.SHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP 请求:post 发表单(有文件时为 multipart),get 取数据,download 在后台把 URL 存为文件
 */
public class HttpUtil {

    /** 默认的连接与读取超时(毫秒) */
    public static final int DEFAULT_TIMEOUT = 15000;

    private static final String CHARSET = "UTF-8";

    /**
     * A cached pool starts new threads as downloads overlap and reuses idle ones; daemon threads
     * do not keep the JVM from exiting.
     */
    private static final ExecutorService downloads = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtil.download");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static HttpPostRequest post(String url) {
        return new HttpPostRequest(url);
    }

    public static HttpGetRequest get(String url) {
        return new HttpGetRequest(url);
    }

    /**
     * 在后台线程下载 url 到 target,完成后在该线程回调;失败时删除不完整的文件
     */
    public static void download(final String url, final File target, final Callback.DownloadCallback callback) {
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File parent = target.getParentFile();
                    // Missing parent folders are created first so that FileOutputStream can open
                    // the target.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    get(url).open().toFile(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Deletes any partly written file, then returns so onSuccess is skipped;
                    // onFailure receives no exception details.
                    target.delete();
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static boolean isNetworkConnected(Context context) {
        // A null connectivity service or no active network counts as offline; context must not be
        // null.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 任务取消时拉下的闸
     */
    public static class Brake {
        /**
         * volatile makes a stop called on one thread visible to other threads.
         */
        private volatile boolean stopped;

        public void stop() {
            stopped = true;
        }
    }

    public static abstract class HttpRequest {
        protected final String url;
        protected int timeout = DEFAULT_TIMEOUT;

        HttpRequest(String url) {
            this.url = url;
        }

        /**
         * @param timeout 连接与读取超时(毫秒)
         */
        public HttpRequest setTimeout(int timeout) {
            this.timeout = timeout;
            // Returns the base type, so in a chain, call setParam or setFileParam before
            // setTimeout.
            return this;
        }

        /**
         * 发出请求;非 2xx 的状态码作为 IOException 抛出
         */
        public HttpResponse open() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            // The same timeout applies to connecting and to each read.
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            send(conn);
            int code = conn.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and is returned, while 304 or
            // 404 gives 3 or 4 and throws after disconnecting.
            if (code / 100 != 2) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " " + url);
            }
            // On success the response takes over the connection and disconnects it once the body
            // is read.
            return new HttpResponse(conn);
        }

        protected abstract void send(HttpURLConnection conn) throws IOException;
    }

    public static class HttpGetRequest extends HttpRequest {
        HttpGetRequest(String url) {
            super(url);
        }

        @Override
        protected void send(HttpURLConnection conn) throws IOException {
            conn.setRequestMethod("GET");
        }
    }

    public static class HttpPostRequest extends HttpRequest {
        private final Map<String, String> params = new LinkedHashMap<>();
        private final List<SHttpClient.FileParam> files = new ArrayList<>();

        HttpPostRequest(String url) {
            super(url);
        }

        /**
         * Calls accumulate: a repeated key overwrites its value but keeps its first position, and
         * null maps are ignored.
         */
        public HttpPostRequest setParam(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public HttpPostRequest setFileParam(List<SHttpClient.FileParam> files) {
            if (files != null) {
                this.files.addAll(files);
            }
            return this;
        }

        @Override
        protected void send(HttpURLConnection conn) throws IOException {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            byte[] body;
            // With no files the body is url-encoded; with any file the whole request switches to
            // multipart, text fields included.
            if (files.isEmpty()) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                body = formBody();
            } else {
                // The boundary is four dashes followed by the UUID's 32 hex digits with its dashes
                // removed.
                String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = multipartBody(boundary);
            }
            // The body is fully built in memory first, so its length is known and sent as
            // Content-Length instead of using chunked transfer; files are therefore held in memory
            // as well.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }

        private byte[] formBody() throws IOException {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // URLEncoder turns spaces into + and escapes reserved characters, so q = "a b&c"
                // becomes q=a+b%26c; null values are sent as empty.
                builder.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), CHARSET));
            }
            return builder.toString().getBytes(CHARSET);
        }

        private byte[] multipartBody(String boundary) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // Text parts come first, then one part per file in the order the files were added.
            for (Map.Entry<String, String> e : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n").getBytes(CHARSET));
                out.write((e.getValue() == null ? "" : e.getValue()).getBytes(CHARSET));
                out.write("\r\n".getBytes(CHARSET));
            }
            for (SHttpClient.FileParam f : files) {
                // The part's filename is the file's own name, and its Content-Type comes from the
                // FileParam's mime.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.name + "\"; filename=\""
                        + f.file.getName() + "\"\r\nContent-Type: " + f.mime + "\r\n\r\n").getBytes(CHARSET));
                InputStream in = new FileInputStream(f.file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(CHARSET));
            }
            // The closing boundary ends with -- after it.
            out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
            return buffer.toByteArray();
        }
    }

    /**
     * 请求的返回,只能读取一次
     */
    public static class HttpResponse {
        private final HttpURLConnection conn;

        HttpResponse(HttpURLConnection conn) {
            this.conn = conn;
        }

        public String getString() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream and the connection are closed even if copying fails.
            InputStream in = conn.getInputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
                conn.disconnect();
            }
            return out.toString(CHARSET);
        }

        /**
         * Reads the whole body through getString; a body that is not a JSON object throws
         * JSONException.
         */
        public JSONObject getJSONObject() throws IOException, JSONException {
            return new JSONObject(getString());
        }

        public void toFile(File file) throws IOException {
            InputStream in = conn.getInputStream();
            try {
                // FileOutputStream replaces any existing file at that path.
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies until read returns -1 at end of stream; closing both streams is left to callers.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
