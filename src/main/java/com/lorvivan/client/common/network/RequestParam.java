/*
 * Collects request parameters for chained append calls; toHashMap returns the live map, and a
 * repeated key keeps its last value.
 */
package com.lorvivan.client.common.network;

import java.util.HashMap;

/**
 * 请求参数，append 可链式调用
 */
public class RequestParam {

	private HashMap<String, String> mParams = new HashMap<>();

	public RequestParam append(String key, String value) {
		mParams.put(key, value);
		return this;
	}

	public HashMap<String, String> toHashMap() {
		return mParams;
	}
}
