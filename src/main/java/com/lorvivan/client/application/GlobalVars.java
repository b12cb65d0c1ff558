/*
 * Keeps the application Context as static state and derives the files path, screen width and
 * parsed raw config from it. Every getter dereferences sContext, so init must be called before any
 * of them.
 */
package com.lorvivan.client.application;

import android.content.Context;

import com.lorvivan.client.R;
import com.lorvivan.client.common.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 全局变量：应用上下文和配置（res/raw/config.properties）
 */
public class GlobalVars {
	
	// 每次 init 都替换，路径和资源总是跟随最新的 Application
	private static Context sContext;
	
	/**
	 * Loaded lazily by getAppConfiguration and kept for the rest of the process.
	 */
	private static Properties sConfig;

	public static void init(Context context) {
		sContext = context;
	}
	
	public static Context getContext() {
		return sContext;
	}
	
	public static String getAppFilesDir() {
		return sContext.getFilesDir().getAbsolutePath();
	}
	
	public static int getScreenWidth() {
		return sContext.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * 应用配置，首次调用时读取一次
	 */
	public static synchronized Properties getAppConfiguration() {
		// synchronized plus the null check means concurrent first callers load the resource once;
		// if loading fails, the empty or partly filled Properties is still kept, so later calls do
		// not retry.
		if (sConfig == null) {
			sConfig = new Properties();
			try (InputStream in = sContext.getResources().openRawResource(R.raw.config)) {
				sConfig.load(in);
			} catch (IOException e) {
				LogUtil.error("GlobalVars", e);
			}
		}
		return sConfig;
	}
}
