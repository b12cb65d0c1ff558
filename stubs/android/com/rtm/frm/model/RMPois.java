// Stand-in for the RTM SDK's RMPois (com.rtm.frm.model): the answer of a POI search (error 0: found list, maybe empty).
package com.rtm.frm.model;

import java.util.ArrayList;

public class RMPois {
	int error_code;
	String error_msg;
	ArrayList<POI> poilist = new ArrayList<POI>();

	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public ArrayList<POI> getPoilist() {
		return poilist;
	}
}
