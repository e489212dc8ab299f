/*
 * Gson type token capturing the same List<ServiceModel> type as ServiceModelListToken; owner keeps
 * the QuoServiceManager passed in.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ServiceModelListTokenAlt extends TypeToken<List<ServiceModel>> {

    ServiceModelListTokenAlt(QuoServiceManager owner) {
        this.owner = owner;
    }

    final QuoServiceManager owner;
}
