/*
 * Checks the restaurant detail screen against the test server. open() builds the screen for a
 * restaurant id and waits until its content shows; fields are then compared with the server's
 * restaurant row, and the intent each action starts is inspected. Favouriting first sends the user
 * to login for a result, then adds and removes a row in the server's favorite table. Each step is
 * confirmed by the app's CustomDialog, which dialog() waits for by its message.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.ChooserActivity;
import com.welnelio.shareModule.comm.CustomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The restaurant detail screen: the server's data, the actions it starts, favourites. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantDetailTest extends AppTestCase {

	@Test
	public void showsServerDataAndStartsItsActions() throws Exception {
		// Row index 1 is the restaurant opened below as id 2.
		JSONObject res = mServer.table("restaurant").getJSONObject(1);
		RestaurantDetailActivity detail = open("2");
		assertEquals(res.getString("name"), text(detail, R.id.tvName));
		assertEquals("人均：￥60", text(detail, R.id.tvPrice));
		assertEquals(res.getString("address"), text(detail, R.id.tvAddress));
		assertEquals(res.getString("introduce"), text(detail, R.id.tvIntroduce));
		assertEquals("用户评论（1条）", text(detail, R.id.tvCommentTitle));
		assertEquals("虾饺皮薄，早茶点心地道。", text(detail, R.id.tvCommentContent));
		assertEquals("5", text(detail, R.id.tvCommentTaste));
		// The commenter's number appears masked in the middle.
		assertEquals("139*****000", text(detail, R.id.tvCommentPhone));

		detail.findViewById(R.id.layoutPhone).performClick();
		// The phone row dials the restaurant's number.
		assertEquals("tel:020-83301274", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.btnShare).performClick();
		// Sharing goes through a chooser whose EXTRA_INTENT carries text containing the restaurant
		// name.
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChooserActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains(res.getString("name")));
		detail.findViewById(R.id.layoutNearby).performClick();
		assertEquals(RestaurantNearbyActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		detail.findViewById(R.id.layoutBusOther).performClick();
		BusOtherActivity bus = Robolectric.buildActivity(BusOtherActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals(res.getString("business_time"), text(bus, R.id.tvBusinessTime));
		bus.findViewById(R.id.imgMessage).performClick();
		// The SMS intent's body is the traffic route.
		assertEquals(res.getString("traffic_route"), shadowOf(bus).getNextStartedActivity().getStringExtra("sms_body"));
	}

	@Test
	public void favouriteNeedsLoginThenIsAddedAndRemoved() throws Exception {
		RestaurantDetailActivity detail = open("1");
		Button favorite = (Button) detail.findViewById(R.id.btnFavorite);
		favorite.performClick();
		// peek leaves the intent in the queue; receiveResult below needs that same intent to
		// deliver the result to the detail screen.
		Intent login = shadowOf(detail).peekNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The user as LoginActivity sets it on success (setUserInfo, then setLogin) before returning RESULT_OK.
		logIn();
		shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
		// Waits for the content to be visible again before the next click.
		idleUntil(() -> detail.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);

		favorite.performClick();
		dialog("亲，您已成功收藏该商家！");
		// The button text toggles: 取消收藏 after adding, 收藏 after removing.
		assertEquals("取消收藏", favorite.getText().toString());
		JSONObject row = mServer.table("favorite").getJSONObject(0);
		// The row holds the logged-in user's id.
		assertEquals("1001", row.getString("userId"));
		assertEquals("1", row.getString("restaurantId"));
		favorite.performClick();
		dialog("亲，您已成功取消收藏该商家！");
		assertEquals("收藏", favorite.getText().toString());
		// Removing the favourite deletes its row, leaving the table empty.
		assertEquals(0, mServer.table("favorite").length());

		// Booking: the notice that the booking discount and the food card don't combine, then the form.
		detail.findViewById(R.id.btnBooking).performClick();
		// The notice's OK button leads on to the booking form.
		dialog("该商家支持号百订餐和美食卡，优惠不同享哦！").findViewById(R.id.btnOK).performClick();
		Intent booking = shadowOf(detail).getNextStartedActivity();
		assertEquals(BookingActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("1", booking.getStringExtra("restaurantId"));
	}


	/** The detail screen as the restaurant lists open it, once it shows the server's data. */
	public static RestaurantDetailActivity open(String restaurantId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantDetailActivity.class);
		intent.putExtra("RestaurantId", restaurantId);
		RestaurantDetailActivity detail = Robolectric.buildActivity(RestaurantDetailActivity.class, intent).setup()
				.get();
		// layoutContent becomes visible once the server's data is shown, so callers get a filled
		// screen.
		idleUntil(() -> detail.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Waits for the app's dialog with this message. */
	static CustomDialog dialog(String msg) {
		// The latest dialog may be an older one, so the check also requires it to be showing and
		// to carry this exact message.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& msg.equals(((CustomDialog) ShadowDialog.getLatestDialog()).getMsg()));
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	static String text(Activity activity, int id) {
		// Works the same way as LoginTest.text.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
