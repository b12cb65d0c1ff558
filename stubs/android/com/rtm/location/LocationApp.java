// Stand-in for the RTM SDK's LocationApp (com.rtm.location), written from the app's callers.
// There is no indoor positioning here: the listeners are kept, but no fix is ever reported.
package com.rtm.location;

import android.content.Context;

import com.rtm.location.utils.RMLocationListener;

import java.util.ArrayList;
import java.util.List;

public class LocationApp {
	private static final LocationApp sInstance = new LocationApp();
	private final List<RMLocationListener> mListeners = new ArrayList<RMLocationListener>();
	private boolean mStarted;

	public static LocationApp getInstance() {
		return sInstance;
	}

	public void init(Context context) {
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public void registerLocationListener(RMLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(RMLocationListener listener) {
		mListeners.remove(listener);
	}
}
