/*
 * Checks the periodic push check. CommTools.setBroadcastAlarm schedules an alarm, and firing its
 * PendingIntent starts NotificationService. The service posts notifications for plans above the
 * max_plan_id stored in the "notification" preferences, then raises that mark. Turning the switch
 * off in the "push_setting" preferences stops the chain before the service starts. setUp selects
 * 广州 as the city before every test.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The half-hourly check the home screen sets, and the notifications it leads to. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestCase {

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		BroadcastTest.chooseGuangzhou();
	}

	/** Sets the alarm as SearchActivity does and lets it go off. */
	private void alarmGoesOff() throws Exception {
		CommTools.setBroadcastAlarm(mApp);
		// The shadow's next scheduled alarm is the one just set; sending its PendingIntent does
		// what the alarm would do when it goes off.
		shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		idleUntil(() -> true);
	}

	@Test
	public void alarmPostsOnlyNewPlans() throws Exception {
		// plan 1 was posted at an earlier check
		mApp.getSharedPreferences("notification", 0).edit().putInt("max_plan_id", 1).commit();
		alarmGoesOff();
		// The started service is only recorded, not run, so the test builds it from that intent
		// and calls onStartCommand itself.
		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		NotificationService service = Robolectric.buildService(NotificationService.class, started).create()
				.startCommand(0, 1).get();
		// The service stops itself once its work is done.
		idleUntil(() -> shadowOf(service).isStoppedBySelf());

		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// The notification id is the plan id, 2.
		Notification plan2 = shadowOf(nm).getNotification(2);
		assertEquals("天河城美食卡特惠", plan2.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(plan2.contentIntent).getSavedIntent();
		assertEquals(PromotionDetailActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("1", tap.getStringExtra("promotionId"));
		// The mark rises to the newest posted plan, so the next check skips plan 2.
		assertEquals(2, mApp.getSharedPreferences("notification", 0).getInt("max_plan_id", 0));
	}

	@Test
	public void pushSettingOffStartsNothing() throws Exception {
		// as MoreActivity's switch stores it
		mApp.getSharedPreferences("push_setting", 0).edit().putBoolean("push_setting_on", false).commit();
		alarmGoesOff();
		// A null result means no service was started.
		assertNull(shadowOf(mApp).getNextStartedService());
	}
}
