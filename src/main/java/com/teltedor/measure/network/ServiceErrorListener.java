package com.teltedor.measure.network;

import com.teltedor.volley.Response.ErrorListener;
import com.teltedor.volley.VolleyError;

/**
 * Passes the Volley error's toString() to the callback as the failure message.
 */
class ServiceErrorListener implements ErrorListener {
	final QuoServiceManager manager;

	ServiceErrorListener(QuoServiceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String message = error.toString();
		if (manager.callback != null)
			manager.callback.onFail(message);
	}

}
