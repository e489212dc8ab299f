/*
 * Gives Gson the List<ServiceModel> type that loadServices uses to read a user's stored service
 * list back from JSON.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ServiceListTypeToken extends TypeToken<List<ServiceModel>> {

	final QuoServiceManager outer;

   ServiceListTypeToken(QuoServiceManager mServiceManager) {
        super();
        outer = mServiceManager;
    }
}
