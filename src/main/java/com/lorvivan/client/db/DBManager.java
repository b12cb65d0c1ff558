/*
 * Maps a user id to its own database file in the public database directory, copies the bundled
 * template there when that file is missing, then opens it read-write.
 */
package com.lorvivan.client.db;

import android.database.sqlite.SQLiteDatabase;

import com.lorvivan.client.common.files.ResourceFileManager;
import com.lorvivan.client.common.utils.FileUtils;

import java.io.File;

public class DBManager {
	public static SQLiteDatabase getUserDatabase(String userId){
		String path = ResourceFileManager.getPublicDatabaseDir();
		File db = new File(path + File.separator + userId + ".db");
		// Seed the per-user database from the bundled template on first use
		if(!db.exists())
			FileUtils.copyFileFromAssets("database/user_profile.db", db.getAbsolutePath());
		return SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
	}
}
