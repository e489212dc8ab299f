/*
 * Volley request that sends a JSON body to the given URL with the given method, and tells
 * GsonRequest to read the reply as ResultMsg<ChargeListResp>.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.net.GsonRequest;
import com.teltedor.measure.view.quotation.model.ChargeListResp;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.lang.reflect.Type;

final class ChargeListRequest extends
		GsonRequest<ResultMsg<ChargeListResp>> {

	ChargeListRequest(int method,
                             String url, String jsonData,
                             Listener<ResultMsg<ChargeListResp>> lisn,
                             ErrorListener errLisn) {
		super(method, url, jsonData, lisn, errLisn);
	}

	@Override
	public Type getResponseType() {
		// A TypeToken subclass keeps the generic arguments that a plain class literal would lose
		// to erasure.
		return new ChargeListRequestTypeToken(this).getType();
	}
}
