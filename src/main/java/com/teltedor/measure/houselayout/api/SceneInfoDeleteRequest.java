/*
 * Volley request for deleting scene-info entries, typed to the raw ResultMsg with no type
 * argument.
 */
package com.teltedor.measure.houselayout.api;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.net.GsonRequest;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.lang.reflect.Type;

final class SceneInfoDeleteRequest extends GsonRequest<ResultMsg> {
    SceneInfoDeleteRequest(final int method, final String url, final String requestBody, final Listener<ResultMsg> listener, final ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }


    /**
     * Delegates to a new SceneInfoDeleteToken, whose Type is the raw ResultMsg, so no payload type
     * is declared.
     */
    @Override
    public Type getResponseType() {
        SceneInfoDeleteToken token = new SceneInfoDeleteToken(this);
        return token.getType();
    }
}
