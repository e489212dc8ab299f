/*
 * Checks a raw response envelope before any subclass sees it. onSuccess parses the JSON, compares
 * its "apistatus" field with HttpUtil.API_STATUS_SUCCESS and reads the "result" field, then either
 * posts onSuccessCallback with that string or routes an ErrorBean to onFailure. Both paths run the
 * subclass callback through one static handler shared by all instances, so the request thread
 * never calls onSuccessCallback or onFailureCallback directly.
 */
package com.lorreno.demo.utils.http;

import android.text.TextUtils;
import android.util.Log;

import com.badoo.mobile.util.WeakHandler;
import com.lorreno.demo.entity.ErrorBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpCallbackImpl<T> implements HttpCallback {
	final Class<T> clazz;
	private static final WeakHandler handler = new WeakHandler();

	HttpCallbackImpl(Class<T> clazz) {
		this.clazz = clazz;
	}

	public Class getGenericType(int index) {
		Type genType = getClass().getGenericSuperclass();
		if (!(genType instanceof ParameterizedType)) {
			return Object.class;
		}
		return (Class) ((ParameterizedType) genType).getActualTypeArguments()[index];
	}

	@Override
	public void onSuccess(String json) {
		if (TextUtils.isEmpty(json)) {
			onFailure(new ErrorBean(1001, "错误：返回json为空"));
		} else {
			JSONObject jo = null;
			try {
				jo = new JSONObject(json);
			} catch (JSONException e) {
				// A parse error is reported once here, and the check below is skipped.
				onFailure(new ErrorBean(2001, "错误：json转换异常" + e.getMessage()));
				e.printStackTrace();
				return;
			}
			if (jo == null) {
				onFailure(new ErrorBean(1002, "错误：response转换为JSONObject为空"));
				return;
			}
			// A missing or non-integer apistatus reads as -1 and so takes the failure branch,
			// where result must hold an ErrorBean JSON; codes 1004 and 1005 cover an empty or
			// unparseable result.
			int apiStatus = jo.optInt("apistatus", -1);
			if (apiStatus != HttpUtil.API_STATUS_SUCCESS) {
				String result = jo.optString("result", "");
				if (TextUtils.isEmpty(result)) {
					onFailure(new ErrorBean(1004, "错误：获取result为空"));
				} else {
					ErrorBean object = JsonUtil.parseObject(result, ErrorBean.class);
					if(object==null){
						onFailure(new ErrorBean(1005, "错误：result转换为ErrorBean为空"));
						return;
					}
					onFailure(object);
				}
			} else {
				final String result = jo.optString("result", "");
				if (TextUtils.isEmpty(result)) {
					onFailure(new ErrorBean(1004, "错误：获取result为空"));
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onSuccessCallback(result);
						}
					});
				}
			}
		}
	}
	protected abstract void onSuccessCallback(String result);

	@Override
	public void onFailure(final ErrorBean errorBean) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.d(BaseObjectHttpCallback.class.getSimpleName(), "错误：" + errorBean.errorCode + "\tMsg-->" +
						errorBean.errorMsg);
				String toast = "网络异常";
				// An empty errorMsg, such as the empty string HttpUtil.getUserToastMsg returns for
				// an unrecognized IOException, falls back to the default text.
				if (!TextUtils.isEmpty(errorBean.errorMsg)) {
					toast = errorBean.errorMsg;
				}
				onFailureCallback(toast);
			}
		});
	}

	/**
	 * 后台异步回调用户主线程
	 */
	protected abstract void onFailureCallback(String toast);

}
