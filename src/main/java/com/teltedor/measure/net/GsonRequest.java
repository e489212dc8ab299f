/*
 * Base for requests whose reply is decoded as UTF-8 and parsed with Gson into the type each
 * subclass returns from getResponseType. For POST, the network calls getBody and
 * getBodyContentType. parseNetworkResponse runs on the queue's worker thread, and deliverResponse
 * hands the result to the listener.
 */
package com.teltedor.measure.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

/**
 * A request whose reply is JSON parsed with Gson into getResponseType(); a body, when given, is
 * sent form-encoded.
 */
public abstract class GsonRequest<T> extends Request<T> {

    private final Listener<T> listener;
    private final String requestBody;

    public GsonRequest(int method, String url, String requestBody, Listener<T> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    /**
     * For generic replies such as a list, this must be the full type, for example one taken from a
     * TypeToken.
     */
    public abstract Type getResponseType();

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() {
        // A null body is sent by ApiBase's network as an empty body.
        if (requestBody == null) {
            return null;
        }
        try {
            return requestBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, "UTF-8");
            T result = new Gson().fromJson(json, getResponseType());
            // A null cache entry means nothing is stored; an empty reply parses to null and
            // reaches the listener as null.
            return Response.success(result, null);
        } catch (Exception e) {
            // Any failure, including malformed JSON, reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
