// Stand-in for the RTM SDK's POILayer (com.rtm.frm.map): keeps the places it is given to show.
package com.rtm.frm.map;

import android.graphics.Bitmap;

import com.rtm.frm.model.POI;

import java.util.ArrayList;
import java.util.List;

public class POILayer extends MapLayer {
	public interface OnPOIDrawListener {
		Bitmap onPOIDraw(POI poi);
	}

	private final List<POI> mPois = new ArrayList<POI>();
	private OnPOIDrawListener mDrawListener;

	public POILayer(MapView mapView) {
		super(mapView);
	}

	public void setOnPOIDrawListener(OnPOIDrawListener listener) {
		mDrawListener = listener;
	}

	/** 复制一份保存，调用者之后清空自己的列表不影响本图层 */
	public void addPoiList(List<POI> pois) {
		mPois.addAll(pois);
	}

	public void clearLayer() {
		mPois.clear();
	}
}
