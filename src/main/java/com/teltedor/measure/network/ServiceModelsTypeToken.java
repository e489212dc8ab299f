/*
 * Supplies the List<ServiceModel> type that saveServices passes to Gson when writing a user's
 * service list as JSON.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ServiceModelsTypeToken extends TypeToken<List<ServiceModel>> {

	final QuoServiceManager outer;

   ServiceModelsTypeToken(QuoServiceManager mServiceManager) {
        super();
        outer = mServiceManager;
    }
}
