package com.jalnolio.common.im;

import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.c.util.ResultHandlerUtil;
import com.jalnolio.common.AbstractManager;
import com.jalnolio.common.Protocols;
import com.jalnolio.common.TaskUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads the files of chat messages (app.upload.im); the listener gets the file's URL.
 */
public class MessageManager extends AbstractManager {

	private static MessageManager self;

	public static synchronized MessageManager getInstance() {
		if (self == null) {
			self = new MessageManager();
		}
		return self;
	}

	public void uploadImage(File file, SimpleListener<String> listener) {
		upload(false, file, 0, listener);
	}

	public void uploadAudio(int length, File file, SimpleListener<String> listener) {
		upload(true, file, length, listener);
	}

	private void upload(boolean isAudio, File file, int length, final SimpleListener<String> listener) {
		TaskUtil.newTask(Protocols.uploadForIM(isAudio, file, length), new TaskUtil.Listener() {
			@Override
			public void onFinish(JSONObject data) {
				if (data != null && data.optInt("result") != 0) {
					ResultHandlerUtil.handleSuccess(listener, data.optString("data"), handler);
				} else {
					ResultHandlerUtil.handleError(listener, data, handler);
				}
			}

			@Override
			public void onNetworkError(boolean isTimeout) {
				ResultHandlerUtil.handleError(listener, handler);
			}
		});
	}
}
