/*
 * After a user-quotation sync, overwrites the user's stored sync time with the server timestamp
 * when the reply is "10000" and carries data. Any other reply is ignored.
 */
package com.teltedor.measure.network;

import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.view.quotation.model.QuoSyncRespModel;
import com.android.volley.Response.Listener;

class SyncTimeListener implements
		Listener<ResultMsg<QuoSyncRespModel>> {
	
	final QuoServiceManager manager;
	
	final String userId;
	SyncTimeListener(QuoServiceManager manager, String userId) {
		this.manager = manager;
		this.userId = userId;
	}
	@Override
	public void onResponse(ResultMsg<QuoSyncRespModel> response) {
		
		if (response != null && response.getdata() != null
				&& "10000".equals(response.getcode())) {
			String localTime = PreferenceHelper.getInstance().getString(userId + "_sync_time",
					"0");
			String timestamp = response.getdata().timestamp;
			
			// QuoSyncListener compares against this value next time, so a later equal or older
			// server timestamp treats the local copy as current.
			PreferenceHelper.getInstance().setString(userId + "_sync_time", response.getdata().timestamp);
			
		}
	}

}
