/*
 * Builds download and thumbnail URLs by adding a resourceId to the configured server base URL.
 */
package com.lorvivan.client.common.network;

import com.lorvivan.client.application.PropertiesUtil;

/**
 * 服务器资源地址
 */
public class UrlConstants {

	private static final String RESOURCE_ACTION = "/WTCManager/rest/resource/resourceAction.do?method=";

	// 资源原图
	public static String getResourceUrl(String resourceId) {
		// The id is appended as is, e.g. id 42 gives the base URL plus the action path and
		// download&resourceId=42.
		return PropertiesUtil.getAppServerUrl() + RESOURCE_ACTION + "download&resourceId=" + resourceId;
	}

	// 图片缩略图
	public static String getImageThumbUrl(String resourceId) {
		return PropertiesUtil.getAppServerUrl() + RESOURCE_ACTION + "thumb&resourceId=" + resourceId;
	}
}
