// Stand-in for the common part of the RTM SDK's map layers (com.rtm.frm.map): a layer of one MapView.
package com.rtm.frm.map;

public abstract class MapLayer {
	protected final MapView mMapView;

	protected MapLayer(MapView mapView) {
		mMapView = mapView;
	}
}
