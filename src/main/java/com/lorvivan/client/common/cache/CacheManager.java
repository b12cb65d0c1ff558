/*
 * Hands out three caches: one shared global cache, one cache for the logged-in user that is
 * rebuilt when that user changes, and a public-data cache under cache/public, the folder
 * ApplicationInitializer creates.
 */
package com.lorvivan.client.common.cache;

import com.lorvivan.client.application.GlobalVars;
import com.lorvivan.client.user.CurrentUserManager;

import java.io.File;

/**
 * 缓存入口：全局缓存、当前用户缓存、公共数据缓存
 */
public class CacheManager {

	private static GlobalCache sGlobalCache = new GlobalCache();

	private static UserCache sUserCache;

	// 公共数据（如首页广告），不区分用户：<filesDir>/cache/public
	private static BaseCache sPublicDataCache = new BaseCache() {
		@Override
		protected String getCacheDir() {
			return GlobalVars.getAppFilesDir() + File.separator + "cache" + File.separator + "public";
		}

		@Override
		protected String getTAG() {
			return "PublicDataCache";
		}
	};

	public static GlobalCache getGlobalCache() {
		return sGlobalCache;
	}

	/**
	 * 当前用户的缓存，用户变化时重新创建；没有登录用户时抛出NullPointerException
	 */
	public static synchronized UserCache getUserCache() {
		String userId = CurrentUserManager.getCurrentUser().getUserId();
		// Compared by user ID: after user A logs out and B logs in, the first call sees a
		// different ID and builds a new instance, and later calls for B get that same object.
		if (sUserCache == null || !userId.equals(sUserCache.getUserId())) {
			sUserCache = new UserCache();
		}
		return sUserCache;
	}

	public static BaseCache getPublicDataCache() {
		return sPublicDataCache;
	}
}
