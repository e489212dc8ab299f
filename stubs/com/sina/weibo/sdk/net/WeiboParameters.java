// Stand-in for the Weibo SDK (com.sina.weibo.sdk.net.WeiboParameters): parameters of an API request.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, Object> {
    public WeiboParameters(String appKey) {
    }

    public void put(String key, String value) {
        super.put(key, value);
    }
}
