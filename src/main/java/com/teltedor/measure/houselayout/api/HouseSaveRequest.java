/*
 * Volley request for saving house layouts, typed to ResultMsg<UserInfo> through GsonRequest.
 */
package com.teltedor.measure.houselayout.api;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.bean.UserInfo;
import com.teltedor.measure.net.GsonRequest;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.lang.reflect.Type;

final class HouseSaveRequest extends GsonRequest<ResultMsg<UserInfo>> {
    HouseSaveRequest(final int method, final String url, final String requestBody, final Listener<ResultMsg<UserInfo>> listener, final ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);

    }

    /**
     * A new HouseSaveToken per call supplies ResultMsg<UserInfo> with its type argument intact,
     * which ResultMsg.class alone cannot express.
     */
    @Override
    public Type getResponseType() {
        HouseSaveToken token = new HouseSaveToken(this);
        return token.getType();
    }
}
