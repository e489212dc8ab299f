/*
 * Gson type token fixing ResultMsg<HouseRecord> as a runtime Type; owner keeps the
 * SceneInfoListRequest passed in.
 */
package com.teltedor.measure.houselayout.api;

import com.teltedor.measure.bean.HouseRecord;
import com.teltedor.measure.bean.ResultMsg;
import com.google.gson.reflect.TypeToken;

class SceneInfoListToken extends TypeToken<ResultMsg<HouseRecord>> {
    SceneInfoListToken(SceneInfoListRequest request) {
        this.owner = request;
    }

    final SceneInfoListRequest owner;
}
