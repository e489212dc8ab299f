/*
 * Volley success handler for the server delete request. It carries the picture numbers, the local
 * flag, the house number and the already loaded list, so the follow-up work can continue without
 * the presenter keeping that state.
 */
package com.teltedor.measure.service.housepic;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.util.LogUtil2;
import com.android.volley.Response;

import java.util.ArrayList;

class DeletePicsListener implements Response.Listener<ResultMsg> {
    final HousePicPresenter presenter;
    final String[] picNos;
    final boolean local;
    final String houseNo;
    final ArrayList list;

    DeletePicsListener(HousePicPresenter presenter, String[] picNos, boolean local, String houseNo, ArrayList list) {
        this.presenter = presenter;
        this.picNos = picNos;
        this.local = local;
        this.houseNo = houseNo;
        this.list = list;
    }

    @Override
    public void onResponse(ResultMsg resultMsg) {
        // Codes 10000 and 10003 are both taken as success; a null message or any other code goes
        // to the failure branch.
        if (resultMsg != null && (resultMsg.getcode().equals("10000") || resultMsg.getcode().equals("10003"))) { //删除本地数据
            LogUtil2.logDebug("HousePicPresenter", "deletePics server success; local be deleted size is " + picNos.length);
            // The database deletes run on a new thread because Volley delivers responses on the
            // main thread.
            new Thread(new DeleteLocalPicsTask(this)).start();
        } else {
            LogUtil2.logDebug("HousePicPresenter", "deletePics server failed");
            // Same fallback as DeletePicsErrorListener: only a user-started delete is marked
            // locally, while a failed cleanup delete stops here.
            if (!local) {
                presenter.deleteLocalPics(picNos); //删除标记
            }
        }
    }
}
