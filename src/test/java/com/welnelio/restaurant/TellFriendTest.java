/*
 * Checks the share screen. It loads its note text from the server's softShare table and rejects
 * the form while any friend's number is invalid. Once all numbers are valid, it sends the share
 * and records each friend in softShareSent. The text and field helpers come from LoginTest, and
 * lastCall from SearchTest.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;

import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Telling friends by SMS (a screen that nothing in the program opens). */
@RunWith(RobolectricTestRunner.class)
public class TellFriendTest extends AppTestCase {

	@Test
	public void everyFriendsNumberMustBeValidThenTheyAreTold() throws Exception {
		TellFriendActivity tell = Robolectric.buildActivity(TellFriendActivity.class).setup().get();
		// The note arrives from getShareAppMsg after the screen starts, so the test waits for it
		// before comparing.
		idleUntil(() -> LoginTest.text(tell, R.id.tvNote).length() > 0);
		assertEquals(mServer.table("softShare").getJSONObject(0).getString("context"),
				LoginTest.text(tell, R.id.tvNote));
		assertEquals("restaurant", new JSONObject(SearchTest.lastCall(mServer, "getShareAppMsg").get("req"))
				.getString("samClassid"));
		LoginTest.field(tell, R.id.etPhone).setText("13800138000");
		// Friend entries are separated by commas and may carry a name before a colon; the toast
		// names the seven-digit second number.
		LoginTest.field(tell, R.id.etFriendPhone).setText("小李:13900139000,1390013");
		tell.findViewById(R.id.btnOK).performClick();
		assertEquals("好友电话号码“1390013”无效，请重新输入", ShadowToast.getTextOfLatestToast());

		// A trailing comma leaves an empty entry, which is not reported as invalid.
		LoginTest.field(tell, R.id.etFriendPhone).setText("小李:13900139000,13700137000,");
		tell.findViewById(R.id.btnOK).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("软件分享成功", ((CustomDialog) ShadowDialog.getLatestDialog()).getMsg());
		// Row 1 holds the second friend, so each number is stored as its own row in input order.
		assertEquals("13700137000", mServer.table("softShareSent").getJSONObject(1).getString("friendPhone"));
	}
}
