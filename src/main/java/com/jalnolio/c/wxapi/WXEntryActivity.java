/*
 * Empty subclass; all behaviour comes from the library's callback activity.
 */
package com.jalnolio.c.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
