/*
 * Checks that starting the launcher uploads the stored traffic counters and then zeroes them. The
 * counters are written to the NetTrafficMonitor preferences before the launcher is built. The test
 * then waits for the mobile counter to reach 0 and reads the upload call from the server log.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import com.welnelio.restaurant.comm.NetTrafficMonitor;
import com.welnelio.restaurant.comm.StatNetTrafficApi;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The traffic counters and their upload when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest extends AppTestCase {

	@Test
	public void uploadResetsCounters() {
		Application app = RuntimeEnvironment.getApplication();
		// A chosen city, which the upload sends as cityId.
		BroadcastTest.chooseGuangzhou();
		// A launcher of an earlier test left the monitor on, as the app does until it exits.
		StatNetTrafficApi.exit(app);
		SharedPreferences counters = app.getSharedPreferences(NetTrafficMonitor.PREFS_TS, 0);
		// The counters are stored as strings, except the mobile total, which is a long.
		counters.edit().putString("gprsDown", "1500.0").putString("gprsUp", "500.0").putString("wifiDown", "2000.0")
				.putLong("mobile", 3000).commit();

		Robolectric.buildActivity(LauncherActivity.class).setup();
		// The mobile counter dropping to 0 shows that the upload has happened.
		idleUntil(() -> counters.getLong("mobile", -1) == 0);
		Map<String, String> upload = mServer.mLog.stream()
				.filter(call -> "uploadTraffic".equals(call.get("method"))).findFirst().get();
		// The values are sent as whole numbers even though the counters were stored with a
		// fraction: wifiDown "2000.0" goes up as "2000".
		assertEquals("5000", upload.get("traffic"));
		assertEquals("2000", upload.get("wifi"));
		assertEquals("103", upload.get("cityId"));
		assertEquals(0, counters.getLong("wifi", -1));
	}
}
