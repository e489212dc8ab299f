/*
 * Volley success handler for the server picture query. It holds the local list it was created with
 * and passes it, together with the reply, to mergeRecords.
 */
package com.teltedor.measure.service.housepic;

import com.teltedor.measure.bean.HouseRecord;
import com.teltedor.measure.bean.ResultMsg;
import com.android.volley.Response;

import java.util.ArrayList;

class HousePicQueryListener implements Response.Listener<ResultMsg<HouseRecord>> {
    final HousePicPresenter presenter;
    final ArrayList list;

    HousePicQueryListener(HousePicPresenter presenter, ArrayList list) {
        this.presenter = presenter;
        this.list = list;
    }

    public void handleResult(ResultMsg<HouseRecord> msg) {
        // Only code 10000 starts the merge; a null message or any other code reports an empty
        // error, and only when the activity is still set.
        if (msg != null && msg.getcode().equals("10000")) {
            presenter.mergeRecords(list, msg);
        } else {
            if (presenter.activity != null) {
                presenter.activity.getDataError("");
            }
        }
    }

    @Override
    public void onResponse(ResultMsg<HouseRecord> msg) {
        handleResult(msg);
    }
}
