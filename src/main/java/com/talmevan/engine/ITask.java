package com.talmevan.engine;

/**
 * 一个待发出的请求,go 时发出
 * @param <T> 返回数据的类型
 */
public interface ITask<T> {
    void go(Callback<T> callback);
}
