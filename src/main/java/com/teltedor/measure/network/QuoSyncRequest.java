/*
 * Volley request for uploading charge-list data, typed to ResultMsg<QuoSyncRespModel> through
 * GsonRequest.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.net.GsonRequest;
import com.teltedor.measure.view.quotation.model.QuoSyncRespModel;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.lang.reflect.Type;

final class QuoSyncRequest extends GsonRequest<ResultMsg<QuoSyncRespModel>> {
    QuoSyncRequest(final int method, final String url, final String requestBody, final Listener<ResultMsg<QuoSyncRespModel>> listener, final ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);

    }

    /**
     * A fresh QuoSyncToken per call supplies the Type with QuoSyncRespModel kept as the argument
     * of ResultMsg.
     */
    @Override
    public Type getResponseType() {
        QuoSyncToken token = new QuoSyncToken(this);
        return token.getType();
    }
}
