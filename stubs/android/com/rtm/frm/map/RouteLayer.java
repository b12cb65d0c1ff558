// Stand-in for the RTM SDK's RouteLayer (com.rtm.frm.map): keeps its icons and the route's points.
package com.rtm.frm.map;

import android.graphics.Bitmap;

import com.rtm.frm.model.POI;

import java.util.ArrayList;
import java.util.List;

public class RouteLayer extends MapLayer {
	private final Bitmap mStartIcon, mMiddleIcon, mEndIcon;
	private final List<POI> mPoints = new ArrayList<POI>();

	public RouteLayer(MapView mapView, Bitmap start, Bitmap middle, Bitmap end) {
		super(mapView);
		mStartIcon = start;
		mMiddleIcon = middle;
		mEndIcon = end;
	}

	public void setNavigatePoints(List<POI> points) {
		mPoints.clear();
		mPoints.addAll(points);
	}

	public void clearLayer() {
		mPoints.clear();
	}
}
