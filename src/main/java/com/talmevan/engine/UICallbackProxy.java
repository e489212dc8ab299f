/*
 * Serves as the handler of a reflection proxy. It decides per method whether the call runs now on
 * the caller's thread or is queued on the Handler's Looper, and it rethrows the listener's
 * exceptions on whichever thread ran the call.
 */
package com.talmevan.engine;

import android.os.Handler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 把对 listener 的调用转到 handler 所在线程。无返回值的方法投递后立即返回,
 * 有返回值的方法和 Object 的方法直接调用
 */
public class UICallbackProxy implements InvocationHandler {

    private final Object listener;
    private final Handler handler;

    public UICallbackProxy(Object listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        // equals, hashCode and toString, and any call with a result, cannot wait for another
        // thread, so they run here and rethrow the listener's own exception.
        if (method.getDeclaringClass() == Object.class || method.getReturnType() != void.class) {
            try {
                return method.invoke(listener, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        // The args array is captured as is, so its contents are read only when the message runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(listener, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    // Checked causes are wrapped because Runnable.run cannot throw them; they
                    // surface on the handler's thread, not the caller's.
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                }
            }
        });
        return null;
    }
}
