/*
 * Volley request for the charge-list download, typed to ResultMsg<ChargeListResp> through
 * GsonRequest.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.net.GsonRequest;
import com.teltedor.measure.view.quotation.model.ChargeListResp;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.lang.reflect.Type;

final class ChargeListDownloadRequest extends GsonRequest<ResultMsg<ChargeListResp>> {
    ChargeListDownloadRequest(final int method, final String url, final String requestBody, final Listener<ResultMsg<ChargeListResp>> listener, final ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);

    }

    /**
     * Builds a ChargeListDownloadToken per call so that the returned Type keeps ChargeListResp as
     * the argument of ResultMsg instead of the erased raw class.
     */
    @Override
    public Type getResponseType() {
        ChargeListDownloadToken token = new ChargeListDownloadToken(this);
        return token.getType();
    }
}
