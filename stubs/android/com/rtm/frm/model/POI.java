// Stand-in for the RTM SDK's POI (com.rtm.frm.model): a place (shop, lift, ...) on a floor.
package com.rtm.frm.model;

public class POI {
	int poiNo;
	String name, floor;
	float x, y;

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public int getPoiNo() {
		return poiNo;
	}
}
