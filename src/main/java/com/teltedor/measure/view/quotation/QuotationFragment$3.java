package com.teltedor.measure.view.quotation;

import android.app.Activity;
import android.content.ContentValues;
import android.text.TextUtils;

import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.view.quotation.model.QuoDataModel;
import com.teltedor.measure.view.quotation.widget.QuoRoomItemView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

class QuotationFragment$3 implements Runnable {
    final QuotationFragment fragment;


    QuotationFragment$3(QuotationFragment quotationFragment) {
        fragment = quotationFragment;
    }

    /**
     * Runs on a worker thread. It saves only when a layout number exists and at least one room
     * view is present.
     */
    public void run() {
        if (fragment.quoData != null && !TextUtils.isEmpty(fragment.no) && fragment.mContentLayout != null && fragment.mContentLayout.getChildCount() > 1) {
            fragment.quoData.details.clear();
            int count = fragment.mContentLayout.getChildCount();
            for (int i = 0; i < count - 1; i++) {
                fragment.quoData.details.add(((QuoRoomItemView) fragment.mContentLayout.getChildAt(i)).getData());
            }
            try {
                Iterator it = fragment.quoData.details.iterator();
                while (it.hasNext()) {
                    QuoDataModel.QuotationModel quotation = (QuoDataModel.QuotationModel) it.next();
                    // Null service lists are replaced with empty ones, so the stored JSON always
                    // has a list for each room.
                    if (quotation.services == null) {
                        quotation.services = new ArrayList();
                    }
                }
            } catch (Exception e) {
            }
            String jsonStr = fragment.gson.toJson(fragment.quoData);
            BaseDao<HouseLayoutEntity> dao = new BaseDao<>();
            ArrayList<HouseLayoutEntity> entities = (ArrayList<HouseLayoutEntity>) dao.queryByEq(HouseLayoutEntity.class, "no", fragment.no);
            if (entities != null && entities.size() > 0) {
                // The row is written only when the JSON differs from what is stored, so an
                // unchanged quotation keeps its modify_time and yun_flag.
                if (!jsonStr.equals(((HouseLayoutEntity) entities.get(0)).getQuotationData())) {
                    ContentValues cv = new ContentValues();
                    cv.put("quotation_data", jsonStr);
                    cv.put("modify_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));
                    cv.put("yun_flag", "0");
                    // A negative update result counts as failure and shows a toast on the UI
                    // thread.
                    if (dao.updateWhere(HouseLayoutEntity.class, cv, "no", fragment.no) < 0) {
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new QuotationFragment$3$1(this));
                        }
                    }
                }
            }
        }
    }
}
