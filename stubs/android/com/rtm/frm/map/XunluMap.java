// Stand-in for the RTM SDK's XunluMap (com.rtm.frm.map): the map SDK's entry point. The stand-in checks
// no keys, so the API key is empty.
package com.rtm.frm.map;

import android.content.Context;

public class XunluMap {
	private static final XunluMap sInstance = new XunluMap();

	public static XunluMap getInstance() {
		return sInstance;
	}

	public void init(Context context) {
	}

	public String getApiKey() {
		return "";
	}
}
