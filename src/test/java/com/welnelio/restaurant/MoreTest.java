/*
 * Checks the settings tab. The push switch is persisted, so a fresh MoreActivity and
 * CommTools.isPushSettingOn both see the same value, and the help list opens the text of the topic
 * that was picked.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings tab: the push switch and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTestCase {

	@Test
	public void pushSwitchIsStoredForTheReceiver() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The switch starts on, so one click turns it off.
		more.findViewById(R.id.imgPushSetting).performClick();
		// what NotificationReceiver reads at each check
		assertFalse(CommTools.isPushSettingOn(more));
		// A new activity instance reads the stored value, and its click turns the switch back on.
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.imgPushSetting).performClick();
		assertTrue(CommTools.isPushSettingOn(more));
	}

	@Test
	public void helpTopicOpensItsText() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.btnHelp).performClick();
		HelpActivity help = next(more, HelpActivity.class);
		ListView lv = help.findViewById(R.id.lv);
		assertEquals(5, lv.getAdapter().getCount());
		// Position 3 is the fourth of the five topics, so the detail screen shows help4_text.
		lv.performItemClick(null, 3, 3);
		HelpDetailActivity detail = next(help, HelpDetailActivity.class);
		assertEquals(help.getString(R.string.help4_text), LoginTest.text(detail, R.id.tvMsg));
	}
}
