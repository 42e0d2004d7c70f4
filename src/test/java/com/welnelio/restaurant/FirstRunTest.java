/*
 * Follows the launcher from a first run through the guide and city screen to the home screen, then
 * checks later starts and the launcher's error dialogs. startIn广州 writes the launcher's own
 * preference keys so that a run looks like a later one. calls filters a copy of the server's call
 * log, so tests can count or inspect getFirstRunData and getEachRunData requests. firstRun,
 * startLauncher, throughGuide, pickCity, back and next come from AppTestCase and move through
 * screens in the order the app starts them.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;
import com.welnelio.shareModule.comm.ResourceAccessor;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The first run from the launcher to the home screen, later starts, and the launcher's error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends AppTestCase {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The dialog the screen shows last, once it is up. */
	private static CustomDialog dialog() {
		// Dialogs come up after background work, so this waits until one exists and is showing.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	/** The names a grid of the home screen shows. */
	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		// getView builds each cell directly, so the names can be read without laying out the grid.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) item.findViewById(R.id.tvName)).getText().toString());
		}
		return names;
	}

	/** The calls of this method that reached the server. */
	private List<Map<String, String>> calls(String method) {
		// The log is copied first, so removeIf never changes the server's own log.
		List<Map<String, String>> calls = new ArrayList<Map<String, String>>(mServer.mLog);
		calls.removeIf(call -> !method.equals(call.get("method")));
		return calls;
	}

	/** The launcher for 广州 chosen on an earlier run, set in the launcher's own preference keys. */
	private LauncherActivity startIn广州() {
		// last_open_version marks the guide as seen, and the city keys let the launcher skip the
		// city screen.
		prefs().edit().putString("last_open_version", "1.0").putString("location_city", "广州")
				.putString("location_citycode", "440100").putString("location_provincecode", "440000")
				.putString("location_cityid", "103").commit();
		return startLauncher();
	}

	@Test
	public void firstRunShowsTheGuideThenTheCityScreenAndEndsOnTheHomeScreenOfTheCity() {
		SearchActivity home = firstRun("广州");
		assertEquals(Arrays.asList("全部美食", "广东菜", "港式茶点", "海鲜", "川味菜", "火锅", "西餐", "更多"),
				names(home.findViewById(R.id.gvnsCuisine)));
		assertEquals("广州", prefs().getString("location_city", null));
		assertEquals("103", prefs().getString("location_cityid", null));
		assertEquals("1.0", prefs().getString("last_open_version", null));
	}

	@Test
	public void theHomeScreenShowsTheCitysAreasAdsAndOffers() {
		SearchActivity home = firstRun("广州");
		home.findViewById(R.id.layoutBusinessArea).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.gvnsBusinessArea).getVisibility());
		assertEquals(Arrays.asList("天河城", "北京路", "珠江新城", "上下九", "江南西", "更多"),
				names(home.findViewById(R.id.gvnsBusinessArea)));
		ViewGroup ads = home.findViewById(R.id.slAdmob);
		// The ad slider is filled in the background, so this waits for its three children.
		idleUntil(() -> ads.getChildCount() == 3);
		// the two offers, and the first again at the end
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.slDiscount)).getChildCount());
		assertEquals("美食卡特惠餐厅", ((Button) home.findViewById(R.id.btnAdmobLocal)).getText().toString());
	}

	@Test
	public void theCityButtonChangesTheCityAndRestartsTheLauncher() {
		SearchActivity home = firstRun("广州");
		Button city = home.findViewById(R.id.btnChangeCity);
		assertEquals("广州", city.getText().toString());
		city.performClick();
		ChangeCityActivity cities = next(home, ChangeCityActivity.class);
		pickCity(cities, "深圳");
		// Picking a city restarts the launcher, which then opens the home screen for the new city.
		home = next(next(cities, LauncherActivity.class), SearchActivity.class);
		assertEquals("深圳", ((Button) home.findViewById(R.id.btnChangeCity)).getText().toString());
		// the new city's data fetched in full
		assertEquals("104", calls("getFirstRunData").get(1).get("cityId"));
	}

	@Test
	public void theCityScreenOffersTheCityOfTheTypedPinyin() {
		LauncherActivity launcher = startLauncher();
		ChangeCityActivity cities = throughGuide(launcher);
		idleUntil(() -> cities.findViewById(android.R.id.list).getVisibility() == View.VISIBLE);
		AutoCompleteTextView input = cities.findViewById(R.id.change_city_auto_text);
		input.requestFocus();
		input.setText("sz");
		// Filtering runs in the background, and "sz" matches one city by its initials.
		idleUntil(() -> input.getAdapter().getCount() == 1);
		assertEquals("SZ,深圳", input.getAdapter().getItem(0));
		// a tap on the row offered below the field
		input.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Returning to the launcher hands it the choice, which it stores in location_city.
		back(cities, launcher);
		assertEquals("深圳", prefs().getString("location_city", null));
	}

	@Test
	public void aSecondStartSkipsTheGuideAndTheCityScreen() {
		firstRun("广州");
		next(startLauncher(), SearchActivity.class);
		// Across both starts, the first-run data and the each-run data are each fetched only once.
		assertEquals(1, calls("getFirstRunData").size());
		assertEquals(1, calls("getEachRunData").size());
	}

	@Test
	public void serverNotAnsweringShowsNetworkError() throws Exception {
		// With the server stopped, the launcher's request fails, and pressing OK on the error
		// dialog finishes the launcher.
		StandInServer.stop();
		LauncherActivity launcher = startIn广州();
		CustomDialog dialog = dialog();
		assertEquals(launcher.getString(R.string.networkerror), dialog.getMsg());
		dialog.findViewById(R.id.btnOK).performClick();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void noNetworkShowsNetworkUnavailable() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means the launcher reports the network as unavailable before it calls
		// the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		LauncherActivity launcher = startIn广州();
		assertEquals(ResourceAccessor.getNetworkUnavailableMsg(launcher), dialog().getMsg());
	}

	@Test
	public void aCityWithoutDataAsksForAnotherCity() {
		LauncherActivity launcher = startLauncher();
		ChangeCityActivity cities = throughGuide(launcher);
		pickCity(cities, "上海");
		back(cities, launcher);
		CustomDialog dialog = dialog();
		// The server has no data for 上海, so the launcher asks for another city and then reopens
		// the city screen.
		assertEquals("亲，很遗憾，没有找到上海的数据，切换到其他城市吧！", dialog.getMsg());
		dialog.findViewById(R.id.btnOK).performClick();
		next(launcher, ChangeCityActivity.class);
	}

	@Test
	public void leavingTheCityScreenAsksAgainAndReopensIt() {
		LauncherActivity launcher = startLauncher();
		ChangeCityActivity cities = throughGuide(launcher);
		// A down and an up event together make one back press.
		cities.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		cities.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		back(cities, launcher);
		CustomDialog dialog = dialog();
		assertTrue(dialog.getMsg().startsWith("您确定要退出"));
		// Cancel on the exit question sends the user back to the city screen.
		dialog.findViewById(R.id.btnCancel).performClick();
		next(launcher, ChangeCityActivity.class);
	}
}
