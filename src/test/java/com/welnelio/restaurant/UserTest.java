/*
 * Covers what a logged-in user can do: change the password, read and delete a message, and open a
 * favourite. The @Before login gives every test a signed-in user. Each test builds its screen,
 * waits for the server's answer to fill it, and checks both the screen and the server's tables,
 * since reading, deleting and favouriting change rows there.
 */
package com.welnelio.restaurant;

import static com.welnelio.restaurant.LoginTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The logged-in user's password, messages and favourites. */
@RunWith(RobolectricTestRunner.class)
public class UserTest extends AppTestCase {

	@Before
	public void logInUser() {
		// Runs before every test, since each screen here needs a logged-in user.
		logIn();
	}

	@Test
	public void changedPasswordLogsIn() {
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		field(change, R.id.etOldPwd).setText("123456");
		field(change, R.id.etNewPwd).setText("n3wpass");
		field(change, R.id.etRePwd).setText("n3wpass");
		// The old password must match the one logIn used, and the new one is given twice.
		change.findViewById(R.id.btnOK).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertEquals("密码修改成功!", ((CustomDialog) ShadowDialog.getLatestDialog()).getMsg());

		// Logging out locally means the next login must succeed with the new password.
		LoginUtil.setLogin(RuntimeEnvironment.getApplication(), false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginTest.logIn(login, "13800138000", "n3wpass");
		// The login screen finishes only after a successful login.
		idleUntil(login::isFinishing);
		assertTrue(LoginUtil.isLogin(login));
	}

	@Test
	public void messageIsReadThenDeleted() throws Exception {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView lv = (ListView) messages.findViewById(R.id.lv);
		idleUntil(() -> lv.getAdapter() != null);
		// The server's message table holds three messages.
		assertEquals(3, lv.getAdapter().getCount());
		View item = lv.getAdapter().getView(0, null, lv);
		assertEquals("积分兑换活动开始了", ((TextView) item.findViewById(R.id.tvTitle)).getText().toString());
		// Opening an item starts MessageDetailActivity, which is built from that intent below.
		lv.performItemClick(item, 0, 0);

		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
				shadowOf(messages).getNextStartedActivity()).setup().get();
		JSONObject message = mServer.table("message").getJSONObject(2);
		// The detail screen sets RESULT_OK once it has marked the message read, which STATUS "1"
		// on the row shows.
		idleUntil(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
		assertEquals("1", message.getString("STATUS"));
		// The message body is loaded into the WebView as HTML data.
		WebView wv = (WebView) detail.findViewById(R.id.wv);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("30积分可兑换代金券一张"));

		detail.findViewById(R.id.imgRight).performClick();
		// The delete button asks for confirmation; OK deletes the message and closes the screen.
		ShadowDialog.getLatestDialog().findViewById(com.welnelio.shareModule.R.id.btnOK).performClick();
		idleUntil(detail::isFinishing);
		JSONArray left = mServer.table("message");
		for (int i = 0; i < left.length(); i++) {
			// The deleted message had ID 3, and no row with that ID may remain.
			assertTrue(!"3".equals(left.getJSONObject(i).getString("ID")));
		}
	}

	@Test
	public void favouritesListedAndOpened() throws Exception {
		// Favourites as the detail screen stores them (table "favorite").
		mServer.table("favorite").put(new JSONObject().put("userId", "1001").put("restaurantId", "3"));
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView lv = (ListView) favorites.findViewById(R.id.lv);
		idleUntil(() -> lv.getAdapter() != null);
		// Only the favourite added above is listed.
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(favorites).getNextStartedActivity();
		assertEquals(RestaurantDetailActivity.class.getName(), next.getComponent().getClassName());
		// The favourite's restaurantId is passed on as RestaurantId.
		assertEquals("3", next.getStringExtra("RestaurantId"));
	}
}
