/*
 * Gson type token fixing List<ServiceModel> as a runtime Type, which List.class loses to erasure;
 * owner keeps the QuoServiceManager passed in.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ServiceModelListToken extends TypeToken<List<ServiceModel> >{
    ServiceModelListToken(QuoServiceManager manager) {
        this.owner = manager;
    }

    final QuoServiceManager owner;
}
