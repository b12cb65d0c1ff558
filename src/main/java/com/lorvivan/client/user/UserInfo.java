package com.lorvivan.client.user;

import android.os.Build;

import com.lorvivan.client.application.MApplication;

import java.io.Serializable;

/**
 * 登录用户，保存在全局缓存中
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String sessionId;
	private String avatorId;
	private String personName;
	private int userLevel;
	private String userLevelName;
	// 登录手机号
	private String userName;

	/**
	 * 设备IMEI，取不到时（无权限等）返回空字符串
	 */
	@SuppressWarnings("deprecation")
	public static String getImei() {
		try {
			String imei = MApplication.getTelephonyManager().getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getAvatorId() { return avatorId; }
	public void setAvatorId(String avatorId) { this.avatorId = avatorId; }
	public String getPersonName() { return personName; }
	public void setPersonName(String personName) { this.personName = personName; }
	public int getUserLevel() { return userLevel; }
	public void setUserLevel(int userLevel) { this.userLevel = userLevel; }
	public String getUserLevelName() { return userLevelName; }
	public void setUserLevelName(String userLevelName) { this.userLevelName = userLevelName; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
}
