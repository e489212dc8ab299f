/*
 * Writes a picture's edited name to its database row by number and flags the row as modified.
 */
package com.teltedor.measure.service.housepic;

import android.content.ContentValues;

import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.data.BaseDao;

public class HousePicUpdater {
    private BaseDao<HousePicModel> baseDao = new BaseDao<>();

    public HousePicUpdater() {
    }

    public void updatePic(HousePicModel picModel) {
        ContentValues cv = new ContentValues();
        cv.put("picName", picModel.getPicName());
        baseDao.updateWhere(HousePicModel.class, cv, "no", picModel.getNo());

        // Setting isModify to 1 makes MergeRecordsTask keep this local version over the server
        // record and keeps the row in the merged list when the server lacks it.
        ContentValues contentValues = new ContentValues();
        contentValues.put("isModify", 1);
        baseDao.updateWhere(HousePicModel.class, contentValues, "no", picModel.getNo());
    }
}
