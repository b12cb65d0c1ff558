// Stand-in for Umeng's UMServiceFactory (com.umeng.socialize.controller).
package com.umeng.socialize.controller;

public class UMServiceFactory {
	/** 每次调用得到一个新的分享服务（内容和监听器各自独立，配置全局共用） */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
