/*
 * Follows a tap on a restaurant detail's address into the map chooser and on to the built-in map.
 * With no map app installed, the chooser forwards at once. With one installed, it lists that app
 * and the built-in map, and a ticked remember box makes later taps skip the list until a long
 * press on the address clears the choice. The built-in map's place is checked through the MainInfo
 * singleton's POI and by finding its name on screen.
 */
package com.welnelio.shareModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.MainInfo;
import com.evleria.pubobj.PoiBase;
import com.welnelio.restaurant.AppTestCase;
import com.welnelio.restaurant.RestaurantDetailActivity;
import com.welnelio.restaurant.RestaurantDetailTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapChooserActivityTest extends AppTestCase {

	/**
	 * Kept from the last openChooser, so a test can act on the same detail screen afterwards.
	 */
	private RestaurantDetailActivity mDetail;

	// a tap on the address of a restaurant's detail (王府井烤鸭店, 116.412357, 39.914353)
	private MapChooserActivity openChooser() {
		// Restaurant 20's address click starts the chooser, and that Intent is built into the
		// chooser activity here.
		mDetail = RestaurantDetailTest.open("20");
		mDetail.findViewById(R.id.layoutAddress).performClick();
		Intent intent = shadowOf(mDetail).getNextStartedActivity();
		return Robolectric.buildActivity(MapChooserActivity.class, intent).setup().get();
	}

	/**
	 * Takes the next started Intent and requires it to target AutonaviMapActivity.
	 */
	private Intent startedMap(MapChooserActivity chooser) {
		Intent next = shadowOf(chooser).getNextStartedActivity();
		assertEquals(AutonaviMapActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * A depth-first search for a TextView with exactly that text. isShown is true only when the
	 * view and all its ancestors are visible, so a hidden match counts as not found and the search
	 * goes on.
	 */
	private boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.isShown();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theBuiltInMapShowsThePlaceAsItsPoi() {
		// no map app installed: the built-in map opens at once
		MapChooserActivity chooser = openChooser();
		assertTrue(chooser.isFinishing());
		ActivityController<AutonaviMapActivity> map =
				Robolectric.buildActivity(AutonaviMapActivity.class, startedMap(chooser)).setup();
		// Idles the main looper so that work the map posts during setup runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		PoiBase poi = MainInfo.GetInstance().getPoi();
		assertEquals("王府井烤鸭店", poi.name);
		// Degrees are stored as integers scaled by 3.6E06 and truncated: 116.412357 gives
		// 419084485, and 39.914353 gives 143691670.
		assertEquals((int) (116.412357 * 3.6E06), poi.x);
		assertEquals((int) (39.914353 * 3.6E06), poi.y);
		assertTrue(shows(map.get().getWindow().getDecorView(), "王府井烤鸭店"));
		// Ends the map's lifecycle within the test.
		map.pause().stop().destroy();
	}

	@Test
	public void aRememberedChoiceSkipsTheChooserUntilCleared() {
		// A bare PackageInfo for Google Maps in the shadow package manager is enough for the
		// chooser to list it.
		PackageInfo google = new PackageInfo();
		google.packageName = "com.google.android.apps.maps";
		google.applicationInfo = new ApplicationInfo();
		google.applicationInfo.packageName = google.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(google);

		MapChooserActivity chooser = openChooser();
		ListView list = (ListView) chooser.findViewById(R.id.lvChooser);
		// Two rows: the installed app and the built-in map.
		assertEquals(2, list.getAdapter().getCount());
		((CheckBox) chooser.findViewById(R.id.chkRemember)).setChecked(true);
		// the built-in map comes after the installed apps
		list.performItemClick(null, 1, 1);
		startedMap(chooser);

		// With the choice remembered, the next address tap's chooser finishes at once and starts
		// the built-in map again.
		chooser = openChooser();
		assertTrue(chooser.isFinishing());
		startedMap(chooser);

		// a long press on the address forgets the choice and asks again
		mDetail.findViewById(R.id.layoutAddress).performLongClick();
		// After the long press, the chooser stays open and so asks again.
		assertFalse(Robolectric.buildActivity(MapChooserActivity.class, shadowOf(mDetail).getNextStartedActivity())
				.setup().get().isFinishing());
	}
}
