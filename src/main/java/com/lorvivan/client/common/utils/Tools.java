/*
 * Small helpers: JSON readers built on org.json's opt methods, view and screen helpers, a toast
 * through the global Context, and the shared check of a ResponseEntity's success flag.
 */
package com.lorvivan.client.common.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.client.application.GlobalVars;
import com.lorvivan.client.common.network.ResponseEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用工具
 */
public class Tools {

	public static String getJsonString(JSONObject json, String key) {
		// The opt methods give defaults (an empty string, 0, false) instead of throwing when the
		// key is missing.
		return json.optString(key);
	}

	public static int getJsonInt(JSONObject json, String key) {
		return json.optInt(key);
	}

	public static boolean getJsonBoolean(JSONObject json, String key) {
		return json.optBoolean(key);
	}

	// 不存在时返回空数组
	public static JSONArray getJsonArray(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	public static JSONObject getJsonObject(JSONArray array, int index) {
		// Returns null when the index is out of range or the element is not an object.
		return array.optJSONObject(index);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 去掉首尾空白的文本
	public static String getTextValue(TextView view) {
		return view.getText().toString().trim();
	}

	public static void showToast(String msg) {
		// The application Context means no Activity is needed, but Toast still has to be called
		// from a thread with a Looper, usually the main thread.
		Toast.makeText(GlobalVars.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 成功返回true；失败时提示服务器的错误信息并返回false
	 */
	public static boolean processNetworkResponse(ResponseEntity response) {
		if (response.isSuccess()) {
			return true;
		}
		String msg = response.getErrorMessage();
		// A missing server message is an empty string from ResponseEntity, so the isEmpty check is
		// what picks the fixed fallback text.
		showToast(msg == null || msg.isEmpty() ? "请求失败" : msg);
		return false;
	}
}
