/*
 * Moves request outcomes onto the thread of a given Handler: each method posts a Runnable that
 * calls onError or onFinish on a single-item or list listener, and skips the call when the
 * listener is null. textListener builds a TaskUtil.Listener that picks the success or error path
 * from a reply's result flag and then goes through these helpers, so its callbacks also arrive via
 * the handler. Every method posts to the handler directly, so it must not be null.
 */
package com.jalnolio.c.util;

import android.os.Handler;

import com.jalnolio.c.manager.SimpleListListener;
import com.jalnolio.c.manager.SimpleListener;
import com.jalnolio.common.TaskUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理返回结果
 */
public class ResultHandlerUtil {
    /**
     * Sends the reply's "message" field as the error text. A null reply or listener posts a task
     * that calls nothing, and a reply without a "message" field makes getString throw, which falls
     * back to the generic request-failed text.
     */
    public static <T> void handleError(final SimpleListener<T> listener,
                                       final JSONObject jsonObject, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null && jsonObject != null) {
                        listener.onError(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError("请求数据失败");
                    }
                }
            }
        });
    }

    /**
     * Ignores the reply and reports the fixed text saying another device has logged in to this
     * account.
     */
    public static <T> void handleAccountHasLoginError(
            final SimpleListener<T> listener, final JSONObject jsonObject,
            Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError("已有其他设备登录此帐号");
                }
            }
        });
    }

    /**
     * Works like the single-item error handler but takes a list listener.
     */
    public static <T> void handleError(final SimpleListListener<T> listener,
                                       final JSONObject result, Handler mHandler) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null && result != null) {
                        listener.onError(result.getString("message"));
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError("请求数据失败");
                    }
                }
            }
        });
    }

    /**
     * Used when no reply arrived at all, and reports the fixed check-network text.
     */
    public static <T> void handleError(final SimpleListener<T> listener,
                                       Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError("请检查网络连接");
                }
            }
        });
    }

    public static <T> void handleError(final SimpleListListener<T> listener,
                                       Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError("请检查网络连接");
                }
            }
        });
    }

    /**
     * Delivers the value, null included, to onFinish on the handler's thread.
     */
    public static <T> void handleSuccess(final SimpleListener<T> listener,
                                         final T t, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish(t);
                }
            }
        });
    }

    public static <T> void handleSuccess(final SimpleListListener<T> listener,
                                         final ArrayList<T> list, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish(list);
                }
            }
        });
    }

    /**
     * A request listener that hands the reply's data as text (or, with a key, that field of the
     * data object) to the listener, and the reply's message or a network hint otherwise.
     */
    public static TaskUtil.Listener textListener(final SimpleListener<String> listener, final String key,
                                                 final Handler handler) {
        return new TaskUtil.Listener() {
            @Override
            public void onFinish(JSONObject json) {
                // optInt yields 0 for a missing or non-numeric "result", so only a present
                // non-zero flag counts as success. For example, result 1 succeeds, while result 0
                // or no result takes the error path.
                if (json != null && json.optInt("result") != 0) {
                    JSONObject data = json.optJSONObject("data");
                    // With no key, or when "data" is not a JSON object, the whole "data" value is
                    // sent as text: an object's JSON, or "" when the field is absent. Otherwise
                    // optString reads the keyed field and gives "" if that field is missing.
                    handleSuccess(listener, key == null || data == null ? json.optString("data") : data.optString(key), handler);
                } else {
                    handleError(listener, json, handler);
                }
            }

            @Override
            public void onNetworkError(boolean isTimeout) {
                // Timeouts and other network failures are reported the same way.
                handleError(listener, handler);
            }
        };
    }

}
