/*
 * Drives the table-booking flow against a logged-in user: it opens the booking form the way the
 * restaurant detail screen does, fills it, and checks the row added to the server's order table
 * and the screens that show that order afterwards. Each screen is built from the intent the app
 * itself started, and idleUntil waits for each background load before any view is read.
 * openBooking and pickDate are the steps the tests share. pickDate returns the chosen day as
 * yyyy-MM-dd, so the assertions can compare it with the stored booking time and the detail screen.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.ui.RecognizerDialog;
import com.welnelio.shareModule.comm.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a table at a restaurant and following the order. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTestCase {

	@Before
	public void logInUser() {
		// Runs before every test, so the booking form and the order list always have a customer;
		// the custId asserted below expects the one this login sets.
		logIn();
	}

	@Test
	public void bookingIsListedAndShown() throws Exception {
		BookingActivity booking = openBooking();
		((EditText) booking.findViewById(R.id.etNum)).setText("4");
		// One day ahead keeps the booking time in the future. refusesBadNameAndPastTime passes -1
		// to reach the past-time check instead.
		String day = pickDate(booking, 1);
		booking.findViewById(R.id.btnOK).performClick();
		// The confirmation dialog appears only after the order call returns, so the order table is
		// read after this wait and not before.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		JSONArray stored = mServer.table("order");
		// The newest order is the last row; the table can hold earlier rows, so the index is
		// length minus one.
		JSONObject order = stored.getJSONObject(stored.length() - 1);
		assertEquals("2001", order.getString("custId"));
		// Only the date is known here; the time part is whatever the form submits, so any HH:mm:ss
		// is accepted after the picked day.
		assertTrue(order.getString("bookTime").matches(day + " \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(((CustomDialog) ShadowDialog.getLatestDialog()).getMsg()
				.startsWith("您的订单号：" + order.getString("orderId") + "\n"));

		// The user's orders, opened as UserActivity does; an item opens its detail.
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)).setup().get();
		ListView lv = (ListView) orders.findViewById(R.id.lv);
		// The list gets its adapter only once the orders have loaded.
		idleUntil(() -> lv.getAdapter() != null);
		// getView builds the first row directly, so the row can be read without a layout pass.
		View item = lv.getAdapter().getView(0, null, lv);
		assertEquals("荔湾人家酒家", ((TextView) item.findViewById(R.id.tvRestaurantName)).getText().toString());
		lv.performItemClick(item, 0, 0);
		// The item click only records the started intent; the detail screen is built from that
		// intent, just as the app would open it.
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				shadowOf(orders).getNextStartedActivity()).setup().get();
		// The scroll view becomes visible once the order's detail has loaded.
		idleUntil(() -> detail.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
		assertTrue(text(detail, R.id.tvMealTime).startsWith(day));
		assertEquals("4人", text(detail, R.id.tvNum));
		assertEquals("张明", text(detail, R.id.tvUserName));
		assertEquals("原始订单", text(detail, R.id.tvStatus));
	}

	@Test
	public void refusesBadNameAndPastTime() {
		BookingActivity booking = openBooking();
		((EditText) booking.findViewById(R.id.etNum)).setText("2");
		EditText name = (EditText) booking.findViewById(R.id.etName);
		name.setText("A");
		booking.findViewById(R.id.btnOK).performClick();
		assertEquals("姓名应为2-10个中文字符或2-30个英文字符", ShadowToast.getTextOfLatestToast());
		// A refused name is cleared from the field as well as reported in the toast.
		assertEquals("", name.getText().toString());

		name.setText("张明");
		// The name is valid now, so the only thing refused is yesterday's date.
		pickDate(booking, -1);
		booking.findViewById(R.id.btnOK).performClick();
		assertEquals("订单时间不能早于当前时间！", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the server.
		assertEquals(0, countCalls("createOrder"));
	}

	@Test
	public void cancelsOrder() throws Exception {
		// Status "1" is the state in which the detail screen offers a cancel button. This row goes
		// straight into the server's table, and no booking is made.
		JSONObject order = new JSONObject().put("orderId", "7").put("custId", "2001").put("restaurantId", "1")
				.put("restaurantName", "荔湾人家酒家").put("createTime", "2030-01-01 10:00:00")
				.put("bookTime", "2030-01-02 18:30:00").put("orderStatus", "1");
		mServer.table("order").put(order);
		// Opened as OrderActivity opens an order's detail.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
		intent.putExtra("orderId", "7");
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		View cancel = detail.findViewById(R.id.btnCancelOrder);
		idleUntil(() -> cancel.getVisibility() == View.VISIBLE);
		cancel.performClick();
		// The button hides once the cancel call returns. JSONArray.put stored this same
		// JSONObject, so the orderStatus check below reads the value the server wrote into the
		// row.
		idleUntil(() -> cancel.getVisibility() == View.GONE);
		assertEquals("已取消", text(detail, R.id.tvStatus));
		assertEquals("4", order.getString("orderStatus"));
		// The result goes back to whatever started the detail screen.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void voiceIsAddedToNote() {
		BookingActivity booking = openBooking();
		EditText note = (EditText) booking.findViewById(R.id.etNote);
		note.setText("靠窗");
		// The tap opens the speech dialog, which is then read back as the latest dialog.
		booking.findViewById(R.id.imgNoteVoice).performClick();
		// The speech dialog stand-in hands on what a test supplies as recognised.
		RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
		RecognizerResult result = new RecognizerResult();
		result.text = "，要安静";
		// Results arrive through the dialog's listener and then onEnd; the recognised text is
		// appended to the note already typed, not put in its place.
		dialog.getListener().onResults(new ArrayList<RecognizerResult>(Arrays.asList(result)), true);
		dialog.getListener().onEnd(null);
		assertEquals("靠窗，要安静", note.getText().toString());
	}

	/** The booking form as RestaurantDetailActivity opens it. */
	private static BookingActivity openBooking() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class);
		intent.putExtra("restaurantId", "1");
		intent.putExtra("bookPhone", "020-83301137");
		// setup runs create, start and resume, so the form is ready to fill.
		return Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
	}

	/** Picks the day so many days from today in the date dialog; returns it as yyyy-MM-dd. */
	private static String pickDate(BookingActivity booking, int days) {
		Calendar day = Calendar.getInstance();
		// days may be negative; Calendar.add rolls the month and the year, so January 1 with -1
		// gives December 31 of the year before.
		day.add(Calendar.DAY_OF_MONTH, days);
		booking.findViewById(R.id.tvDate).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// OK sets the form's date; the wait lets the dialog finish closing before the form is used
		// again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> !dialog.isShowing());
		// This formats the same Calendar the dialog was given, so the string matches the picked
		// day even across a month change.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
