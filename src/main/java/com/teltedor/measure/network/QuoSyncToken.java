/*
 * Gson type token fixing ResultMsg<QuoSyncRespModel> as a runtime Type; owner keeps the
 * QuoSyncRequest passed in.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.view.quotation.model.QuoSyncRespModel;
import com.google.gson.reflect.TypeToken;

class QuoSyncToken extends TypeToken<ResultMsg<QuoSyncRespModel>> {
    QuoSyncToken(QuoSyncRequest request) {
        owner = request;
    }

    final QuoSyncRequest owner;
}
