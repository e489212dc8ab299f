/*
 * Parses a successful result as a JSON array of the constructor's class and gives subclasses a
 * list; a null parse is reported through onFailure with code 1005.
 */
package com.lorreno.demo.utils.http;

import com.lorreno.demo.entity.ErrorBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public abstract class BaseArrayHttpCallback<T> extends HttpCallbackImpl<T> {
	public BaseArrayHttpCallback(Class<T> clazz) {
		super(clazz);
	}

	@Override
	protected void onSuccessCallback(String result) {
		T[] object = JsonUtil.parseArray(result, clazz);
		if (object == null) {
			onFailure(new ErrorBean(1005, "错误：result转换为array为空"));
		} else {
			// Arrays.asList gives a fixed-size list backed by the parsed array, so callers cannot
			// add or remove items.
			List<T> tList = Arrays.asList(object);
			onSuccessCallback(tList);
		}
	}

	protected abstract void onSuccessCallback(List<T> data);

	@Override
	public Class getGenericType(int index) {
		Type genType = getClass().getGenericSuperclass();
		if (!(genType instanceof ParameterizedType)) {
			return Object.class;
		}
		return getClass();
	}
}
