/*
 * Covers writing a restaurant comment and listing a restaurant's comments. fill builds the comment
 * form from the intent it is given, sets four stars on the named rating bars, and enters a price.
 * The tests then check the row added to the server's comment table, or that no addComment call was
 * made. The first test also hands the form's result back to the detail screen, and opens the
 * comment list from that screen.
 */
package com.welnelio.restaurant;

import static com.welnelio.restaurant.RestaurantDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.entity.CommentInfo;
import com.welnelio.restaurant.view.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing a comment from the detail screen and listing a restaurant's comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest extends AppTestCase {

	@Test
	public void writtenCommentIsShownAndListed() throws Exception {
		logIn();
		// The phrases as LauncherActivity stores COMMENT_OPTIONS from the first-run data.
		((CTApplication) RuntimeEnvironment.getApplication()).setCommentTextList("[\"味道不错\",\"服务热情\"]");
		// Opens the detail screen for restaurant 3.
		RestaurantDetailActivity detail = RestaurantDetailTest.open("3");
		detail.findViewById(R.id.btnComment).performClick();
		// The form is started for a result; peek leaves the intent in place so receiveResult below
		// can answer that same request.
		Intent write = shadowOf(detail).peekNextStartedActivityForResult().intent;
		WriteCommentActivity form = fill(write, R.id.rbTotal, R.id.rbTaste, R.id.rbEnviroment, R.id.rbService);
		((GridView) form.findViewById(R.id.gv)).performItemClick(null, 0, 0);
		form.findViewById(R.id.btnOK).performClick();
		RestaurantDetailTest.dialog("亲，您的点评发表成功，欢迎继续点评，获取更多积分哦！");
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Index 2: the comment table already holds two rows before this one.
		JSONObject row = mServer.table("comment").getJSONObject(2);
		assertEquals("2001", row.getString("custId"));
		assertEquals("3", row.getString("TASTE"));

		// Handing RESULT_OK back makes the detail screen reload and show the newest comment.
		shadowOf(detail).receiveResult(write, Activity.RESULT_OK, null);
		idleUntil(() -> text(detail, R.id.tvCommentContent).equals("味道不错"));
		detail.findViewById(R.id.layoutComment).performClick();
		ListView lv = SearchTest.showList(CommentActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals(" 味道不错", ((CommentInfo) lv.getItemAtPosition(0)).getContent());
	}

	@Test
	public void commentWithoutEveryRatingIsRefused() {
		Intent write = new Intent().putExtra("restaurantId", "3");
		// The service rating is left at zero, which alone is enough for the refusal.
		WriteCommentActivity form = fill(write, R.id.rbTotal, R.id.rbTaste, R.id.rbEnviroment);
		((EditText) form.findViewById(R.id.etContent)).setText("味道不错");
		form.findViewById(R.id.btnOK).performClick();
		assertEquals("评分不能为0", ShadowToast.getTextOfLatestToast());
		assertEquals(0, countCalls("addComment"));
	}

	/** The comment form with four stars on the given ratings and an average price. */
	private static WriteCommentActivity fill(Intent write, int... ratings) {
		WriteCommentActivity form = Robolectric.buildActivity(WriteCommentActivity.class,
				write.setClass(RuntimeEnvironment.getApplication(), WriteCommentActivity.class)).setup().get();
		for (int id : ratings) {
			((RatingBar) form.findViewById(id)).setRating(4);
		}
		((EditText) form.findViewById(R.id.etPrice)).setText("30");
		return form;
	}
}
