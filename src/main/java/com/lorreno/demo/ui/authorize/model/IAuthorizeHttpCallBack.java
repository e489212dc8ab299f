package com.lorreno.demo.ui.authorize.model;

/**
 * Receives the outcome of one AuthorizeHttpManage request.
 */
public interface IAuthorizeHttpCallBack<T> {

    /**
     * 请求成功回调
     *
     * @param object 返回结果
     */
    void onSuccessCallback(T object);

    /**
     * 请求失败回调
     *
     * @param toast 返回提示
     */
    void onFailureCallback(String toast);
}
