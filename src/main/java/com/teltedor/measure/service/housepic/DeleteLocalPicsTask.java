/*
 * Background task started by DeletePicsListener after the server accepts a delete: it removes each
 * listed picture row from the local database, then either re-queries the server for the house or
 * posts a success notice to the main thread.
 */
package com.teltedor.measure.service.housepic;

import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.data.BaseDao;

class DeleteLocalPicsTask implements Runnable {
    final DeletePicsListener listener;

    DeleteLocalPicsTask(DeletePicsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        BaseDao<HousePicModel> dao = new BaseDao<>();
        for (int i = 0; i < listener.picNos.length; i++) { //删除服务器标记为删除的数据
            dao.deleteWhere(HousePicModel.class, "no", listener.picNos[i]);
        }

        // local is true when the delete came from LoadHousePicsTask's cleanup of marked pictures,
        // so loading continues with the server fetch instead of a UI notice.
        if (listener.local) {
            listener.presenter.fetchHousePics(listener.houseNo, listener.list);
        } else {
            listener.presenter.handler.post(new DeleteSuccessTask(this));
        }
    }
}
