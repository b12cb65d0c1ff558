/*
 * Parses the server's JSON envelope into a success flag, an error message and an optional data
 * object, which callers such as Tools.processNetworkResponse read.
 */
package com.lorvivan.client.common.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器应答信封：{"success": ..., "errorMessage": "...", "data": {...}}
 */
public class ResponseEntity {

	private boolean success;
	private String errorMessage;
	private JSONObject data;

	/**
	 * 不是应答信封时抛出JSONException
	 */
	public static ResponseEntity parse(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		ResponseEntity entity = new ResponseEntity();
		// getBoolean throws when success is missing or not a boolean, and that is what rejects
		// text that is not an envelope.
		entity.success = json.getBoolean("success");
		// optString gives an empty string instead of null when the key is missing.
		entity.errorMessage = json.optString("errorMessage");
		entity.data = json.optJSONObject("data");
		return entity;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * 没有data时返回空对象
	 */
	public JSONObject getDataObject() {
		// A fresh empty object lets callers read fields without checking for null.
		return data == null ? new JSONObject() : data;
	}
}
