/*
 * Drives the restaurant map screen under Robolectric with the city and position the launcher would
 * have stored, and checks which restaurants the server's answer puts on the map. Each test starts
 * RestaurantMapActivity with the intent another screen would send. It then waits in restaurants()
 * until a CompanyPoiOverlay appears, and compares the overlay's poi ids, the map centre and the
 * screens that taps start. The @Before method must run before the activity is built, because the
 * screen reads the city code and position from CTApplication when it starts.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.mapabc.mapapi.map.MapView;
import com.mapabc.mapapi.map.PoiOverlay;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.overlay.CompanyPoiOverlay;
import com.welnelio.restaurant.view.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Restaurants on the map. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantMapTest extends AppTestCase {

	/**
	 * The running application, kept so the tests can change its stored city, position and business
	 * areas before the screen is built.
	 */
	private CTApplication mApp;

	@Before
	public void chooseCityAndPosition() {
		// 广州 and a position at 天河城, set as LauncherActivity stores them after locating
		mApp = (CTApplication) RuntimeEnvironment.getApplication();
		mApp.setCurrentCityCode("440100");
		LocationInfo position = new LocationInfo();
		position.setLatitude(23.1338);
		position.setLongitude(113.3316);
		position.setAddress("天河路");
		// Without a position no nearby search is made; withoutPositionCentresOnCity clears this
		// position again to reach that case.
		mApp.setPosition(position);
	}

	@Test
	public void showsSearchAndOpensFirstPopup() {
		// as SearchResultActivity's map button opens it
		Intent intent = new Intent(mApp, RestaurantMapActivity.class);
		// This content type makes the screen search by the keyword extra. The second test's plain
		// intent shows the restaurants near the position instead.
		intent.putExtra("content_type", RestaurantMapActivity.CONTENT_TYPE_SEARCH);
		intent.putExtra("search_keyword", "天河城");
		RestaurantMapActivity map = Robolectric.buildActivity(RestaurantMapActivity.class, intent).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.restaurant_map);
		// Blocks until the search answer has drawn its overlay, so the asserts below never see an
		// empty map.
		PoiOverlay restaurants = restaurants(mapView);
		assertEquals(new HashSet<String>(Arrays.asList("8", "9", "18")), ids(restaurants));
		// Three results fit on one page, so the page label runs from 1 to 3.
		assertEquals("第1-3条", ((TextView) map.findViewById(R.id.tvPage)).getText().toString());
		// fitted to the markers: centred between 8, 9 and 18
		assertEquals(23133807.0, mapView.getMapCenter().getLatitudeE6(), 2);
		assertEquals(113332075.0, mapView.getMapCenter().getLongitudeE6(), 2);

		// the first popup is open; the popup is the map's last child
		TextView name = (TextView) mapView.findViewById(R.id.tvName);
		assertEquals(restaurants.getItem(0).getTitle(), name.getText().toString());
		// Tapping the popup, not the marker, is what opens the detail screen with the first item's
		// poi id as RestaurantId.
		mapView.getChildAt(mapView.getChildCount() - 1).performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(restaurants.getItem(0).getPoiId(), detail.getStringExtra("RestaurantId"));

		// the list button goes back to the matching list
		map.findViewById(R.id.imgRight).performClick();
		// getNextStartedActivity takes each intent off the queue, so with the detail intent
		// already taken above, this is the list intent.
		Intent list = shadowOf(map).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), list.getComponent().getClassName());
		// The keyword travels back so the list repeats the same search.
		assertEquals("天河城", list.getStringExtra("search_keyword"));
	}

	@Test
	public void businessAreaFilterChangesMarkers() {
		// the hot business areas as LauncherActivity stores them from the first-run data
		mApp.setHotBusinessAreaList("[{\"BUSINESS_AREA_ID\":\"6\",\"BUSINESS_AREA_NAME\":\"江南西\"}]");
		// as the home screen's map button opens it: restaurants near the position
		RestaurantMapActivity map = Robolectric.buildActivity(RestaurantMapActivity.class,
				new Intent(mApp, RestaurantMapActivity.class)).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.restaurant_map);
		PoiOverlay nearby = restaurants(mapView);
		assertTrue(ids(nearby).containsAll(Arrays.asList("8", "9", "18")));
		// With no content type the screen searches around the position, and its request carries a
		// radius of 2000.
		assertEquals("2000", SearchTest.lastCall(mServer, "searchRestaurants").get("radius"));
		// the 'my position' marker shows its address when tapped
		mapView.getChildAt(0).performClick();
		// The map's first child is the position marker, whose popup shows the address stored in
		// the @Before method.
		assertEquals("天河路", ((TextView) mapView.findViewById(R.id.tvAddress)).getText().toString());

		map.findViewById(R.id.btnBusinessArea).performClick();
		GridView areas = (GridView) map.findViewById(R.id.gvnsBusinessArea);
		// The area grid gets its adapter only after the button is pressed, so the test waits for
		// it before clicking item 0, the only hot area (江南西, id 6).
		idleUntil(() -> areas.getAdapter() != null);
		areas.performItemClick(null, 0, 0);
		// The nearby overlay is replaced rather than updated; waiting for it to leave the map
		// makes restaurants() find the area's overlay instead of the old one.
		idleUntil(() -> !mapView.getOverlays().contains(nearby));
		assertEquals(new HashSet<String>(Arrays.asList("6", "7")), ids(restaurants(mapView)));
	}

	@Test
	public void withoutPositionCentresOnCity() {
		// Runs the launcher first so the city database holds 广州's point, which the map centres on
		// when there is no position.
		SearchTest.openCity();
		// Cleared only after openCity, since the launcher stores a position as it runs.
		mApp.setPosition(null);
		RestaurantMapActivity map = Robolectric.buildActivity(RestaurantMapActivity.class,
				new Intent(mApp, RestaurantMapActivity.class)).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.restaurant_map);
		// 广州's point in the city database; a nearby search waits for a position
		assertEquals(23129112.0, mapView.getMapCenter().getLatitudeE6(), 2);
		assertEquals(113264385.0, mapView.getMapCenter().getLongitudeE6(), 2);
		// lastCall returns null when no searchRestaurants call reached the server.
		assertNull(SearchTest.lastCall(mServer, "searchRestaurants"));
	}

	/** The restaurants' overlay on the map, once the search has put it there. */
	private static PoiOverlay restaurants(MapView mapView) {
		// The screen adds overlays only after the server answers, so this waits before taking the
		// first CompanyPoiOverlay; get() would throw if there were none.
		idleUntil(() -> mapView.getOverlays().stream().anyMatch(o -> o instanceof CompanyPoiOverlay));
		return mapView.getOverlays().stream().filter(o -> o instanceof CompanyPoiOverlay).findFirst().get();
	}

	/**
	 * Poi ids go into a set because the tests check membership, not the order the overlay holds
	 * them in.
	 */
	private static Set<String> ids(PoiOverlay overlay) {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < overlay.size(); i++) {
			ids.add(overlay.getItem(i).getPoiId());
		}
		return ids;
	}
}
