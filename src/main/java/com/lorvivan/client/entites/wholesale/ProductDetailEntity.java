/*
 * Serializable detail record for one product, built by fromJson from a single JSON object: scalar
 * keys go through Tools getters into setters, the banner and detail picture arrays are copied into
 * new string lists, and a second block reads store, share and appointment keys. Several fields are
 * filled from keys with other names, so a field name is not always its JSON key. Prices, discount
 * and times stay strings exactly as read; nothing here parses or checks them.
 */
package com.lorvivan.client.entites.wholesale;

import com.lorvivan.client.common.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailEntity implements Serializable {

	/**
	 * Pinned so serialized copies of this entity still deserialize after compatible edits;
	 * changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -973558599371671113L;

	private String id;// 商品ID
	/**
	 * Filled from the bannerPicList array, in array order.
	 */
	private List<String> picIds;// 商品图片
	/**
	 * Filled from detailPicList; fromJson gives each entity its own new lists for both picture
	 * fields.
	 */
	private List<String> detailPicIds;// 详情图片ID
	private String title;// 商品标题
	private String subTitle;// 副标题
	private String startTime;// 开始时间
	private String endTime;// 结束时间
	/**
	 * Read from the detailInfo key, not detail.
	 */
	private String detail;// 详细内容
	/**
	 * Read from the attention key.
	 */
	private String notice;// 注意事项
	/**
	 * Read from the introduce key.
	 */
	private String introduction;// 商品简介
	/**
	 * Read from the salesPrice key and kept as the raw string, with no numeric conversion here.
	 */
	private String finalPrice;// 销售价
	private String retailPrice;// 原价
	private String discount;// 折扣
	/**
	 * Boxed, so it may hold null; unboxing it in an if would then throw NullPointerException.
	 */
	private Boolean store;// 是否是门店商品
	private String creatorId;// 商品发布者ID
	private String storeId;
	private String storeName;// 店铺名字
	private String storeAvator;// 店铺头像
	private String storeDesc;// 店铺描述
	private String storeTypeName;// 店铺分类名
	/**
	 * Read from isFavorite; the key's capital F differs from the field name.
	 */
	private Boolean isfavorite;// 是否是用户收藏过得
	private Boolean hasAppointment;// 是否已经抢购过
	private String showPic;
	/**
	 * Primitive, so it cannot record absence; whatever Tools.getJsonInt returns for a missing key
	 * is stored as is.
	 */
	private int remain;// 剩余量
	private String storeTel;// 店铺电话
	private String storeAddress;// 店铺地址
	private String timeLimit;// 限时时间
	private String shortStartTime;// 短的活动日期
	/**
	 * joinShare and canAccept are primitive booleans, while store, isfavorite and hasAppointment
	 * are boxed, so only those three can be null.
	 */
	private boolean joinShare;
	/**
	 * completedCount and totalCount are stored separately; no ratio or consistency check between
	 * them is made here.
	 */
	private int completedCount;
	private int totalCount;
	private boolean canAccept;
	private int shareAppointmentCount;
	private String grabTime;

	public static ProductDetailEntity fromJson(JSONObject json) {
		ProductDetailEntity p = new ProductDetailEntity();
		p.setId(Tools.getJsonString(json, "id"));
		p.setTitle(Tools.getJsonString(json, "title"));
		p.setSubTitle(Tools.getJsonString(json, "subTitle"));
		p.setStartTime(Tools.getJsonString(json, "startTime"));
		p.setEndTime(Tools.getJsonString(json, "endTime"));
		p.setDetail(Tools.getJsonString(json, "detailInfo"));
		p.setNotice(Tools.getJsonString(json, "attention"));
		p.setIntroduction(Tools.getJsonString(json, "introduce"));
		p.setFinalPrice(Tools.getJsonString(json, "salesPrice"));
		p.setRetailPrice(Tools.getJsonString(json, "retailPrice"));
		p.setDiscount(Tools.getJsonString(json, "discount"));
		p.setStoreId(Tools.getJsonString(json, "storeId"));
		JSONArray picsArr = Tools.getJsonArray(json, "bannerPicList");
		List<String> picIdList = new ArrayList<String>();
		// optString turns each element into text, so numeric picture ids also end up as strings,
		// and array order is kept.
		for (int j = 0; j < picsArr.length(); j++) {
			picIdList.add(picsArr.optString(j));
		}
		// An empty array yields an empty list rather than null.
		p.setPicIds(picIdList);
		// Same copy as above, for the detail pictures.
		JSONArray detailPicsArr = Tools.getJsonArray(json, "detailPicList");
		List<String> detailPicIdList = new ArrayList<String>();
		for (int j = 0; j < detailPicsArr.length(); j++) {
			detailPicIdList.add(detailPicsArr.optString(j));
		}
		p.setDetailPicIds(detailPicIdList);

		// 尝试按照店铺商品数据进行解析
		p.setStore(Tools.getJsonBoolean(json, "store"));
		// These keys are read whatever store holds, so a payload without them leaves each field at
		// the value Tools gives for a missing key.
		p.setCreatorId(Tools.getJsonString(json, "creatorId"));
		p.setStoreName(Tools.getJsonString(json, "storeName"));
		p.setStoreAvator(Tools.getJsonString(json, "storeAvator"));
		p.setStoreDesc(Tools.getJsonString(json, "storeDesc"));
		p.setStoreTypeName(Tools.getJsonString(json, "storeTypeName"));
		p.setIsfavorite(Tools.getJsonBoolean(json, "isFavorite"));
		p.setHasAppointment(Tools.getJsonBoolean(json, "hasAppointment"));
		p.setShowPic(Tools.getJsonString(json, "showPic"));
		p.setRemain(Tools.getJsonInt(json, "remain"));
		p.setStoreTel(Tools.getJsonString(json, "storeTel"));
		p.setStoreAddress(Tools.getJsonString(json, "storeAddress"));
		p.setTimeLimit(Tools.getJsonString(json, "timeLimit"));
		p.setJoinShare(Tools.getJsonBoolean(json, "joinShare"));
		p.setCanAccept(Tools.getJsonBoolean(json, "canAccept"));
		p.setCompletedCount(Tools.getJsonInt(json, "completedCount"));
		p.setTotalCount(Tools.getJsonInt(json, "totalCount"));
		p.setShareAppointmentCount(Tools.getJsonInt(json, "shareAppointmentCount"));
		p.setGrabTime(Tools.getJsonString(json, "grabTime"));
		// floor is parsed here although its field is declared near the end of the class.
		p.setFloor(Tools.getJsonString(json, "floor"));
		p.setShortStartTime(Tools.getJsonString(json, "shortStartTime"));
		// Each call returns a new entity.
		return p;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this entity.
	 */
	public List<String> getPicIds() {
		return picIds;
	}

	/**
	 * Keeps the given reference instead of copying it.
	 */
	public void setPicIds(List<String> picIds) {
		this.picIds = picIds;
	}

	public List<String> getDetailPicIds() {
		return detailPicIds;
	}

	public void setDetailPicIds(List<String> detailPicIds) {
		this.detailPicIds = detailPicIds;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getFinalPrice() {
		return finalPrice;
	}

	public void setFinalPrice(String finalPrice) {
		this.finalPrice = finalPrice;
	}

	public String getRetailPrice() {
		return retailPrice;
	}

	public void setRetailPrice(String retailPrice) {
		this.retailPrice = retailPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	/**
	 * May return null; see the field.
	 */
	public Boolean getStore() {
		return store;
	}

	public void setStore(Boolean store) {
		this.store = store;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreAvator() {
		return storeAvator;
	}

	public void setStoreAvator(String storeAvator) {
		this.storeAvator = storeAvator;
	}

	public String getStoreDesc() {
		return storeDesc;
	}

	public void setStoreDesc(String storeDesc) {
		this.storeDesc = storeDesc;
	}

	public String getStoreTypeName() {
		return storeTypeName;
	}

	public void setStoreTypeName(String storeTypeName) {
		this.storeTypeName = storeTypeName;
	}

	public Boolean getIsfavorite() {
		return isfavorite;
	}

	public void setIsfavorite(Boolean isfavorite) {
		this.isfavorite = isfavorite;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public Boolean getHasAppointment() {
		return hasAppointment;
	}

	public void setHasAppointment(Boolean hasAppointment) {
		this.hasAppointment = hasAppointment;
	}

	public String getShowPic() {
		return showPic;
	}

	public void setShowPic(String showPic) {
		this.showPic = showPic;
	}

	public int getRemain() {
		return remain;
	}

	public void setRemain(int remain) {
		this.remain = remain;
	}

	public String getStoreTel() {
		return storeTel;
	}

	public void setStoreTel(String storeTel) {
		this.storeTel = storeTel;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public String getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}

	public boolean isJoinShare() {
		return joinShare;
	}

	public void setJoinShare(boolean joinShare) {
		this.joinShare = joinShare;
	}

	public int getCompletedCount() {
		return completedCount;
	}

	public void setCompletedCount(int completedCount) {
		this.completedCount = completedCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isCanAccept() {
		return canAccept;
	}

	public void setCanAccept(boolean canAccept) {
		this.canAccept = canAccept;
	}

	public int getShareAppointmentCount() {
		return shareAppointmentCount;
	}

	public void setShareAppointmentCount(int shareAppointmentCount) {
		this.shareAppointmentCount = shareAppointmentCount;
	}

	public String getGrabTime() {
		return grabTime;
	}

	public void setGrabTime(String grabTime) {
		this.grabTime = grabTime;
	}

	/**
	 * Declared apart from the other fields, yet fromJson fills it from the floor key like the
	 * rest.
	 */
	private String floor;

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	/**
	 * Read from the shortStartTime key, the last one fromJson reads; it is not derived from
	 * startTime here.
	 */
	public String getShortStartTime() {
		return shortStartTime;
	}

	public void setShortStartTime(String shortStartTime) {
		this.shortStartTime = shortStartTime;
	}
	
}
