/*
 * Entry points the host calls into the measuring module. measureInit stores the context and
 * initialises the network layer. startDraw calls it, makes sure a houselayout row exists for the
 * number (fetching when the local data is empty) and then opens SketchActivity. getHouseAreasData
 * reads the same table on a new thread and posts the result or an error message to the main
 * thread.
 */
package com.teltedor.measure.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.data.HouseLayoutEntity;
import com.teltedor.measure.floorplan.FloorPlan;
import com.teltedor.measure.houselayout.api.HouseApi;
import com.teltedor.measure.net.ApiBase;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.view.draw.SketchActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The host's entry into the measuring module.
 */
public class MeasureApi {

    /** Application context, read by the module's classes when they load. */
    public static Context mContext;

    public static void measureInit(Context context) {
        // Stored as the application context, so the field outlives any activity passed in.
        mContext = context.getApplicationContext();
        ApiBase.init(mContext);
    }

    /**
     * Opens the drawing of the house number. When the phone holds no plan for it, the plan the
     * measuring server keeps under that number is fetched and stored first; without one there,
     * an empty houselayout row is made when there is none.
     */
    public static void startDraw(final Context context, final String houseNo) {
        measureInit(context);
        if (!TextUtils.isEmpty(houseNo)) {
            final BaseDao<HouseLayoutEntity> dao = new BaseDao<HouseLayoutEntity>();
            List<HouseLayoutEntity> rows = dao.queryByEq(HouseLayoutEntity.class, "no", houseNo);
            // Fetches only when no row exists or the first row's data is empty; an empty houseNo
            // skips the lookup entirely.
            if (rows.isEmpty() || TextUtils.isEmpty(rows.get(0).getData())) {
                HouseApi.fetchHouseLayoutDetail(houseNo, new Response.Listener<ResultMsg<ArrayList<HouseLayoutEntity>>>() {
                    @Override
                    public void onResponse(ResultMsg<ArrayList<HouseLayoutEntity>> response) {
                        // Only a response whose code is exactly the string "10000" is used; any
                        // other code leaves the local rows as they were.
                        ArrayList<HouseLayoutEntity> houses = "10000".equals(response.getcode()) ? response.getdata() : null;
                        if (houses != null && !houses.isEmpty()) {
                            // All rows for the number are deleted, and the returned rows are
                            // inserted in their order.
                            dao.deleteWhere(HouseLayoutEntity.class, "no", houseNo);
                            for (HouseLayoutEntity house : houses) {
                                dao.insert(house);
                            }
                        }
                        // openDraw runs from both the success and the error callback, so the
                        // screen opens whether or not the fetch worked.
                        openDraw(context, houseNo);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        openDraw(context, houseNo);
                    }
                });
                // Returns so that openDraw is not also called now; it runs later from a callback.
                return;
            }
        }
        openDraw(context, houseNo);
    }

    /** Makes the house number's row when there is none, then starts SketchActivity. */
    private static void openDraw(Context context, String houseNo) {
        if (!TextUtils.isEmpty(houseNo)) {
            BaseDao<HouseLayoutEntity> dao = new BaseDao<HouseLayoutEntity>();
            // A row is inserted only when none exists, so a repeated call keeps the first one.
            if (dao.queryByEq(HouseLayoutEntity.class, "no", houseNo).isEmpty()) {
                // Creation and modification times start equal, as a 14-digit local time string in
                // year, month, day, hour, minute, second order.
                String createTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                HouseLayoutEntity hl = new HouseLayoutEntity();
                hl.setCreateTime(createTime);
                hl.setModifyTime(createTime);
                hl.setNo(houseNo);
                // userId comes from stored config; an empty value leaves the row's user id unset.
                String userId = ScreenUtil.getConfigString(mContext, "userId", "");
                if (!"".equals(userId)) {
                    hl.setUserid(Integer.parseInt(userId));
                }
                hl.setUuid(ScreenUtil.getConfigString(mContext, "uuid", ""));
                hl.setYunFlag(0);
                dao.insert(hl);
            }
        }
        Intent intent = new Intent(context, SketchActivity.class);
        intent.putExtra("houseNo", houseNo);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Hands the areas of the house's plan (FloorPlan.toAreasJson: the total first, then each room) to
     * the callback on the main thread.
     */
    public static void getHouseAreasData(final String houseNo, final Callback<String> callback) {
        // Bound to the main looper, so delivery reaches the main thread whichever thread the
        // caller is on.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<HouseLayoutEntity> list = new BaseDao<HouseLayoutEntity>()
                        .queryByEq(HouseLayoutEntity.class, "no", houseNo);
                // Only the first matching row is read.
                final String data = list.isEmpty() ? null : list.get(0).getData();
                final String areas = TextUtils.isEmpty(data) ? null : new FloorPlan(data).toAreasJson();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing row, empty data or a null toAreasJson result all report the
                        // same error message.
                        if (areas == null) {
                            callback.onError("没有户型数据");
                        } else {
                            callback.onSuccess(areas);
                        }
                    }
                });
            }
        }).start();
    }
}
