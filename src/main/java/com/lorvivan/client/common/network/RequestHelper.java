/*
 * Sends form-encoded POST requests to the app server and parses each reply into a ResponseEntity.
 * sendAsyncRequest runs post on a shared thread pool, then posts the outcome to the main thread
 * through a Handler and calls exactly one of the callback's two methods. post merges the caller's
 * parameters with the logged-in user's sessionId, builds the body and parses the response stream
 * whatever the status code.
 */
package com.lorvivan.client.common.network;

import android.os.Handler;
import android.os.Looper;

import com.lorvivan.client.application.PropertiesUtil;
import com.lorvivan.client.common.utils.FileUtils;
import com.lorvivan.client.common.utils.LogUtil;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：POST 表单（UTF-8），附带当前用户的 sessionId
 */
public class RequestHelper {

	private static final String TAG = "RequestHelper";

	/**
	 * A cached pool starts a new thread when none is idle, so concurrent requests do not wait for
	 * each other.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	/**
	 * 在后台线程请求 appserver.url + path，回调在主线程执行
	 */
	public static void sendAsyncRequest(final String path, final Map<String, String> params,
			final RequestCallback callback) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ResponseEntity response = null;
				Exception error = null;
				// 后台线程不能抛出异常（MApplication 会退出进程）
				try {
					response = post(PropertiesUtil.getAppServerUrl() + path, params);
				} catch (Throwable e) {
					LogUtil.error(TAG, e);
					// Throwable is caught so Errors also arrive as an Exception, wrapped when
					// needed, and onFailure always gets one.
					error = e instanceof Exception ? (Exception) e : new Exception(e);
				}
				// Final copies let the main-thread Runnable capture the outcome.
				final ResponseEntity result = response;
				final Exception ex = error;
				// A network error or a non-envelope reply reaches onFailure; a reply whose success
				// is false still goes to onSuccess.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (ex == null) {
							callback.onSuccess(result);
						} else {
							callback.onFailure(ex);
						}
					}
				});
			}
		});
	}

	/**
	 * 同步POST，调用者所在线程执行；null值的参数不发送
	 */
	public static ResponseEntity post(String url, Map<String, String> params) throws Exception {
		// LinkedHashMap keeps the caller's order in the body, and a caller key named sessionId is
		// replaced by the user's session.
		Map<String, String> all = new LinkedHashMap<>();
		if (params != null) {
			all.putAll(params);
		}
		UserInfo user = CurrentUserManager.getCurrentUser();
		if (user != null) {
			all.put("sessionId", user.getSessionId());
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet()) {
			// Null values are left out, e.g. {a=1, b=null} becomes the body a=1.
			if (e.getValue() == null) {
				continue;
			}
			// The separator goes before every kept pair except the first.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Timeouts are in milliseconds: ten seconds to connect and twenty to wait for data.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// For codes of 400 and above the error stream is read, so an envelope sent with an
			// error status is still parsed.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			return ResponseEntity.parse(FileUtils.readText(in));
		} finally {
			// Runs even when writing or parsing throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
