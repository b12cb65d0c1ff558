/*
 * Saves and reads back a ParkRecordEntity in the user cache under KEY_PARK_RECORD. Each call
 * fetches that cache anew through CacheManager.getUserCache instead of holding on to it.
 */
package com.lorvivan.client.user;

import android.content.Context;

import com.lorvivan.client.application.GlobalVars;
import com.lorvivan.client.common.cache.CacheManager;
import com.lorvivan.client.common.cache.UserCache;
import com.lorvivan.client.entites.park.ParkRecordEntity;

public class UserProfileManager {
	
	/*= static fields =*/
	
	private static Context sContext = GlobalVars.getContext();
	
	private static String KEY_PARK_RECORD = "park_record";
	
	
	/*= business methods =*/

	public static ParkRecordEntity getParkRecord() {
		// The stored value is cast, so any non-ParkRecordEntity object under this key throws
		// ClassCastException here.
		return (ParkRecordEntity) getCache().getCache(KEY_PARK_RECORD);
	}
	
	public static void saveParkRecord(ParkRecordEntity parkRecord) {
		getCache().putCache(KEY_PARK_RECORD, parkRecord);
	}
	
	
	/*= private methods =*/
	
	private static UserCache getCache() {
		return  CacheManager.getUserCache();
	}
	
}
