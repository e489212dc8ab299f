/*
 * Volley error handler for the server picture query; it posts a NetworkErrorTask so the activity
 * shows the network error on the main thread.
 */
package com.teltedor.measure.service.housepic;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class HousePicQueryErrorListener implements Response.ErrorListener {
    final HousePicPresenter presenter;

    HousePicQueryErrorListener(HousePicPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        presenter.handler.post(new NetworkErrorTask(this));
    }
}
