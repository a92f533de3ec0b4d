package com.fenvozo.util;

import java.io.InputStream;

import org.apache.http.impl.client.BasicCookieStore;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.main.Constant;

/**
 * One shared client for every request. Its cookie store keeps the session cookie set at login, so
 * the cookie goes back with every later call to the same host.
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static BasicCookieStore cookieStore = new BasicCookieStore();

	static {
		client.setCookieStore(cookieStore);
	}

	public static void get(String url, JsonHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public static void get(String url, RequestParams params, JsonHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, JsonHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	/**
	 * 上传图片：multipart，文件部分名为 file
	 */
	public static void uploadFile(InputStream inputStream, String name, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("file", inputStream, name, "image/jpeg");
		client.post(Constant.SERVER_UPLOAD, params, handler);
	}
}
