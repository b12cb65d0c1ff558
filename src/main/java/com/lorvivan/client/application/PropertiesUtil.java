/*
 * Reads the server URL from the GlobalVars configuration, returning an empty string when the key
 * is absent.
 */
package com.lorvivan.client.application;

import java.util.Properties;

/**
 * 工具类
 * 提供根据key返回配置内容，假如key不存在，返回空字符串
 * 如需扩展再提供
 *
 */
public class PropertiesUtil {
	
	private static Properties sProps = GlobalVars.getAppConfiguration();
	
	/**
	 * 获取服务器地址
	 * @return
	 */
	public static String getAppServerUrl(){
		return sProps.getProperty("appserver.url", "");
	}
}
