// Stand-in for the RTM SDK's BuildInfo (com.rtm.frm.model): a building of the building list.
package com.rtm.frm.model;

public class BuildInfo {
	String buildId, buildName;

	public String getBuildId() {
		return buildId;
	}

	public String getBuildName() {
		return buildName;
	}
}
