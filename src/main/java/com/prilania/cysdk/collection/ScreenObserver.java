/*
 * Turns the system screen-on and screen-off broadcasts into calls on one ScreenStateListener:
 * requestScreenStateUpdate stores the listener and registers the shared receiver, and
 * stopScreenStateUpdate unregisters it and drops the listener.
 */
package com.prilania.cysdk.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 亮屏 / 锁屏监听
 */
public class ScreenObserver {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context mCtx;
    private ScreenStateListener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while no listener is set is ignored.
            if (listener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    };

    public ScreenObserver(Context ctx) {
        mCtx = ctx;
    }

    public void requestScreenStateUpdate(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mCtx.registerReceiver(receiver, filter);
    }

    public void stopScreenStateUpdate() {
        // Call only after requestScreenStateUpdate, because Android throws
        // IllegalArgumentException when asked to unregister a receiver that is not registered.
        mCtx.unregisterReceiver(receiver);
        listener = null;
    }
}
