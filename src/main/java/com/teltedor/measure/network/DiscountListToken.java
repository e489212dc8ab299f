/*
 * Gson type token fixing List<ChargeListData.Discount> as a runtime Type; owner keeps the
 * QuoServiceManager passed in.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.view.quotation.model.ChargeListData;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class DiscountListToken extends TypeToken<List<ChargeListData.Discount> > {

    DiscountListToken(QuoServiceManager manager) {
        owner = manager;
    }

    final QuoServiceManager owner;
}
