// Stand-in for the RTM SDK's CityInfo (com.rtm.frm.model): a city and its buildings.
package com.rtm.frm.model;

import java.util.ArrayList;

public class CityInfo {
	String city;
	final ArrayList<BuildInfo> buildlist = new ArrayList<BuildInfo>();

	public String getCity() {
		return city;
	}

	public ArrayList<BuildInfo> getBuildlist() {
		return buildlist;
	}
}
