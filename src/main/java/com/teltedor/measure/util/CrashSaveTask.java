/*
 * Writes the crashed session's sketch back onto its house layout row. It sets data, resets
 * yun_flag to 0 and stamps modify_time, then updates the HouseLayoutEntity rows whose no equals
 * houseNo.
 */
package com.teltedor.measure.util;

import android.content.ContentValues;

import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

class CrashSaveTask
    implements Runnable
{

    final CrashHandler2 crashHandler;
    final String sketchData;
    final String houseNo;

    CrashSaveTask(CrashHandler2 crashHandler, String sketchData, String houseNo)
    {
        this.crashHandler = crashHandler;
        this.sketchData = sketchData;
        this.houseNo = houseNo;
    }

    @Override
    public void run()
    {
        BaseDao basedao = new BaseDao();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("data", sketchData);
        contentvalues.put("yun_flag", Integer.valueOf(0));
        // Local time as 14 digits, from year through seconds, with no separators.
        contentvalues.put("modify_time", (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()));
        // The update result goes only to LogUtil2.logDebug, which discards it.
        LogUtil2.logDebug("exceptAndSave", (new StringBuilder()).append("save result is ").append(basedao.updateWhere(HouseLayoutEntity.class, contentvalues, "no", houseNo)).toString());
    }
}
