/*
 * Builds one Volley request queue with no cache and sends each of its requests through OkHttp
 * instead of Volley's own network stack. init must run before any API class adds a request to
 * requestQueue; later calls keep the queue that exists. OkHttpNetwork copies a request's URL and
 * headers, adds a body for POST, runs the call synchronously on the queue's network thread and
 * turns the reply into a NetworkResponse. A status outside 200 to 299 becomes a ServerError, and
 * an I/O failure becomes a VolleyError.
 */
package com.teltedor.measure.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the request queue that the module's API classes add their requests to. The queue sends
 * through OkHttp, since Volley's own HTTP stacks need the Apache HTTP classes that newer Android
 * no longer ships.
 */
public class ApiBase {

    /**
     * Shared with subclasses; it stays null until init runs, so adding a request before that
     * throws NullPointerException.
     */
    protected static RequestQueue requestQueue;

    /** Creates and starts the queue once. */
    public static synchronized void init(Context context) {
        // synchronized together with this null check means repeated or concurrent init calls
        // create and start only one queue; the context argument is not used.
        if (requestQueue == null) {
            // With NoCache, every request goes to the network.
            requestQueue = new RequestQueue(new NoCache(), new OkHttpNetwork());
            requestQueue.start();
        }
    }

    /** Performs a Volley request with OkHttp: GET, or POST with the request's body. */
    private static class OkHttpNetwork implements Network {
        /**
         * One client serves every request on the queue, with 15-second connect and read timeouts.
         */
        private final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            try {
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
                // getHeaders may throw AuthFailureError, which is caught below and wrapped.
                for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                    builder.header(h.getKey(), h.getValue());
                }
                // Only POST gets a body; every other method goes out with the builder's default, a
                // GET with no body.
                if (request.getMethod() == Request.Method.POST) {
                    byte[] body = request.getBody();
                    // A null body is sent as an empty array, since OkHttp needs a body for POST;
                    // GsonRequest supplies the form-encoded content type here.
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()),
                            body == null ? new byte[0] : body));
                }
                // try-with-resources closes the response and its body once they have been read.
                try (Response response = client.newCall(builder.build()).execute()) {
                    Map<String, String> headers = new HashMap<String, String>();
                    // A header that repeats is kept under one value in the map.
                    for (String name : response.headers().names()) {
                        headers.put(name, response.header(name));
                    }
                    byte[] data = response.body() == null ? new byte[0] : response.body().bytes();
                    // notModified is false because nothing is cached.
                    NetworkResponse networkResponse = new NetworkResponse(response.code(), data, headers, false);
                    // For example, a 404 or 500 reply throws ServerError carrying the status and
                    // body, so the request's error listener can read them.
                    if (response.code() < 200 || response.code() > 299) {
                        throw new ServerError(networkResponse);
                    }
                    return networkResponse;
                }
            } catch (IOException | AuthFailureError e) {
                // Wrapping it lets Volley route the failure to the request's error listener.
                throw new VolleyError(e);
            }
        }
    }
}
