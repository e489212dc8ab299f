/*
 * Handles the server's charge check for a city. A usable list is parsed by ChargeListParser on a
 * new thread. An unusable one starts a full download for a user with no local services, or else
 * fails the shared callback.
 */
package com.teltedor.measure.network;

import android.text.TextUtils;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.view.quotation.model.ChargeListResp;
import com.teltedor.measure.view.quotation.model.ServiceModel;
import com.android.volley.Response.Listener;

import java.util.ArrayList;

/**
 * 检测服务器的收费报价
 *
 */
class ChargeListListener implements Listener<ResultMsg<ChargeListResp>> {
	final QuoServiceManager manager;
	final String userId;
	
	ChargeListListener(QuoServiceManager manager, String userId) {
		this.manager = manager;
		this.userId = userId;
	}

	@Override
	public void onResponse(ResultMsg<ChargeListResp> response) {
		handleResponse(response);

	}

	public void handleResponse(ResultMsg<ChargeListResp> response) {
		// Only code "10000" counts as success; a null reply or any other code fails the callback
		// with an empty message.
		if (response != null
				&& "10000".equals(response.getcode())) {
			ChargeListResp res = response.getdata();
			// When the server has no usable list, a user with no local services gets a full
			// download stamped with the current time. Otherwise the callback fails with "".
			if (res == null
					|| TextUtils.isEmpty(res.available)
					|| !"1".equals(res.available)
					|| TextUtils.isEmpty(res.chargelist_data)) {

				String timestamp = "" + System.currentTimeMillis();
				ArrayList<ServiceModel> localServices = manager.loadServices(userId);//获取本地缓存服务标准
				if(localServices == null || localServices.size() == 0) {//用本地缓存服务为空,重新下载
					// This "0" flag differs from the "1" that QuoSyncListener sends when its
					// stored sync time is current.
					manager.refreshCityCharges(userId, timestamp, "0");
				} else {
					if(manager.callback != null)
						manager.callback.onFail("");
				}

			} else {
				// 服务器有新的报价
				String chargeListData = res.chargelist_data;
						// Parsing leaves the calling thread, so onSuccess is later called from
						// that new thread.
						new Thread(new ChargeListParser(this, chargeListData)).start();
			}
		} else {
			if(manager.callback != null)
				manager.callback.onFail("");
		}
	}
}
