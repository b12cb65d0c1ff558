/*
 * Serializable banner record, so lists of it can be written through BaseCache. Its fields are set
 * once in the constructor, and only picId, type and refId have getters.
 */
package com.lorvivan.client.entites.home;

import java.io.Serializable;

/**
 * 首页滚动广告，保存在公共数据缓存中
 */
public class BannerItem implements Serializable {

	/**
	 * A fixed version ID keeps cached files readable after rebuilds, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String picId;
	private String destination;
	private String paramsStr;
	// 0 活动，1 商品，2 店铺
	private int type;
	private String refId;

	public BannerItem(String picId, String destination, String paramsStr, int type, String refId) {
		this.picId = picId;
		this.destination = destination;
		this.paramsStr = paramsStr;
		this.type = type;
		this.refId = refId;
	}

	public String getPicId() {
		return picId;
	}

	public int getType() {
		return type;
	}

	public String getRefId() {
		return refId;
	}
}
