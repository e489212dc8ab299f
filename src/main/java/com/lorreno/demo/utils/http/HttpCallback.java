package com.lorreno.demo.utils.http;

import com.lorreno.demo.entity.ErrorBean;

/**
 * Receives the outcome of one request: the raw body text, or an ErrorBean.
 */
public interface HttpCallback {
	/**
	 * 成功回调
	 * @param json 原始数据
	 */
	void onSuccess(String json);
	/**
	 * 失败回调
	 * @param errorBean 错误信息
	 */
	void onFailure(ErrorBean errorBean);
}
