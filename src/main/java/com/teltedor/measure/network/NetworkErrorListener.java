/*
 * Turns any Volley error on the first modify-time fetch into one fixed not-connected message on
 * the shared callback, whatever the error was.
 */
package com.teltedor.measure.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class NetworkErrorListener implements ErrorListener {
	final QuoServiceManager manager;
	NetworkErrorListener(QuoServiceManager manager) {
		this.manager = manager;
	}


	@Override
	public void onErrorResponse(VolleyError error) {
		if (manager.callback != null)
			manager.callback.onFail("网络未连接");
	}
	
}
