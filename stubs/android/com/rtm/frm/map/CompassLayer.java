// Stand-in for the RTM SDK's CompassLayer (com.rtm.frm.map): the compass (draws nothing here).
package com.rtm.frm.map;

public class CompassLayer extends MapLayer {
	public CompassLayer(MapView mapView) {
		super(mapView);
	}
}
