/*
 * Background task behind HousePicPresenter.saveLocalPics that saves each model through BaseDao.
 * Unlike saveToDb it clears no existing rows first, and it posts nothing back to the UI.
 */
package com.teltedor.measure.service.housepic;

import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.data.BaseDao;

import java.util.ArrayList;

class SavePicsTask implements Runnable {
    final HousePicPresenter presenter;
    private ArrayList<HousePicModel> list;

    public SavePicsTask(HousePicPresenter presenter, ArrayList<HousePicModel> housePicModels) {
        this.presenter = presenter;
        this.list = housePicModels;
    }

    @Override
    public void run() {
        BaseDao baseDao = new BaseDao<HousePicModel>();
        for (int i = 0; i < list.size(); i++) {
            baseDao.save(list.get(i));
        }

    }
}
