/*
 * Holds a QR code string, an int state, an hours string and a raffle flag, filled by fromJson,
 * which reads each same-named JSON key through a Tools helper and hands it to the matching setter.
 */
package com.lorvivan.client.entites.park;

import com.lorvivan.client.common.utils.Tools;

import java.io.Serializable;

import org.json.JSONObject;

public class ParkRecordEntity implements Serializable {

	/**
	 * Fixed so serialized records still deserialize after compatible edits to the class; changing
	 * it makes earlier serialized copies unreadable.
	 */
	private static final long serialVersionUID = -8086603193008877030L;
	private String qrCode;
	private int state;
	private String hours;
	/**
	 * Boxed, so it can hold null, unlike state; unboxing it in a condition would then throw
	 * NullPointerException.
	 */
	private Boolean fromRaffle;

	public static ParkRecordEntity fromJson(JSONObject json) {
		ParkRecordEntity record = new ParkRecordEntity();
		record.setQrCode(Tools.getJsonString(json, "qrCode"));
		record.setFromRaffle(Tools.getJsonBoolean(json, "fromRaffle"));
		record.setState(Tools.getJsonInt(json, "state"));
		record.setHours(Tools.getJsonString(json, "hours"));
		return record;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public Boolean getFromRaffle() {
		return fromRaffle;
	}

	public void setFromRaffle(Boolean fromRaffle) {
		this.fromRaffle = fromRaffle;
	}

}
