/*
 * Resolves the database directory under the app files directory, creating it on demand, and
 * returns its absolute path.
 */
package com.lorvivan.client.common.files;

import com.lorvivan.client.application.GlobalVars;

import java.io.File;

/**
 * 应用文件目录
 */
public class ResourceFileManager {

	/**
	 * 用户数据库目录 <filesDir>/database，不存在时创建
	 */
	public static String getPublicDatabaseDir() {
		File dir = new File(GlobalVars.getAppFilesDir(), "database");
		// mkdirs does nothing when the directory already exists, so repeated calls cause no harm.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
