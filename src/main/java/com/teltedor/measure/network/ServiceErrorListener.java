/*
 * Passes the Volley error's toString text to the shared callback as the failure message when the
 * full charge download fails.
 */
package com.teltedor.measure.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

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
