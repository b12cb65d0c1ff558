// Stand-in for the RTM SDK's RMBuildListUtil (com.rtm.frm.utils): the building list, from the stand-in's
// data file, delivered later on the main thread.
package com.rtm.frm.utils;

import android.os.Handler;
import android.os.Looper;

import com.rtm.frm.model.RMBuildList;
import com.rtm.frm.model.RMData;

public class RMBuildListUtil {
	public interface OnGetBuildListListener {
		void onFinished(RMBuildList result);
	}

	public static void requestBuildList(String key, final String city, final OnGetBuildListListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFinished(RMData.buildList(city));
			}
		});
	}
}
