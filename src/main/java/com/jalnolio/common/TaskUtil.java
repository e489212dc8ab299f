/*
 * Runs HTTP POST requests described by a Protocol on one shared priority thread pool and reports
 * the JSON reply or a network failure to Listener callbacks. The newTask overloads fill in an
 * empty category, UI_NORM priority and a zero timeout, wrap the protocol and listener in a Task
 * and queue it. When the pool runs the Task, it posts the request and passes the outcome to each
 * listener. Queued tasks can be dropped by category or by id, and a Task's cancel suppresses its
 * success callbacks.
 */
package com.jalnolio.common;

import android.os.Handler;

import com.talmevan.HttpUtil;
import com.talmevan.threadpool.SThreadPool;
import com.talmevan.threadpool.TaskPriority;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONObject;

public enum TaskUtil {
    INSTANCE;

    /**
     * Shared by every task queued here; the category given to put is what cancelByCategory later
     * matches.
     */
    static SThreadPool threadPool = SThreadPool.newThreadPool(10, 5, 2, true);


    private static class Task extends AbstractPriorityTask<Listener> {
        protected Handler handler;
        /**
         * Volatile so that run, on the thread executing the task, sees a cancel made from another
         * thread.
         */
        protected volatile boolean hasCanceled = false;
        Listener listener;
        Protocol protocol;
        int timeout;
        HttpUtil.Brake brake = new HttpUtil.Brake();

        private Task(Protocol protocol, Listener listener) {
            super("", listener);
            this.protocol = protocol;
            this.listener = listener;
            this.token = String.valueOf(hashCode());

        }

        private Task(Protocol protocol, Listener listener, int timeout) {
            super("", listener);
            this.protocol = protocol;
            this.listener = listener;
            this.token = String.valueOf(hashCode());
            this.timeout = timeout;
        }

        @Override
        protected synchronized void cancel() {
            hasCanceled = true;
            brake.stop();
        }

        @Override
        public void run() {
            try {
                HttpUtil.HttpPostRequest request = HttpUtil.post(protocol.toURL());
                request.setParam(protocol.map);
                request.setFileParam(protocol.fileParams);
                // Values of 1 or less, including the overloads' default 0, leave the request's own
                // timeout in place.
                if (timeout > 1) request.setTimeout(timeout);
                JSONObject json = request.open().getJSONObject();
                // Checked only after the blocking open returns, so a cancelled task still makes
                // the request but delivers nothing to onFinish.
                if (hasCanceled) return;
                ArrayList<Listener> callbacks = getListeners();
                // An exception thrown by an onFinish callback lands in the generic catch below and
                // is then reported as onNetworkError(false).
                for (Listener callback : callbacks) {
                    callback.onFinish(json);
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // Timeouts report true; error callbacks are sent whether or not the task was
                // cancelled.
                ArrayList<Listener> callbacks = getListeners();
                for (Listener callback : callbacks) {
                    callback.onNetworkError(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ArrayList<Listener> callbacks = getListeners();
                for (Listener callback : callbacks) {
                    callback.onNetworkError(false);
                }

            }

        }
    }

    public static long newTask(Protocol protocol, Listener response) {
        return newTask("", protocol, response, TaskPriority.UI_NORM, 0);
    }

    public static long newTask(Protocol protocol, int timeout, Listener response) {
        return newTask("", protocol, response, TaskPriority.UI_NORM, timeout);
    }

    public static long newTask(Protocol protocol, Listener response, TaskPriority prority) {
        return newTask("", protocol, response, prority, 0);
    }

    /**
     * Returns the listener's hashCode, not the task's token, so tasks sharing one listener return
     * the same value.
     */
    public static long newTask(String category, Protocol protocol, Listener response, TaskPriority prority, int timeout) {
        Task task = new Task(protocol, response, timeout);
        threadPool.put(category, task, prority);
        return response.hashCode();
    }

    public  static synchronized void cancelByCategory(String category) {
        threadPool.cancelQueueByCategory(category);
    }

    public  static synchronized void cancelByID(int id) {
        threadPool.cancelQueueByTaskID(id);

    }

    public interface Listener {
        abstract void onFinish(JSONObject data);

        abstract void onNetworkError(boolean isTimeout);
    }

}
