/*
 * Gson type token that fixes ResultMsg<ArrayList<HouseLayoutEntity>> as a runtime Type through
 * subclassing; owner holds the HouseDetailRequest passed in.
 */
package com.teltedor.measure.houselayout.api;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class HouseDetailToken extends TypeToken<ResultMsg<ArrayList<HouseLayoutEntity>>> {
    HouseDetailToken(HouseDetailRequest request) {
        this.owner = request;
    }

    final HouseDetailRequest owner;
}
