/*
 * Gives app tests helpers that drive screens as a user would: start the launcher, take each
 * activity it starts, wait for a screen to finish and pass its result back, and run the main
 * looper until a condition holds. firstRun chains these through the guide, the city list and the
 * home screen, calling onScreen at each stop so a subclass can inspect it. Before each test, the
 * listed statics are nulled by reflection and a fresh server is started in mServer. The counting
 * and SMS helpers read that server's call log.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.welnelio.restaurant.entity.CityInfo;
import com.welnelio.restaurant.view.R;

import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.UserInfo;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Base of the app's tests: the stand-in server with fresh data, and the app's static singletons cleared, since
 * Robolectric gives each test a new application in the same class loader.
 */
public abstract class AppTestCase {

	/** Static fields that keep a Context, a database or a position from an earlier test. */
	private static final String[][] STATICS = {
			{ "com.welnelio.restaurant.database.CityDBHelper", "instance" },
			{ "com.welnelio.restaurant.database.CuisineDBHelper", "instance" },
			{ "com.welnelio.restaurant.database.SearchHistoryDBHelper", "instance" },
			{ "com.welnelio.restaurant.database.BusinessAreaDBHelper", "instance" },
			{ "com.welnelio.restaurant.view.database.AllCityDBHelper", "instance" },
			{ "com.welnelio.restaurant.view.database.CuisineDBHelper", "instance" },
			{ "com.welnelio.restaurant.view.database.DistrictDBHelper", "instance" },
			{ "com.welnelio.restaurant.view.database.ReviewHistoryDBHelper", "instance" },
			{ "com.welnelio.restaurant.comm.CommTools", "sSendRequestJson" },
			{ "com.welnelio.restaurant.comm.CommTools", "sSendRequestFile" },
			{ "com.welnelio.restaurant.comm.Locate", "mInstance" },
			{ "com.ralbetro.location.RalbetroLocation", "instance" },
			{ "com.ralbetro.location.RalbetroLocation", "curLoc" },
			{ "com.ralbetro.location.RalbetroLocation", "ctx" },
			{ "com.welnelio.shareModule.comm.Log", "mContext" },
			{ "com.welnelio.statapi.StatApi", "mContext" } };

	protected StandInServer mServer;

	@Before
	public void setUpApp() throws Exception {
		for (String[] s : STATICS) {
			// Class.forName and getDeclaredField throw if a listed class or field is renamed,
			// which fails setup for every test.
			Field field = Class.forName(s[0]).getDeclaredField(s[1]);
			field.setAccessible(true);
			// A null receiver works only for static fields, and setAccessible is needed because
			// the fields are private.
			field.set(null, null);
		}
		// Started after the statics are cleared, once per test.
		mServer = StandInServer.start();
	}

	/** Logs the data's user 1001 in as LoginActivity does on success (setUserInfo, then setLogin). */
	protected static UserInfo logIn() {
		UserInfo user = new UserInfo();
		user.muid = "1001";
		user.custId = "2001";
		user.phone = "13800138000";
		user.realname = "张明";
		user.sex = "1";
		user.birthday = "1985-06-15";
		LoginUtil.setUserInfo(RuntimeEnvironment.getApplication(), user);
		LoginUtil.setLogin(RuntimeEnvironment.getApplication(), true);
		return user;
	}

	/** How many calls of the method reached the server in this test. */
	protected long countCalls(String method) {
		// Each log entry is a map, and only entries whose "method" value equals the argument are
		// counted.
		return mServer.mLog.stream().filter(c -> method.equals(c.get("method"))).count();
	}

	/** The code (the last six characters) of the last SMS the server sent. */
	protected String smsCode() {
		String sms = null;
		// Keeps the text of the last "sms" entry. If there is none, sms stays null and substring
		// throws, so a code must have been sent first.
		for (Map<String, String> entry : mServer.mLog) {
			sms = "sms".equals(entry.get("path")) ? entry.get("text") : sms;
		}
		return sms.substring(sms.length() - 6);
	}

	/** Runs the main looper (and lets background tasks finish) until the condition holds, at most 60 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		// Each round idles the main looper and sleeps 20 ms so background threads can post their
		// results. After 60 s the assert fails the test.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle runs whatever the last step posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Called with each screen the first run reaches, once it shows what it loaded (StartApp prints it). */
	protected void onScreen(Activity screen) {
	}

	/** The launcher, started from its launcher intent as Android starts it. */
	protected static LauncherActivity startLauncher() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
		// setup drives the activity through create, start and resume, as a real start would.
		return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
	}

	/** Starts the screen that from opened next, as Android would; it must be of the given class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// peek leaves the intent queued, and getNextStartedActivity then removes it, so each
		// started intent is used once.
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the screen has finished and hands its result to the screen that started it for one. */
	protected static void back(Activity screen, Activity to) {
		idleUntil(() -> screen.isFinishing());
		// Passing the screen's own intent lets the starter match it to its request code.
		shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** Closes the guide that a first start shows and gives the city screen the launcher opens next. */
	protected ChangeCityActivity throughGuide(LauncherActivity launcher) {
		GuideActivity guide = next(launcher, GuideActivity.class);
		onScreen(guide);
		// This is the same close id that HelpViewFlowActivity wires to its close handler.
		guide.findViewById(R.id.circle_layout_close).performClick();
		back(guide, launcher);
		return next(launcher, ChangeCityActivity.class);
	}

	/** Taps the city of that name in the city screen's list, once the list is loaded. */
	protected void pickCity(ChangeCityActivity cities, String name) {
		ListView list = cities.findViewById(android.R.id.list);
		idleUntil(() -> list.getVisibility() == View.VISIBLE);
		onScreen(cities);
		int position = 0;
		// A linear search: the name must be in the adapter, or getItem runs past the end.
		while (!name.equals(((CityInfo) list.getAdapter().getItem(position)).getCityName())) {
			position++;
		}
		// getChildAt counts from the first visible row, so the city's row must currently be laid
		// out.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/**
	 * The first run as a user goes through it, from the launcher intent: the guide closed, the city picked on
	 * the city screen, up to the home screen, returned once it shows the city's data.
	 */
	protected SearchActivity firstRun(String city) {
		LauncherActivity launcher = startLauncher();
		onScreen(launcher);
		ChangeCityActivity cities = throughGuide(launcher);
		pickCity(cities, city);
		// The launcher receives the city result before it starts the home screen.
		back(cities, launcher);
		SearchActivity home = next(launcher, SearchActivity.class);
		// The home screen is returned only once R.id.sv is visible.
		idleUntil(() -> home.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
		onScreen(home);
		return home;
	}
}
