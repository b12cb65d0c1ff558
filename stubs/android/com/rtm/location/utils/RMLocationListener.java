// Stand-in for the RTM SDK's RMLocationListener (com.rtm.location.utils).
package com.rtm.location.utils;

import com.rtm.common.model.RMLocation;

public interface RMLocationListener {
	void onReceiveLocation(RMLocation location);
}
