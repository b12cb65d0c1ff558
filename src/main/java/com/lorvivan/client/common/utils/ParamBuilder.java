/*
 * Factory shortcuts that return a new RequestParam, optionally holding one key and value already,
 * ready for more append calls.
 */
package com.lorvivan.client.common.utils;

import com.lorvivan.client.common.network.RequestParam;

/**
 * 创建请求参数
 */
public class ParamBuilder {

	public static RequestParam buildParam() {
		return new RequestParam();
	}

	public static RequestParam buildParam(String key, String value) {
		return new RequestParam().append(key, value);
	}
}
