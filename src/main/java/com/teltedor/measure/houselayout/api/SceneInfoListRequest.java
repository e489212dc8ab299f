/*
 * Volley request for listing scene-info records, typed to ResultMsg<HouseRecord> through
 * GsonRequest.
 */
package com.teltedor.measure.houselayout.api;

import com.teltedor.measure.bean.HouseRecord;
import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.net.GsonRequest;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.lang.reflect.Type;

final class SceneInfoListRequest extends GsonRequest<ResultMsg<HouseRecord>> {
    SceneInfoListRequest(final int method, final String url, final String requestBody, final Listener<ResultMsg<HouseRecord>> listener, final ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    /**
     * Each call builds a SceneInfoListToken and returns its Type, which keeps the HouseRecord
     * argument that erasure would drop from a class literal.
     */
    @Override
    public Type getResponseType() {
        SceneInfoListToken token = new SceneInfoListToken(this);
        return token.getType();
    }
}
