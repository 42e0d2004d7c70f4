/*
 * Drives the app through Robolectric around locating the user: a simulated GPS fix becomes a
 * position on the application, the city screen and the home screen offer the matching city, and
 * choosing it is written to the default shared preferences under "location_city". The static
 * helpers all work on the one application object. The first two tests turn Wi-Fi off and start the
 * launcher before sending a fix, and the third test sends no fix at all.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens' locate jobs: the city of the position, the switch to it, and a locate that fails. */
@RunWith(RobolectricTestRunner.class)
public class LocateTest extends AppTestCase {

	private static CTApplication app() {
		return (CTApplication) RuntimeEnvironment.getApplication();
	}

	/** Wi-Fi off, so that locating does not wait for a Wi-Fi scan. */
	private static void wifiOff() {
		((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
	}

	/** Sends a GPS fix at the point until the position located from it is in the application. */
	private static void fixAt(double lat, double lng) {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// The fix is sent again on every check of the condition, so a listener registered after
		// the first send still receives one; the loop ends once the application holds a position.
		idleUntil(() -> {
			shadowOf(manager).simulateLocation(fix);
			return app().getPosition() != null;
		});
	}

	private static String chosenCity() {
		// Returns null when no city has been chosen yet.
		return PreferenceManager.getDefaultSharedPreferences(app()).getString("location_city", null);
	}

	@Test
	public void theCityScreenPicksTheCityOfTheFix() {
		wifiOff();
		LauncherActivity launcher = startLauncher();
		ChangeCityActivity cities = throughGuide(launcher);
		fixAt(22.54, 114.06);
		TextView locateCity = cities.findViewById(R.id.tvLocateCity);
		// The screen shows the full name with the 市 suffix, while the stored choice checked below
		// is "深圳" without it.
		assertEquals("深圳市", locateCity.getText().toString());
		locateCity.performClick();
		back(cities, launcher);
		// Picking the located city ends the screen with RESULT_OK for its caller.
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		assertEquals("深圳", chosenCity());
	}

	@Test
	public void theHomeScreenOffersTheLocatedCityAndTheSwitchRestartsTheLauncher() {
		// The chosen city 广州 differs from the city of the fix below, and the home screen reports
		// that mismatch in a notice.
		firstRun("广州");
		wifiOff();
		LauncherActivity launcher = startLauncher();
		fixAt(39.91, 116.41);
		// The position already carries the city code of the fix before any screen after the
		// launcher opens.
		assertEquals("110100", app().getPosition().getCityCode());
		SearchActivity home = next(launcher, SearchActivity.class);
		NotCurrentCityNoticeActivity notice = next(home, NotCurrentCityNoticeActivity.class);
		assertEquals("您当前所在的是北京市，确认进行切换吗？",
				((TextView) notice.findViewById(R.id.tvNoticeMessage)).getText().toString());
		notice.findViewById(R.id.btnOK).performClick();
		// Confirming the notice opens the launcher again and stores the located city as the
		// choice.
		next(notice, LauncherActivity.class);
		assertEquals("北京", chosenCity());
	}

	@Test
	public void aLocateWithoutFixOffersToRetry() {
		SearchActivity home = firstRun("广州");
		GridView cuisines = home.findViewById(R.id.gvnsCuisine);
		// Clicking the first cuisine leads to the nearby screen, which needs a position.
		cuisines.performItemClick(cuisines.getChildAt(0), 0, 0);
		next(home, NearbyActivity.class);
		// No fix is ever simulated here; 70 seconds of main-looper time pass, the locate gives up,
		// and the retry dialog appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		CustomDialog retry = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("无法获取到当前位置，是否重试?", retry.getMsg());
	}
}
