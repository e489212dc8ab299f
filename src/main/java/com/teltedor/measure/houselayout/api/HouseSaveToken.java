/*
 * Gson type token fixing ResultMsg<UserInfo> as a runtime Type; owner keeps the HouseSaveRequest
 * passed in.
 */
package com.teltedor.measure.houselayout.api;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.bean.UserInfo;
import com.google.gson.reflect.TypeToken;

class HouseSaveToken extends TypeToken<ResultMsg<UserInfo>> {
    HouseSaveToken(HouseSaveRequest request) {
        this.owner = request;
    }

    final HouseSaveRequest owner;
}
