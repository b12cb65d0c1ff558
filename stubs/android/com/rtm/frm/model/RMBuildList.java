// Stand-in for the RTM SDK's RMBuildList (com.rtm.frm.model): the answer of a building list request.
package com.rtm.frm.model;

import java.util.ArrayList;

public class RMBuildList {
	int error_code;
	final ArrayList<CityInfo> citylist = new ArrayList<CityInfo>();

	public int getError_code() {
		return error_code;
	}

	public ArrayList<CityInfo> getCitylist() {
		return citylist;
	}
}
