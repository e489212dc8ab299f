/*
 * Subclassing TypeToken keeps ResultMsg<ChargeListResp> available at run time, so
 * ChargeListRequest can give Gson the exact reply type.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.view.quotation.model.ChargeListResp;
import com.google.gson.reflect.TypeToken;

class ChargeListRequestTypeToken extends TypeToken<ResultMsg<ChargeListResp>> {

	final ChargeListRequest outer;

   ChargeListRequestTypeToken(ChargeListRequest chargelistreq) {
        super();
        outer = chargelistreq;
    }
}
