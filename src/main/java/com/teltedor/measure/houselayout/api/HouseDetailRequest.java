/*
 * Volley request for the layout detail call, typed to ResultMsg<ArrayList<HouseLayoutEntity>>
 * through GsonRequest.
 */
package com.teltedor.measure.houselayout.api;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.net.GsonRequest;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.lang.reflect.Type;
import java.util.ArrayList;

final class HouseDetailRequest  extends GsonRequest<ResultMsg<ArrayList<HouseLayoutEntity>>> {
    HouseDetailRequest(final int method, final String url, final String requestBody, final Listener<ResultMsg<ArrayList<HouseLayoutEntity>>> listener, final ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);

    }

    /**
     * Builds a new HouseDetailToken on each call. Its getType() keeps the nested type arguments
     * that erasure strips from a class literal.
     */
    @Override
    public Type getResponseType() {
        HouseDetailToken token = new HouseDetailToken(this);
        return token.getType();
    }
}
