/*
 * Points BaseCache at one shared directory, cache/global under the app files directory, used
 * whichever user is signed in.
 */
package com.lorvivan.client.common.cache;

import com.lorvivan.client.application.GlobalVars;

import java.io.File;

/**
 * 用于保存全局信息
 *
 */
public class GlobalCache extends BaseCache {

	@Override
	protected String getCacheDir() {
		return GlobalVars.getAppFilesDir() + File.separator + "cache" + File.separator + "global";
	}

	@Override
	protected String getTAG() {
		return "GlobalCache";
	}
}
