// Stand-in for Umeng's hybrid analytics bridge (UMHybrid, shipped by Umeng for apps to copy into
// their own package). The service is not available: the "umanalytics" calls a page makes are only
// written to the debug log.
package com.jalnolio.c.view.activity;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class UMHybrid {

    private static UMHybrid instance;

    public static synchronized UMHybrid getInstance(Context context) {
        if (instance == null) {
            instance = new UMHybrid();
        }
        return instance;
    }

    public void execute(String url, WebView webView) {
        if (url != null && url.startsWith("umanalytics")) {
            Log.d("UMHybrid", url);
        }
    }
}
