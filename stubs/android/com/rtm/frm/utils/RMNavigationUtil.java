// Stand-in for the RTM SDK's RMNavigationUtil (com.rtm.frm.utils): a straight route from start (through
// the via points) to end, delivered later on the main thread.
package com.rtm.frm.utils;

import android.os.Handler;
import android.os.Looper;

import com.rtm.frm.model.POI;
import com.rtm.frm.model.RMData;
import com.rtm.frm.model.RMRoute;

import java.util.ArrayList;

public class RMNavigationUtil {
	public interface OnNavigationListener {
		void onFinished(RMRoute route);
	}

	public static void requestNavigation(String key, final String buildId, final POI start, final POI end,
			final ArrayList<POI> via, final OnNavigationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFinished(RMData.route(buildId, start, end, via));
			}
		});
	}
}
