/*
 * Volley error handler for the server delete request built in HousePicPresenter.deletePics; for a
 * user-started delete it falls back to marking the pictures deleted in the local database.
 */
package com.teltedor.measure.service.housepic;

import com.teltedor.measure.util.LogUtil2;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class DeletePicsErrorListener implements Response.ErrorListener {
    final HousePicPresenter presenter;
    final boolean local;
    final String[] picNos;

    DeletePicsErrorListener(HousePicPresenter presenter, boolean local, String[] picNos) {
        this.presenter = presenter;
        this.local = local;
        this.picNos = picNos;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // When local is true the error is dropped silently, so that cleanup path neither marks
        // pictures nor goes on to fetch from the server.
        if (!local) {
            LogUtil2.logDebug("HousePicPresenter", "volleyError");
            presenter.deleteLocalPics(picNos);
        }
    }
}
