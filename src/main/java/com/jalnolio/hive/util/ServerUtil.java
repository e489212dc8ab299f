/*
 * Rewrites a URL's leading host between the configured web server and a fixed test host, depending
 * on Config.test_server; URLs starting with neither prefix come back unchanged.
 */
package com.jalnolio.hive.util;

import com.jalnolio.common.Config;

public class ServerUtil {
	/** 按是否为测试服替换地址 **/
	public static String isTestServer(String url) {
		if (Config.test_server) {
			if (url.startsWith(Config.WEB_SERVER_IP)) {
				url = url.replace(Config.WEB_SERVER_IP, "http://test-api.example/");
			}
		} else {
			if (url.startsWith("http://test-api.example/")) {
				url = url.replace("http://test-api.example/", Config.WEB_SERVER_IP);
			}
		}
		return url;
	}
}
