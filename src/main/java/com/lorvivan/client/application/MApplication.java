/*
 * Runs once at app start to set up process-wide services: a crash handler, cached telephony and
 * activity managers, global configuration, the image loader, app initialization, the database and
 * push messaging. The static getters return null until onCreate has run. ImageLoadUtil is set up
 * before ApplicationInitializer so that code can already load images. Push is resumed only when a
 * current user exists.
 */
package com.lorvivan.client.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorvivan.client.common.utils.ImageLoadUtil;
import com.lorvivan.client.common.utils.LogUtil;
import com.lorvivan.client.db.DBHelper;
import com.lorvivan.client.user.CurrentUserManager;

import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;

public class MApplication extends Application {
	private static TelephonyManager sTelephonyManager;
	private static ActivityManager sActivityManager;
	private String mNewsInfo;

	@Override
	public void onCreate() {
		super.onCreate();

		// Catches exceptions from every thread that has no handler of its own; after logging the
		// full stack trace, System.exit(0) ends the process instead of passing the exception on.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				LogUtil.error("UncaughtException", ExceptionUtils.getFullStackTrace(ex));
				System.exit(0);
			}
		});
		
		// 取得电话管理器和Activity管理器
		sTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		sActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		
		// 初始化全局变量和配置
		GlobalVars.init(getApplicationContext());

		// 尽早初始化图片加载器，这样下面的代码就可以直接调用图片加载工具类（ImageLoadUtil）加载图片了
		ImageLoadUtil.initialize(this);

		// 初始化应用程序
		ApplicationInitializer.doInitialize();
		
		DBHelper.openDbInstance();
		// Starts as an empty string, so getNewsInfo returns null only if a caller later sets
		// null.
		setNewsInfo("");
        //初始化推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        //只要有当前用户，就允许推送消息
        if(CurrentUserManager.getCurrentUser()!=null){
        	JPushInterface.resumePush(this);
        }else{
        	// With no current user, push is stopped inside the alias callback, whatever result
        	// code that callback reports.
        	JPushInterface.setAlias(this, null, new TagAliasCallback() {
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					JPushInterface.stopPush(getApplicationContext());
				}
			});
        }
	}

	/**
	 * 取得电话管理器对象
	 * @return
	 */
	public static TelephonyManager getTelephonyManager() {
		return sTelephonyManager;
	}
	
	/**
	 * 取得Activity管理器对象
	 * @return
	 */
	public static ActivityManager getActivityManager() {
		return sActivityManager;
	}


    /**
     * News info lives on the Application instance rather than in a static field, so callers need
     * that instance to read it.
     */
    public String getNewsInfo() {
        return mNewsInfo;
    }

    public void setNewsInfo(String newsInfo) {
        mNewsInfo = newsInfo;
    }
}
