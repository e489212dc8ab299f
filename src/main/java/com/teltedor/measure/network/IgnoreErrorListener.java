/*
 * Error handler that drops request failures without touching the callback, so a failed sync-time
 * fetch from syncUserQuotation stays silent.
 */
package com.teltedor.measure.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class IgnoreErrorListener implements ErrorListener {
	final QuoServiceManager manager;

	IgnoreErrorListener(QuoServiceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}

}
