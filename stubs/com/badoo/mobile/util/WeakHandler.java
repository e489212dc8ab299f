// Stand-in for android-weak-handler (com.badoo.mobile.util.WeakHandler): a Handler on the looper
// of the thread that makes it (the main looper when that thread has none) that keeps the posted
// Runnables itself and hands the Handler only weak references, so a queued message holds nothing
// of its owner alive once the WeakHandler is gone.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WeakHandler {
    private final Handler handler;
    private final Set<Runnable> pending = Collections.synchronizedSet(new HashSet<Runnable>());

    public WeakHandler() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public final boolean post(Runnable r) {
        pending.add(r);
        final WeakReference<Runnable> ref = new WeakReference<>(r);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                Runnable target = ref.get();
                if (target != null) {
                    pending.remove(target);
                    target.run();
                }
            }
        });
    }
}
