package com.jalnolio.common;

import android.os.Handler;
import android.os.Looper;

import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.c.util.ResultHandlerUtil;

import org.json.JSONObject;

/**
 * Base of the managers: results go to their listeners through {@link #handler} on the main thread.
 */
public abstract class AbstractManager {

	protected Handler handler = new Handler(Looper.getMainLooper());

	protected <T> void handleSuccess(SimpleListener<T> listener, T t) {
		ResultHandlerUtil.handleSuccess(listener, t, handler);
	}

	/** The reply's "message" goes to the listener. */
	protected <T> void handleError(SimpleListener<T> listener, JSONObject result) {
		ResultHandlerUtil.handleError(listener, result, handler);
	}

	/** No reply came: the listener gets {@link #errorMessage(boolean)}. */
	protected <T> void handleError(final SimpleListener<T> listener, final boolean timeout) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(errorMessage(timeout));
				}
			}
		});
	}

	protected String errorMessage(boolean timeout) {
		return timeout ? "请求超时" : "请检查网络连接";
	}
}
