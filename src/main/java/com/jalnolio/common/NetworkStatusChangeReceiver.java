/*
 * Turns each broadcast it receives into one of two listener calls: available when an active
 * network exists and reports connected, unavailable otherwise. The listener is fixed at
 * construction and must not be null, since onReceive calls it without a check.
 */
package com.jalnolio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener whether the network is up each time connectivity changes.
 */
public class NetworkStatusChangeReceiver extends BroadcastReceiver {

    private final NetworkStutasUpgrade listener;

    public NetworkStatusChangeReceiver(NetworkStutasUpgrade listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onNetworkAvailable();
        } else {
            listener.onNetworkUnavailable();
        }
    }

    public interface NetworkStutasUpgrade {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }
}
