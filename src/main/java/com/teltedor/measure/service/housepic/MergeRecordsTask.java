/*
 * Worker-thread merge of the server's picture records with the locally loaded list. A server
 * record is replaced by the local copy unless the local copy is unmodified and older, in which
 * case the server copy keeps the local file path. Locally modified pictures missing from the
 * server are appended. The result is written to the database, posted to the activity and then
 * downloaded. An empty server list clears the house's local rows.
 */
package com.teltedor.measure.service.housepic;

import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.bean.HouseRecord;
import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.data.BaseDao;

import java.util.ArrayList;

class MergeRecordsTask implements Runnable {
    final HousePicPresenter presenter;
    final ArrayList list;
    final ResultMsg msg;

    MergeRecordsTask(HousePicPresenter presenter, ArrayList list, ResultMsg msg) {
        this.presenter = presenter;
        this.list = list;
        this.msg = msg;
    }

    @Override
    public void run() {
        ArrayList<HousePicModel> local = list;
        // The reply's data is cast to HouseRecord; records holds the server's pictures for the
        // house.
        HouseRecord serialModel = (HouseRecord) msg.getdata();
        if (serialModel != null && serialModel.records != null && serialModel.records.size() > 0) {
            if (local != null && local.size() > 0) {
                for (int i = 0; i < serialModel.records.size(); i++) {
                    HousePicModel netModel = serialModel.records.get(i);
                    for (int j = 0; j < local.size(); j++) {
                        HousePicModel locateModel = local.get(j);
                        // Pictures are matched by number, and the break stops at the first local
                        // match.
                        if (netModel.no.equals(locateModel.no)) {
                            // For example, with local isModify 0, local modifyTime "100" and
                            // server "200", the server record stays and takes the local file path;
                            // with equal times or isModify 1 the local model is used instead. A
                            // non-numeric time throws here and ends the task before anything is
                            // posted.
                            if (locateModel.isModify == 0 && (Long.parseLong(netModel.modifyTime) > Long.parseLong(locateModel.modifyTime))) {
                                netModel.localUrl = locateModel.localUrl;
                            } else {
                                serialModel.records.set(i, locateModel); //如果本地修改或者时间比较，而选择本地url
                            }
                            break;
                        }
                    }
                }

                // Goes on to collect the locals that must not be appended: every unmodified one,
                // and every one whose number already appears in the merged records.
                if (local.size() > 0) {//添加没有修改到网络的本地修改图片
                    ArrayList<HousePicModel> localNotSync = new ArrayList<>();
                    for (int i = 0; i < local.size(); i++) {
                        if (local.get(i).isModify == 0) {
                            localNotSync.add(local.get(i));
                            continue;
                        }

                        // A modified local whose number matches a record was already merged above;
                        // this check keeps it from being added twice.
                        for (int j = 0; j < serialModel.records.size(); j++) {
                            if (local.get(i).getNo().equals(serialModel.records.get(j).getNo())) { //更新后的online中
                                localNotSync.add(local.get(i));
                            }
                        }
                    }
                    // This removes from the passed list itself, so afterwards local holds only
                    // modified pictures that the server lacks, and these are appended.
                    local.removeAll(localNotSync);
                    serialModel.records.addAll(local);
                }

            }

            String houseNo = null;
            // This is checked after the removal above, so houseNo is set only when appended local
            // pictures remain; otherwise saveToDb saves without first clearing the house's rows.
            if (local != null && local.size() > 0) {
                houseNo = local.get(0).houseNo;
            }
            presenter.saveToDb(serialModel.records, houseNo);

            ArrayList<HousePicModel> sessionPics = serialModel.records;
            // The UI gets the records before downloadPics runs, so some entries may still lack a
            // local file.
            presenter.handler.post(new RefreshNetDataTask(this, sessionPics));
            // Runs last because it blocks on each download in turn.
            presenter.downloadPics(serialModel.records);

        } else if (serialModel != null && serialModel.records != null && serialModel.records.size() == 0 && this.list != null && this.list.size() > 0) {
            new BaseDao<HousePicModel>().deleteWhere(HousePicModel.class, "houseNo", ((HousePicModel) this.list.get(0)).houseNo);
            presenter.handler.post(new RefreshEmptyTask(this));
        } else {
            // Reached for null data, null records, or an empty server list with no local pictures.
            presenter.handler.post(new DataErrorTask(this));
        }
    }
}
