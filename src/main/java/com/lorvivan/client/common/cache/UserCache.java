/*
 * Keeps cached data per user, under userprofile/<userId> in the app files directory.
 */
package com.lorvivan.client.common.cache;

import com.lorvivan.client.application.GlobalVars;
import com.lorvivan.client.user.CurrentUserManager;

import java.io.File;

/**
 * 用于保存用户缓存信息
 * 需要和用户ID绑定，不同用户不共用一个缓存目录
 *
 */
public class UserCache extends BaseCache {
	
	private String mCurrentUserId;

	public UserCache(){
		// The user ID is fixed at construction and requires a current user, so a later user switch
		// does not move this cache.
		mCurrentUserId = CurrentUserManager.getCurrentUser().getUserId();
	}

	public String getUserId() {
		return mCurrentUserId;
	}

	@Override
	protected String getCacheDir() {
		return GlobalVars.getAppFilesDir() + File.separator + "userprofile" + File.separator + mCurrentUserId;
	}
	
	@Override
	protected String getTAG() {
		return "UserCache";
	}
}
