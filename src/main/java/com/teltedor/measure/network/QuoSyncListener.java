/*
 * Decides how to refresh charges after the modify-time check. It compares the server timestamp
 * with the user's stored sync time, and the stored city id with the configured one. It then either
 * downloads the full list or checks the city's charges. A null, data-less or non-"10000" reply
 * does nothing, so the callback hears nothing.
 */
package com.teltedor.measure.network;

import android.content.Context;
import android.text.TextUtils;

import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.util.ScreenUtil;
import com.teltedor.measure.view.quotation.model.QuoSyncRespModel;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.android.volley.Response.Listener;

import java.util.ArrayList;

class QuoSyncListener implements Listener<ResultMsg<QuoSyncRespModel>> {
	
	final QuoServiceManager manager;
	
	final String userId;
	QuoSyncListener(QuoServiceManager manager, String userId) {
		this.manager = manager;
		this.userId = userId;
	}
	
	@Override
	public void onResponse(ResultMsg<QuoSyncRespModel> response) {
		handleResponse(response);
	}

	public void handleResponse(ResultMsg<QuoSyncRespModel> response) {
		if (response != null && response.getdata() != null
			&& "10000".equals(response.getcode())) {
			String localTime = PreferenceHelper.getInstance()
					.getString(userId + "_sync_time", "0");
			String timestamp = response.getdata().timestamp;
			// A server timestamp of "0" always takes the update branch. Otherwise, for example
			// server "1500" against stored "1600", the local copy counts as current.
			// Long.parseLong throws on a non-numeric value.
			if (!timestamp.equals("0") && Long.parseLong(timestamp) <= Long.parseLong(localTime)) {//无须同步
				ArrayList<ServiceModel> localServices = manager.loadServices(userId);//获取本地缓存服务标准
				if(localServices == null || localServices.size() == 0) {//用本地缓存服务为空,重新下载
					manager.refreshCityCharges(userId, response.getdata().timestamp, "1");
				} else {
					// With false, loadChargeList contacts the server only when the configured city
					// differs from the stored one and is not empty.
					manager.loadChargeList(userId, false);
				}
			} else {
				// Both sides default to "1211", so a user with no stored and no configured city
				// counts as a match.
				String localCityId = PreferenceHelper.getInstance().getString(userId + "quo_city_id", "1211");
				Context ctx = MeasureApi.mContext;
				String cityId = ScreenUtil.getConfigString(ctx, "cityId", "1211");
				if(localCityId.equals(cityId) || TextUtils.isEmpty(cityId)) {
					//请求服务器, 更新收费标准
					manager.refreshCityCharges(userId, response.getdata().timestamp, "0");
				} else {//切换城市
					manager.loadChargeList(userId, false);
				}
			}
		}
	}
	
}
