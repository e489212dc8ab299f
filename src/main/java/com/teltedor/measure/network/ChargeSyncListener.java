/*
 * Handles the full charge download. A "10000" reply with data hands its chargelist_data to
 * ChargeSyncParser on a new thread and at once starts a user-quotation sync. Any other reply fails
 * the shared callback.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.view.quotation.model.ChargeListResp;
import com.android.volley.Response.Listener;

class ChargeSyncListener implements Listener<ResultMsg<ChargeListResp>> {
	
	final QuoServiceManager manager;
	final String syncTime;
	final String userId;
	ChargeSyncListener(QuoServiceManager manager, String userId, String syncTime) {
		this.manager = manager;
		this.userId = userId;
		this.syncTime = syncTime;
	}
	@Override
	public void onResponse(final ResultMsg<ChargeListResp> response) {

		handleResponse(response);
	}
	
	public void handleResponse(final ResultMsg<ChargeListResp> response) {
		
		if (response != null
				&& response.getcode().equals("10000")
				&& response.getdata() != null) {
				
				String chargeListData = response.getdata().chargelist_data;
				new Thread(new ChargeSyncParser(this, chargeListData)).start();
				// This starts without waiting for the parser thread, so the two run side by side
				// in no fixed order.
				manager.syncUserQuotation();//同步用户报价
		} else {
			if(manager.callback != null) manager.callback.onFail("fail");
		}
	}
	
	
	
}
