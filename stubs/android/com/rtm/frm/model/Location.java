// Stand-in for the RTM SDK's Location (com.rtm.frm.model): a point on a floor of a building.
package com.rtm.frm.model;

public class Location {
	private final float mX, mY;
	private final String mFloor, mBuildId;

	public Location(float x, float y, String floor, String buildId) {
		mX = x;
		mY = y;
		mFloor = floor;
		mBuildId = buildId;
	}
}
