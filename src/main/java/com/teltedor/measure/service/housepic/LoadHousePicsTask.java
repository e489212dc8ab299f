/*
 * Background load of one house's pictures. It reads the local rows, splits off those flagged
 * deleted, and posts the rest to the activity at once. It then either sends the flagged numbers to
 * the server for deletion, which continues to the server fetch, or fetches from the server
 * directly. With no local rows it fetches with a null list.
 */
package com.teltedor.measure.service.housepic;

import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.data.BaseDao;

import java.util.ArrayList;

class LoadHousePicsTask implements Runnable {
    final HousePicPresenter presenter;
    final String houseNo;

    LoadHousePicsTask(HousePicPresenter presenter, String houseNo) {
        this.presenter = presenter;
        this.houseNo = houseNo;
    }

    @Override
    public void run() {
        BaseDao baseDao = new BaseDao<HousePicModel>();
        // The query result is cast to ArrayList, so a BaseDao that returns another List type would
        // fail here.
        ArrayList<HousePicModel> local = (ArrayList<HousePicModel>) baseDao.queryByEq(HousePicModel.class, "houseNo", houseNo);
        if (local != null && local.size() > 0) {
            ArrayList<HousePicModel> deleteModels = presenter.filterDeleted(local);
            String[] picNoList = new String[deleteModels.size()];
            for (int i = 0; i < deleteModels.size(); i++) {
                picNoList[i] = deleteModels.get(i).getNo();
            }
            // The models in deleteModels are the same objects taken from local, so they are
            // removed from the list that is shown and merged.
            local.removeAll(deleteModels);
            // The local list is shown before any network call, so the screen is filled while the
            // server request is pending.
            presenter.handler.post(new ShowLocalPicsTask(this, local));

            if (picNoList.length > 0) {
                // Passing true makes the delete listeners continue to fetchHousePics with this
                // same list instead of notifying the UI.
                presenter.deletePics(picNoList, true, houseNo, local); //删除户型内已经删除的图片
            } else {
                presenter.fetchHousePics(houseNo, local);//根据本地来查询服务器
            }
        } else {
            presenter.fetchHousePics(houseNo, null);
        }
    }
}
