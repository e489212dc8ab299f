/*
 * Gson type token fixing ResultMsg<ChargeListResp> as a runtime Type; owner keeps the
 * ChargeListDownloadRequest passed in.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.view.quotation.model.ChargeListResp;
import com.google.gson.reflect.TypeToken;

class ChargeListDownloadToken extends TypeToken<ResultMsg<ChargeListResp>> {
    ChargeListDownloadToken(ChargeListDownloadRequest request) {
        owner = request;
    }

    final ChargeListDownloadRequest owner;
}
