// Stand-in for the RTM SDK's RMSearchPoiUtil (com.rtm.frm.utils): POIs of one floor whose names hold
// the keywords, from the stand-in's data file, delivered later on the main thread.
package com.rtm.frm.utils;

import android.os.Handler;
import android.os.Looper;

import com.rtm.frm.model.RMData;
import com.rtm.frm.model.RMPois;

public class RMSearchPoiUtil {
	public interface OnSearchPoiListener {
		void onFinished(RMPois result);
	}

	private String mKey, mBuildId, mFloor, mKeywords;
	private OnSearchPoiListener mListener;

	public RMSearchPoiUtil setKey(String key) {
		mKey = key;
		return this;
	}

	public RMSearchPoiUtil setBuildid(String buildId) {
		mBuildId = buildId;
		return this;
	}

	public RMSearchPoiUtil setFloor(String floor) {
		mFloor = floor;
		return this;
	}

	public RMSearchPoiUtil setKeywords(String keywords) {
		mKeywords = keywords;
		return this;
	}

	public RMSearchPoiUtil setOnSearchPoiListener(OnSearchPoiListener listener) {
		mListener = listener;
		return this;
	}

	public void searchPoi() {
		final String buildId = mBuildId, floor = mFloor, keywords = mKeywords;
		final OnSearchPoiListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFinished(RMData.searchPoi(buildId, floor, keywords));
			}
		});
	}
}
