/*
 * Delegates the network check to HttpUtil with App.getContext().
 */
package com.jalnolio.lib.net;

import com.jalnolio.hive.util.App;
import com.talmevan.HttpUtil;

public class NetworkStateUtils {

    public static boolean isNetworkAvailable() {
        return HttpUtil.isNetworkConnected(App.getContext());
    }
}
