/*
 * Callback that reports either a loaded ChargeListData or a failure message.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.view.quotation.model.ChargeListData;

public interface ChargeListCallback {
    public void onSuccess(ChargeListData data);
    public void onFail(String msg);
}
