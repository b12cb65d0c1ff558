// Stand-in for the RTM SDK's RMRoute (com.rtm.frm.model): the answer of a route request.
package com.rtm.frm.model;

import java.util.ArrayList;

public class RMRoute {
	int error_code;
	String error_msg;
	final ArrayList<POI> pointlist = new ArrayList<POI>();

	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public ArrayList<POI> getPointlist() {
		return pointlist;
	}
}
