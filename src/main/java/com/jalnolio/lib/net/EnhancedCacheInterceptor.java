/*
 * Saves each successful response body to a file in the cache dir's "enhanced" folder, named by
 * MD5Util.toMD5 of method, URL and request body. When the network call throws IOException, that
 * file is replayed as a 200 response. HTTP error replies pass through and leave the saved copy
 * alone.
 */
package com.jalnolio.lib.net;

import com.jalnolio.hive.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * OkHttp 的缓存只存 GET。这里按 URL 和请求体保存每个成功的返回(POST 也存),
 * 请求因网络失败时返回上次保存的内容
 */
public class EnhancedCacheInterceptor implements Interceptor {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The file is resolved before the call so the catch block can use it; its folder is made
        // only when writing.
        File file = new File(new File(RequestFactory.getCacheDir(), "enhanced"), MD5Util.toMD5(key(request)));
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            if (!file.exists()) {
                throw e;
            }
            BufferedSource source = Okio.buffer(Okio.source(file));
            try {
                String cached = source.readUtf8();
                // The replay is a synthetic 200 with message "cached" and a JSON content type,
                // whatever the saved reply's type was.
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200)
                        .message("cached").body(ResponseBody.create(JSON, cached)).build();
            } finally {
                source.close();
            }
        }
        if (response.isSuccessful() && response.body() != null) {
            ResponseBody body = response.body();
            MediaType type = body.contentType();
            // string() consumes the body, so it is rebuilt below from the text with its original
            // content type.
            String text = body.string();
            file.getParentFile().mkdirs();
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            try {
                sink.writeUtf8(text);
            } finally {
                sink.close();
            }
            return response.newBuilder().body(ResponseBody.create(type, text)).build();
        }
        return response;
    }

    private static String key(Request request) throws IOException {
        StringBuilder key = new StringBuilder(request.method()).append(' ').append(request.url());
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            key.append('\n').append(buffer.readString(Charset.forName("UTF-8")));
        }
        return key.toString();
    }
}
