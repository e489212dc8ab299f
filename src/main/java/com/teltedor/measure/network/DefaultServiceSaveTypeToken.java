/*
 * Subclassing TypeToken keeps the type ArrayList<ServiceModel> at run time, so Gson can write and
 * read the default service list.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Captures ArrayList<ServiceModel> for writing the default services.
 */
class DefaultServiceSaveTypeToken extends TypeToken<ArrayList<ServiceModel>> {
    final QuoServiceManager outer;

    DefaultServiceSaveTypeToken(QuoServiceManager mServiceManager) {
        super();
        outer = mServiceManager;
    }
}
