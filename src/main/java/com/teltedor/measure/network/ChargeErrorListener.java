/*
 * Reports a failed charge-list network request to the manager's shared callback as "fail", and
 * does nothing when no callback is set.
 */
package com.teltedor.measure.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class ChargeErrorListener implements ErrorListener {
	final QuoServiceManager manager;
	ChargeErrorListener(QuoServiceManager manager) {
		this.manager = manager;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		if(manager.callback != null) manager.callback.onFail("fail");

	}
	
}
