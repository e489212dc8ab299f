// Stand-in for Umeng's WeChat callback screen (com.umeng.weixin.callback.WXCallbackActivity):
// WeChat is not available, so there is no answer to read; the screen closes at once.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
