/*
 * Gives Gson the List<ServiceModel> type that loadDefaultServices uses to read the shared default
 * list back from its stored JSON.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class DefaultServiceTypeToken extends TypeToken<List<ServiceModel>> {

	final QuoServiceManager outer;

   DefaultServiceTypeToken(QuoServiceManager mServiceManager) {
        super();
        outer = mServiceManager;
    }
}
