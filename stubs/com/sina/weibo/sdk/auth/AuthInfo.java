// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo): app key, redirect URL and scope
// of a sign-in (unused, as there is no Weibo service here).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
