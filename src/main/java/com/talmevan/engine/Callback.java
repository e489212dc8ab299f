package com.talmevan.engine;

/**
 * 请求结果的回调,都在主线程中调用
 * @param <T> 返回数据(data)的类型
 */
public interface Callback<T> {

    void onFinish(T t);

    /**
     * 服务端返回失败(result 为 0)
     * @param errorCode    返回的 return_code(没有时为 0)
     * @param errorMessage 返回的 message
     */
    void onError(int errorCode, String errorMessage);

    /**
     * 请求没有得到可用的返回
     * @param isTimeout 是否为超时
     */
    void onNetworkError(boolean isTimeout);

    /**
     * 在 onFinish 之前、于后台线程中先拿到 data 的原始 JSON 和解析结果
     */
    interface PrepareCallback<T> extends Callback<T> {
        /**
         * @return false 时不再调用 onFinish
         */
        boolean prepare(String dataJson, T t);
    }

    /**
     * 有上次成功返回的缓存时,先用缓存调用 fromCache,再发请求
     */
    interface CacheCallback<T> extends Callback<T> {
        void fromCache(T t);
    }

    /**
     * 只要 data 的原始 JSON:成功时调用 onlyJson,不再解析,也不调用 onFinish
     */
    interface JsonCallback<T> extends Callback<T> {
        void onlyJson(String json);
    }
}
