/*
 * Robolectric tests drive the nearby-restaurant screens against the mServer test double and check
 * two things: the searchRestaurants calls it logs and the restaurant ids the resulting list shows.
 * Each test calls openCity first. It then supplies a location in one of three ways: the
 * application's stored position and distance preference set by stand, a restaurant location passed
 * in the intent, or an ad's stored condition. radii reads the server log so a test can assert the
 * order of search radii the screen tried.
 */
package com.welnelio.restaurant;

import static com.welnelio.restaurant.SearchTest.ids;
import static com.welnelio.restaurant.SearchTest.lastCall;
import static com.welnelio.restaurant.SearchTest.openCity;
import static com.welnelio.restaurant.SearchTest.showList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.entity.AdmobLocalInfo;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Restaurants near the user's position and near a restaurant, within a distance. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest extends AppTestCase {

	/** The user's position as the launcher stores it once located, and the distance chosen in the settings. */
	private static void stand(double lat, double lng, String distance) {
		LocationInfo position = new LocationInfo();
		position.setLatitude(lat);
		position.setLongitude(lng);
		position.setAddress("天河路");
		position.setCityCode("440100");
		((CTApplication) RuntimeEnvironment.getApplication()).setPosition(position);
		// commit writes synchronously, so the distance is already saved when the screen built
		// afterwards reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("distance", distance).commit();
	}

	private List<String> radii() {
		List<String> radii = new ArrayList<String>();
		// The loop works on a copy of mLog, so calls logged while it runs cannot disturb the
		// iteration.
		for (Map<String, String> call : new ArrayList<Map<String, String>>(mServer.mLog)) {
			if ("searchRestaurants".equals(call.get("method"))) {
				// Radii are kept as the strings sent, in call order, and calls to other methods
				// are skipped, so a repeated search shows up as a repeated entry.
				radii.add(call.get("radius"));
			}
		}
		return radii;
	}

	@Test
	public void listsTheRestaurantsWithinTheDistanceNearestFirst() {
		openCity();
		stand(23.1333, 113.3315, "500");
		ListView lv = showList(NearbyActivity.class, new Intent());
		// A single 500 entry shows the screen stopped at the first radius because that search
		// already returned results.
		assertEquals(Arrays.asList("500"), radii());
		// The expected order is nearest first, not id order.
		assertEquals(Arrays.asList("9", "8", "18"), ids(lv));
		Activity screen = (Activity) lv.getContext();
		assertEquals("附近{3家}", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void aChosenDistanceOf1000MetresIsKept() {
		openCity();
		stand(23.1333, 113.3315, "1000");
		showList(NearbyActivity.class, new Intent());
		assertEquals("1000", radii().get(0));
	}

	@Test
	public void widensTheDefaultDistanceUntilSomethingIsFoundAndShowsWholeMetres() {
		openCity();
		stand(22.928, 113.354, "500");
		ListView lv = showList(NearbyActivity.class, new Intent());
		// The 500 and 1000 searches returned nothing, so the screen widened by 500 each time and
		// stopped at 1500 once two restaurants were found.
		assertEquals(Arrays.asList("500", "1000", "1500"), radii());
		assertEquals(Arrays.asList("16", "17"), ids(lv));
		Activity screen = (Activity) lv.getContext();
		assertEquals("1500米", ((Button) screen.findViewById(R.id.btnDistance)).getText().toString());
		// 1.25174… km from 市桥大排档, rounded up to whole metres
		TextView distance = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvDistance);
		// 1.25174… km is 1251.74… m, and rounding up gives 1252.
		assertEquals("1252米", distance.getText().toString());
	}

	@Test
	public void aRestaurantsSurroundingsLeaveItOutAndSearchByKeyword() throws Exception {
		openCity();
		LocationInfo restaurant = new LocationInfo();
		restaurant.setLatitude(23.132807);
		restaurant.setLongitude(113.331575);
		// as the detail screen opens it
		ActivityController<RestaurantNearbyActivity> nearby = Robolectric.buildActivity(RestaurantNearbyActivity.class,
				new Intent().putExtra("restaurantPOI", restaurant).putExtra("restaurantId", "9")).setup();
		ListView lv = nearby.get().findViewById(R.id.lv);
		idleUntil(() -> lv.getAdapter() != null);
		// Restaurant 9, whose surroundings these are, is missing from its own list.
		assertEquals(Arrays.asList("8", "18", "11", "12", "10", "13"), ids(lv));

		// the title's search button: the keyword comes back to this screen
		nearby.get().findViewById(R.id.imgRight).performClick();
		SearchKeywordActivity keyword = Robolectric.buildActivity(SearchKeywordActivity.class,
				shadowOf(nearby.get()).getNextStartedActivity()).setup().get();
		((EditText) keyword.findViewById(R.id.etKeyword)).setText("火锅");
		keyword.findViewById(R.id.imgSearch).performClick();
		Intent back = shadowOf(keyword).getNextStartedActivity();
		// the manifest's launch mode hands it to the open screen
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, keyword.getPackageManager()
				.getActivityInfo(back.getComponent(), 0).launchMode);
		// newIntent hands the keyword back to the screen that is already open, as singleTask does,
		// so the same ListView is refreshed rather than a new screen being built.
		nearby.newIntent(back);
		// The wait ends once the keyword search has narrowed the six results to one.
		idleUntil(() -> ids(lv).size() == 1);
		// The keyword search still excludes the restaurant's own id through advancedQuery.
		assertEquals("-restaurant_id:9", lastCall(mServer, "searchRestaurants").get("advancedQuery"));
		assertEquals("火锅", lastCall(mServer, "searchRestaurants").get("keyWord"));
		assertEquals("18", ids(lv).get(0));
	}

	@Test
	public void aLocalAdListsTheRestaurantsOfItsCondition() {
		openCity();
		// the home screen passes the condition the launcher stored with the ad
		AdmobLocalInfo ad = ((CTApplication) RuntimeEnvironment.getApplication()).getAdmobLocalList().get(0);
		// The ad's stored params travel as the searchParams extra, as the home screen sends them.
		ListView lv = showList(RestaurantAdmobLocalActivity.class, new Intent().putExtra("searchParams", ad.getParams()));
		// The ad's condition reaches the server as foodCardFlag 1, and the list shows only the
		// nine matching ids.
		assertEquals("1", lastCall(mServer, "searchRestaurants").get("foodCardFlag"));
		assertEquals(Arrays.asList("1", "4", "5", "8", "9", "11", "13", "17", "18"), ids(lv));
	}
}
