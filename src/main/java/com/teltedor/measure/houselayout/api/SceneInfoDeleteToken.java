/*
 * Gson type token for the raw ResultMsg type; owner keeps the SceneInfoDeleteRequest passed in.
 */
package com.teltedor.measure.houselayout.api;

import com.teltedor.measure.bean.ResultMsg;
import com.google.gson.reflect.TypeToken;

class SceneInfoDeleteToken extends TypeToken<ResultMsg> {
    SceneInfoDeleteToken(SceneInfoDeleteRequest request) {
        this.owner = request;
    }

    final SceneInfoDeleteRequest owner;
}
