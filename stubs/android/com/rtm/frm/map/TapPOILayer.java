// Stand-in for the RTM SDK's TapPOILayer (com.rtm.frm.map): MapView hands it the place tapped.
package com.rtm.frm.map;

import android.graphics.Bitmap;

import com.rtm.frm.model.POI;

public class TapPOILayer extends MapLayer {
	public interface OnPOITappedListener {
		Bitmap onPOITapped(POI poi);
	}

	private OnPOITappedListener mListener;
	private Bitmap mTappedIcon;

	public TapPOILayer(MapView mapView) {
		super(mapView);
	}

	public void setOnPOITappedListener(OnPOITappedListener listener) {
		mListener = listener;
	}

	void tap(POI poi) {
		if (mListener != null) {
			mTappedIcon = mListener.onPOITapped(poi);
		}
	}
}
