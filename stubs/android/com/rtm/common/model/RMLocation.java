// Stand-in for the RTM SDK's RMLocation (com.rtm.common.model): a location fix, written from the app's callers.
// Only the locator makes these; the stand-in locator makes none (error 0 means a valid fix).
package com.rtm.common.model;

public class RMLocation {
	private int error;
	private float x, y;
	private String floor, buildID;

	public int getError() {
		return error;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public String getFloor() {
		return floor;
	}

	public String getBuildID() {
		return buildID;
	}
}
