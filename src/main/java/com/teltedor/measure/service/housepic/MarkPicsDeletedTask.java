/*
 * Background task that sets the delete column to 1 for each given picture number, then posts a
 * success notice to the main thread. It is used when the server delete is skipped or fails.
 */
package com.teltedor.measure.service.housepic;

import android.content.ContentValues;

import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.data.BaseDao;

class MarkPicsDeletedTask implements Runnable {
    final String[] picNos;
    final HousePicPresenter presenter;

    MarkPicsDeletedTask(HousePicPresenter presenter, String[] picNoList) {
        this.presenter = presenter;
        this.picNos = picNoList;
    }

    @Override
    public void run() {
        BaseDao baseDao = new BaseDao<HousePicModel>();
        ContentValues contentValues = new ContentValues();
        // One ContentValues is reused for every row because each update writes the same value.
        contentValues.put("delete", 1);   //标记删除
        for (int i = 0; i < picNos.length; i++) {
            baseDao.updateWhere(HousePicModel.class, contentValues, "no", picNos[i]);
        }
        // The notice is posted even when picNos is empty, since the loop then runs zero times.
        presenter.handler.post(new DeleteSuccessNotifyTask(this));
    }
}
