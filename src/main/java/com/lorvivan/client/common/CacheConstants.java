package com.lorvivan.client.common;

/**
 * 使用缓存的对象
 *
 */
public class CacheConstants {
	// 顶部滚动广告组
	public static final String HOME_BANNER_ITEMS = "HOME_BANNER_ITEMS";
	
	// 产品类广告组
	public static final String PRODUCTS_BANNER_ITEMS = "PRODUCTS_BANNER_ITEMS";
}
