/*
 * Checks MapActivity and its MapView: floor selection, a route built from two taps, search that
 * moves to the floor holding the match, a store search passed in as an intent extra, and following
 * a location fix. open starts the activity with floor and address extras and waits for the
 * building id, which marks the map as ready. The shown floor and the drawn layers are read by
 * reflection from private fields, and floor checks the label against that field every time it is
 * called.
 */
package com.lorvivan.client.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SearchView;
import android.widget.TextView;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.ui.common.widget.HorizontalListView;
import com.rtm.common.model.RMLocation;
import com.rtm.frm.map.MapView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The mall map (RTM stand-in): building, floors, search across floors, route of two taps. */
public class MapTest extends AppTestCase {

	private MapActivity map;
	private MapView view;

	/**
	 * Each call replaces map and view, so a later open leaves the earlier activity behind.
	 */
	private void open(String floor, String address) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra(MapActivity.INTENT_KEY_MAP_FLOOR, floor).putExtra(MapActivity.INTENT_KEY_MAP_ADDRESS, address);
		map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		view = map.findViewById(R.id.map_view);
		waitFor(() -> "120100010001".equals(view.getBuildId()));
	}

	/** The floor the map shows, checked against the floor label. */
	private String floor() {
		// mFloor is read by reflection from the MapView, and the floor label must show the same
		// value.
		String shown = ReflectionHelpers.getField(view, "mFloor");
		assertEquals(shown, ((TextView) map.findViewById(R.id.current_floor)).getText().toString());
		return shown;
	}

	/** The places (mPoiLayer) or route points (mRouteLayer) drawn. */
	private List<?> drawn(String layer) {
		// The place layer keeps its entries in mPois, and the route layer keeps its points in
		// mPoints.
		String list = layer.equals("mPoiLayer") ? "mPois" : "mPoints";
		return ReflectionHelpers.getField(ReflectionHelpers.getField(map, layer), list);
	}

	private void tap(float x, float y) {
		// Down and up at one point with the same time count as a tap, not a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void floorPickRouteOfTwoTapsAndSearchMovingOnToTheFloorThatHasIt() {
		open("F1", "");
		assertEquals("F1", floor());
		HorizontalListView floors = map.findViewById(R.id.horizon_listview);
		// Item 3 of the floor strip is F3.
		floors.performItemClick(floors.getChildAt(3), 3, 3);
		assertEquals("F3", floor());

		// no location fix: the first two places tapped are start and end (F3: A区301, B区302)
		tap(60, 60);
		tap(240, 60);
		waitFor(() -> drawn("mRouteLayer").size() == 2);
		// The header's right button clears the route.
		map.findViewById(R.id.header_right).performClick();
		assertTrue(drawn("mRouteLayer").isEmpty());

		SearchView search = map.findViewById(R.id.search);
		// Submitting the query runs the search; its only match is on F5, so the map moves there.
		search.setQuery("影院", true);
		waitFor(() -> drawn("mPoiLayer").size() == 1);
		assertEquals("F5", floor());
		search.setQuery("溜冰场", true);
		// A query that matches nothing shows a toast and leaves no places drawn.
		waitFor(() -> "未查询到相关信息".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(drawn("mPoiLayer").isEmpty());
	}

	@Test
	public void openedFromProductSearchesItsStoreOnItsFloor() {
		open("F2", "B区202");
		waitFor(() -> drawn("mPoiLayer").size() == 1);
		assertEquals("F2", floor());
		// The single place found is named with its store number and category.
		assertEquals("B区202 运动", ReflectionHelpers.getField(drawn("mPoiLayer").get(0), "name"));

		// a store that its floor does not have: no place and no route, the map stays
		open("F1", "B区202");
		// Idling runs any queued search before the empty layer is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawn("mPoiLayer").isEmpty());
		assertEquals("F1", floor());

		// a later visit without a store: the first location fix shows the user's floor
		open("F1", "");
		RMLocation fix = new RMLocation();
		ReflectionHelpers.setField(fix, "floor", "F3");
		ReflectionHelpers.setField(fix, "buildID", "120100010001");
		// The fix is built by setting fields reflectively and handed straight to
		// onReceiveLocation, with no location service involved.
		map.onReceiveLocation(fix);
		assertEquals("F3", floor());
	}
}
