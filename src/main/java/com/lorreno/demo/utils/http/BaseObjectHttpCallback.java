/*
 * Delivers a successful result to subclasses as one T: when T is String the raw result string is
 * passed on unchanged, otherwise it is parsed as a JSON object and a null parse becomes an
 * onFailure with code 1005.
 */
package com.lorreno.demo.utils.http;

import com.lorreno.demo.entity.ErrorBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseObjectHttpCallback<T> extends HttpCallbackImpl<T> {
	public BaseObjectHttpCallback(Class<T> clazz) {
		super(clazz);
	}

	@Override
	protected void onSuccessCallback(String result) {
		if (String.class.isAssignableFrom(clazz)) {
			@SuppressWarnings("unchecked")
			T object = (T) result;
			onSuccessCallback(object);
		} else {
			T object = JsonUtil.parseObject(result, clazz);
			if(object==null){
				onFailure(new ErrorBean(1005, "错误：result转换为bean为空"));
			}else{
				onSuccessCallback(object);
			}
		}

	}

	protected abstract void onSuccessCallback(T data);

	@Override
	public Class getGenericType(int index) {
		// The index argument is not read; the result is Object.class for a non-parameterized
		// superclass and otherwise this callback's own runtime class.
		Type genType = getClass().getGenericSuperclass();
		if (!(genType instanceof ParameterizedType)) {
			return Object.class;
		}
		return getClass();
	}
}
