package com.jalnolio.common.view;

import android.content.IntentFilter;

import com.jalnolio.common.NetworkStatusChangeReceiver;

/**
 * Base of the app's fragments: the progress bar and back stack of lib's BaseFragment, plus the
 * network state hooks that BaseActivity gives activities (called while the fragment is started).
 */
public class BaseFragment extends com.jalnolio.lib.base.BaseFragment {

    private NetworkStatusChangeReceiver networkStatusChangeReceiver;

    @Override
    public void onStart() {
        super.onStart();
        networkStatusChangeReceiver = new NetworkStatusChangeReceiver(new NetworkStatusChangeReceiver.NetworkStutasUpgrade() {
            @Override
            public void onNetworkAvailable() {
                BaseFragment.this.onNetworkAvailable();
            }

            @Override
            public void onNetworkUnavailable() {
                BaseFragment.this.onNetworkUnavailable();
            }
        });
        getActivity().registerReceiver(networkStatusChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (networkStatusChangeReceiver != null) {
            getActivity().unregisterReceiver(networkStatusChangeReceiver);
            networkStatusChangeReceiver = null;
        }
    }

    public void onNetworkAvailable() {
    }

    public void onNetworkUnavailable() {
    }
}
