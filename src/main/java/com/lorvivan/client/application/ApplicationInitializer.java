/*
 * Creates the cache and user profile directories under the app files directory at startup, then
 * the database directory; GlobalVars.init must run first.
 */
package com.lorvivan.client.application;

import com.lorvivan.client.common.files.ResourceFileManager;

import java.io.File;

/**
 * 应用启动时的初始化：创建应用目录
 */
public class ApplicationInitializer {

	public static void doInitialize() {
		String root = GlobalVars.getAppFilesDir() + File.separator;
		// 全局缓存、公共数据缓存、用户资料目录
		for (String dir : new String[] { "cache/global", "cache/public", "userprofile" }) {
			// mkdirs also creates any missing parent such as cache, leaves existing directories
			// alone, and its failure result is ignored.
			new File(root + dir).mkdirs();
		}
		// Called only to create the database folder; the returned path is not used.
		ResourceFileManager.getPublicDatabaseDir();
	}
}
