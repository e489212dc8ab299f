/*
 * Gson type token fixing List<ServicesuitResp.ServiceSuit> as a runtime Type; owner keeps the
 * QuoServiceManager passed in.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.view.quotation.model.ServicesuitResp;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ServiceSuitListToken extends TypeToken<List<ServicesuitResp.ServiceSuit> >{
    ServiceSuitListToken(QuoServiceManager manager) {
        owner = manager;
    }

    final QuoServiceManager owner;
}
