/*
 * Builds every IAPI call at run time through a dynamic proxy. A method's @ACTION, @PARAM and @FILE
 * annotations become a Protocol, and the method returns a Task without sending anything. Task.go
 * first delivers any cached copy, then sends the request through TaskUtil. handle then picks the
 * callback path from the callback's type: error, raw JSON, prepare, or parsed result. Every
 * callback runs on the main thread through the shared handler.
 */
package com.jalnolio.c.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnolio.c.IAPI;
import com.jalnolio.common.Protocol;
import com.jalnolio.common.TaskUtil;
import com.talmevan.engine.CacheManager;
import com.talmevan.engine.Callback;
import com.talmevan.engine.ITask;
import com.talmevan.engine.api.ACTION;
import com.talmevan.engine.api.FILE;
import com.talmevan.engine.api.PARAM;

import org.json.JSONObject;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.TreeMap;

/**
 * IAPI 的实现:按方法上的 @ACTION 和参数上的 @PARAM/@FILE 组装 Protocol,经 TaskUtil 的线程池发出,
 * 把返回的 data 按方法的 ITask 类型解析后在主线程回调
 */
public class API implements InvocationHandler {

    private static IAPI instance;

    /**
     * Bound to the main looper, so every callback below reaches the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    /**
     * Synchronized so concurrent first calls still create only one proxy.
     */
    public static synchronized IAPI me() {
        if (instance == null) {
            instance = (IAPI) Proxy.newProxyInstance(IAPI.class.getClassLoader(), new Class<?>[]{IAPI.class}, new API());
        }
        return instance;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Methods such as toString and hashCode are run on the handler itself, not turned into
        // requests.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        // Each IAPI method must carry @ACTION; without it this line throws.
        String action = method.getAnnotation(ACTION.class).value();
        Protocol protocol = Protocol.create(action);
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof PARAM) {
                    PARAM param = (PARAM) a;
                    // Null handling: a null argument is left out when its @PARAM is optional, and
                    // is otherwise sent as an empty string.
                    if (args[i] != null) {
                        protocol.add(param.value(), String.valueOf(args[i]));
                    } else if (!param.optional()) {
                        protocol.add(param.value(), "");
                    }
                } else if (a instanceof FILE && args[i] != null) {
                    protocol.addFile(((FILE) a).value(), (File) args[i]);
                }
            }
        }
        // The return type must be generic, such as ITask<Foo>; its first type argument (Foo) is
        // the type the response is parsed into.
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return new Task<Object>(protocol, action, type);
    }

    private static class Task<T> implements ITask<T> {
        final Protocol protocol;
        final Type type;
        /** 缓存键:协议名加调用参数(不含公共参数) */
        final String key;

        Task(Protocol protocol, String action, Type type) {
            this.protocol = protocol;
            this.type = type;
            // The TreeMap sorts the parameters, so the same call gives the same key whatever order
            // they were added in. For example, action "a" with ucode=x and p=1 gives "a{p=1,
            // ucode=x}".
            this.key = action + new TreeMap<>(protocol.map);
        }

        @Override
        public void go(final Callback<T> callback) {
            // Only cache-aware callbacks read the cache. A cached copy goes to fromCache first,
            // and the network result follows on its own.
            if (callback instanceof Callback.CacheCallback) {
                String cached = CacheManager.getInstance().get(key);
                if (cached != null) {
                    try {
                        final T t = parse(cached);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((Callback.CacheCallback<T>) callback).fromCache(t);
                            }
                        });
                    } catch (RuntimeException e) {
                        // A cached copy that no longer parses is skipped, and the request still
                        // goes out.
                        e.printStackTrace();
                    }
                }
            }
            TaskUtil.newTask(protocol, new TaskUtil.Listener() {
                @Override
                public void onFinish(JSONObject json) {
                    try {
                        handle(json, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while handling the reply, such as a Gson parse error, reaches
                        // the caller as onNetworkError(false).
                        post(callback, false);
                    }
                }

                @Override
                public void onNetworkError(boolean isTimeout) {
                    post(callback, isTimeout);
                }
            });
        }

        private void handle(JSONObject json, final Callback<T> callback) throws Exception {
            // A "result" of 0, or a missing "result", counts as failure; return_code and message
            // go to onError.
            if (json.optInt("result") == 0) {
                final int code = json.optInt("return_code");
                final String message = json.optString("message");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onError(code, message);
                    }
                });
                return;
            }
            final String data = dataJson(json.opt("data"));
            // JSON callbacks get the raw data string; it is neither parsed nor cached.
            if (callback instanceof Callback.JsonCallback) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((Callback.JsonCallback<T>) callback).onlyJson(data);
                    }
                });
                return;
            }
            final T t = parse(data);
            if (callback instanceof Callback.CacheCallback) {
                // The cache stores the raw data before prepare runs, so a later fromCache gets the
                // same payload.
                CacheManager.getInstance().put(key, data);
            }
            // prepare runs on the thread that delivers TaskUtil's result, not on the main thread.
            // Returning false stops onFinish from being posted.
            if (callback instanceof Callback.PrepareCallback && !((Callback.PrepareCallback<T>) callback).prepare(data, t)) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onFinish(t);
                }
            });
        }

        private static String dataJson(Object data) {
            // A missing or JSON-null "data" becomes "", which parse turns into null, or into ""
            // for String results.
            if (data == null || data == JSONObject.NULL) {
                return "";
            }
            return data.toString();
        }

        /**
         * 字符串类型原样返回;空数据为 null
         */
        @SuppressWarnings("unchecked")
        private T parse(String data) {
            if (type == String.class) {
                return (T) data;
            }
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            return gson.fromJson(data, type);
        }

        private static void post(final Callback<?> callback, final boolean isTimeout) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onNetworkError(isTimeout);
                }
            });
        }
    }
}
