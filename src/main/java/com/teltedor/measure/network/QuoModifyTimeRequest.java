/*
 * Volley request returned by QuotationApi.fetchModifyTime, typed to ResultMsg<QuoSyncRespModel>.
 * Its response Type comes from a QuoSyncRespTypeToken built with this request.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.net.GsonRequest;
import com.teltedor.measure.view.quotation.model.QuoSyncRespModel;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.lang.reflect.Type;

final class QuoModifyTimeRequest extends GsonRequest<ResultMsg<QuoSyncRespModel>> {
    QuoModifyTimeRequest(int method, String url, String requestBody, Listener<ResultMsg<QuoSyncRespModel>> listener, ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    /**
     * Delegates the response Type to a new QuoSyncRespTypeToken each time it is asked.
     */
    @Override
    public Type getResponseType() {
        QuoSyncRespTypeToken token = new QuoSyncRespTypeToken(this);
        return token.getType();
    }
}
