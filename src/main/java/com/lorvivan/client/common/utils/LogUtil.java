/*
 * Forwards log calls to android.util.Log at debug, info and error levels.
 */
package com.lorvivan.client.common.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, Throwable e) {
		// String.valueOf turns a null message into the text null, and the stack trace is still
		// logged.
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
