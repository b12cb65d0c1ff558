/*
 * Keeps one shared SQLite handle for the current user; opening does nothing when no user is set or
 * a handle is already open, and closing clears it so a later open reopens.
 */
package com.lorvivan.client.db;

import android.database.sqlite.SQLiteDatabase;

import com.lorvivan.client.user.CurrentUserManager;

public class DBHelper {
	
	protected static SQLiteDatabase mDbInstance;
	
	public static void openDbInstance(){
		if(CurrentUserManager.getCurrentUser() != null && mDbInstance == null)
			mDbInstance = DBManager.getUserDatabase(CurrentUserManager.getCurrentUser().getUserId());
	}
	
	public static void closeDbInstance(){
		if(mDbInstance != null){
			mDbInstance.close();
			mDbInstance = null;
		}
	}

}
