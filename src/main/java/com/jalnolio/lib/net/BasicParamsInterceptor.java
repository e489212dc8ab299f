/*
 * Adds the same common parameters to every request passing through OkHttp. The Builder fills an
 * insertion-ordered map, and intercept rewrites each request: a POST with no body or a form body
 * gets the parameters appended as form fields after the existing ones; every other request,
 * including other POST bodies, gets them as query parameters. Entries with null values are skipped
 * in both cases.
 */
package com.jalnolio.lib.net;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 给每个请求加上公共参数:表单 POST 加到表单里,其余加到 URL 的查询参数里
 */
public class BasicParamsInterceptor implements Interceptor {

    /**
     * Keeps the order of addParamsMap calls; a repeated key keeps the later value in its first
     * position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    private BasicParamsInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if ("POST".equals(request.method()) && (body == null || body instanceof FormBody)) {
            FormBody.Builder form = new FormBody.Builder();
            if (body != null) {
                FormBody old = (FormBody) body;
                for (int i = 0; i < old.size(); i++) {
                    // The fields are copied already encoded so they are not encoded a second time.
                    form.addEncoded(old.encodedName(i), old.encodedValue(i));
                }
            }
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            request = request.newBuilder().post(form.build()).build();
        } else {
            HttpUrl.Builder url = request.url().newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            request = request.newBuilder().url(url.build()).build();
        }
        return chain.proceed(request);
    }

    public static class Builder {
        private final BasicParamsInterceptor interceptor = new BasicParamsInterceptor();

        public Builder addParamsMap(Map<String, String> map) {
            interceptor.params.putAll(map);
            return this;
        }

        /**
         * Returns the same interceptor each time, so params added later still reach it.
         */
        public BasicParamsInterceptor build() {
            return interceptor;
        }
    }
}
