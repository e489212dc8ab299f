/*
 * Keeps ResultMsg<QuoSyncRespModel> available at run time for Gson, and holds the
 * QuoModifyTimeRequest that builds it.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.view.quotation.model.QuoSyncRespModel;
import com.google.gson.reflect.TypeToken;

class QuoSyncRespTypeToken extends TypeToken<ResultMsg<QuoSyncRespModel>> {

	final QuoModifyTimeRequest outer;

   QuoSyncRespTypeToken(QuoModifyTimeRequest loginreq) {
        super();
        outer = loginreq;
    }
}
