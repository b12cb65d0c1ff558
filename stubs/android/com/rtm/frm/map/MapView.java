// Stand-in for the RTM SDK's MapView (com.rtm.frm.map): a plain view that keeps its building, floor,
// layers, angle and the user's location, and draws only a background. A touch released at view point
// (x, y) taps the place of the shown floor nearest to map point (x, y) (within 40), as the data file's
// coordinates are view pixels here; the TapPOILayers get it.
package com.rtm.frm.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rtm.frm.model.Location;
import com.rtm.frm.model.POI;
import com.rtm.frm.model.RMData;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private String mBuildId, mFloor;
	private float mAngle;
	private Location mLocation;
	private final List<MapLayer> mLayers = new ArrayList<MapLayer>();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFF0F0F0);
	}

	/** 显示某建筑的某楼层 */
	public void initMapConfig(String buildId, String floor) {
		mBuildId = buildId;
		mFloor = floor;
		invalidate();
	}

	/** 本替身不缩放 */
	public void initScale() {
	}

	public void setMapAngle(float angle) {
		mAngle = angle;
	}

	public void refreshMap() {
		invalidate();
	}

	public void addMapLayer(MapLayer layer) {
		mLayers.add(layer);
	}

	public void clearMapLayer() {
		mLayers.clear();
	}

	public String getBuildId() {
		return mBuildId;
	}

	public void setMyCurrentLocation(Location location, boolean center) {
		mLocation = location;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			POI poi = RMData.poiAt(mBuildId, mFloor, event.getX(), event.getY());
			for (MapLayer layer : new ArrayList<MapLayer>(mLayers)) {
				if (poi != null && layer instanceof TapPOILayer) {
					((TapPOILayer) layer).tap(poi);
				}
			}
		}
		return true;
	}
}
