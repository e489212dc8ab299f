/*
 * Runs HTTP GET and form-encoded POST requests on a new background thread per call and reports the
 * outcome to an HttpCallback. request sets up an HttpURLConnection with fixed timeouts, headers
 * and an Authorization value read from ForemanAgent for the given context, writes the body for
 * POST, and reads the whole response on HTTP 200. A 200 body goes to onSuccess, any other status
 * to onFailure with that status code, and an IOException to onFailure with code 9001; with a null
 * callback the result is dropped.
 */
package com.lorreno.demo.utils.http;

import android.content.Context;
import android.util.Log;

import com.lorreno.demo.entity.ErrorBean;
import com.lorreno.demo.main.ForemanAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 请求不在主线程，因此所有的返回均切换值主线程来处理。
 */

public class HttpUtil {
	private static final String TAG = HttpUtil.class.getSimpleName();
	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	public static final int API_STATUS_SUCCESS = 1;
	public static final int API_STATUS_FAILURE = 0;
	private static final int POST = 2;
	private static final int GET = 1;
	private static final String MAUTH = "Authorization";
	public static String UUID = "UNIQUE-ID";

	public static void sendPost(final Context context, final String url, final String params, final HttpCallback
			httpCallback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call starts its own unpooled thread, and the callback is invoked on that
				// thread, not on the caller's.
				request(url, httpCallback, POST, params, context);
			}
		}).start();
	}

	public static void sendGet(final Context context, final String url, final HttpCallback httpCallback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				request(url, httpCallback, GET, "", context);
			}
		}).start();
	}

	private static void request(String url, HttpCallback httpCallback, int type, String params, Context context) {
		Log.d(TAG, "url-->" + url);
		Log.d(TAG, "params-->" + params);
		String httpTypeStr;
		if (type == GET) {
			httpTypeStr = "GET";
		} else {
			httpTypeStr = "POST";
		}
		Log.d(TAG, "type-->" + httpTypeStr);
		HttpURLConnection conn = null;
		try {
			URL _url = new URL(url);
			conn = (HttpURLConnection) _url.openConnection();
			conn.setUseCaches(false);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) " +
					"Gecko/20100101 Firefox/27.0");
			initHeader(conn, context);
			if (type == POST) {
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
				PrintWriter pw = new PrintWriter(conn.getOutputStream());
				pw.write(params);
				pw.flush();
				pw.close();

			} else if (type == GET) {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder result = new StringBuilder();
				String line;
				// readLine drops line terminators, so a body spread over several lines is joined
				// into one string with no separators.
				while ((line = br.readLine()) != null) {
					result.append(line);
				}
				br.close();
				String json = result.toString();
				Log.d(TAG, "response-->" + json);
				if (httpCallback != null) {
					httpCallback.onSuccess(json);
				}
			} else {
				if (httpCallback != null) {
					httpCallback.onFailure(new ErrorBean(code));
				}
			}
		} catch (IOException e) {
			String msg = "网络异常：" + e.getMessage();
			Log.e(TAG, msg);
			Log.e(TAG, httpTypeStr + ": URL-->" + url);
			e.printStackTrace();
			if (httpCallback != null) {
				// The code-9001 ErrorBean carries the text from getUserToastMsg rather than the
				// raw exception message, which is only logged.
				httpCallback.onFailure(new ErrorBean(9001, getUserToastMsg(e.getMessage())));
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Maps an IOException message to user text: null gives the generic network text, a message
	 * starting with "failed to connect to" or "Unable to resolve host" gives the connection-failed
	 * text, and anything else gives an empty string, which HttpCallbackImpl.onFailure replaces
	 * with its default.
	 */
	private static String getUserToastMsg(String msg) {
		if (msg == null) {
			return "网络异常";
		} else {
			String failed_to_connect = "failed to connect to";
			String Unable_to_resolve_host = "Unable to resolve host";
			if (msg.startsWith(failed_to_connect) || msg.startsWith(Unable_to_resolve_host))
				return "网络连接失败，请稍后再试";
		}
		return "";
	}

	private static void initHeader(HttpURLConnection conn, Context context) {
		String mauth = ForemanAgent.getMAUTH(context);
		conn.setRequestProperty(MAUTH, mauth);
	}
	/**
	 * Encodes each argument as UTF-8 form text and joins them with "&"; for example ("a b", "c")
	 * gives "a+b&c", and null or no arguments give an empty string.
	 */
	public static String prepareParams(String... params) {
		if (params == null || params.length == 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			String param = params[i];
			builder.append(encodeParam2Utf8(param));
			if (i != params.length - 1) {
				builder.append("&");
			}
		}
		return builder.toString();
	}

	private static String encodeParam2Utf8(String param) {
		String result = "";
		try {
			// If the charset is unsupported the exception is logged and this parameter becomes an
			// empty string.
			result = URLEncoder.encode(param, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "参数格式化utf-8 异常:" + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
}
