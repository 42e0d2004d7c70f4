/*
 * Drives the older coupon, local-food, recently-viewed and calendar screens under Robolectric
 * against the server that AppTestCase provides as mServer, checking both what each screen shows
 * and which request it sent. Lists fill from later replies, so each step waits with idleUntil for
 * an adapter, a row count or children before reading rows. Requests are read back from the
 * server's log through lastReq, and filters and alerts are answered through Robolectric's shadow
 * dialogs.
 */
package com.welnelio.restaurant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mapabc.mapapi.MapView;
import com.welnelio.restaurant.AppTestCase;
import com.welnelio.restaurant.RestaurantDetailActivity;
import com.welnelio.restaurant.RestaurantDetailTest;
import com.welnelio.restaurant.usercontrol.ScrollLayout;
import com.welnelio.restaurant.view.database.ReviewHistoryDBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The older version's own screens: coupons, local food, recently viewed, the date picker. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends AppTestCase {

	@Test
	public void couponsAreListedAndFiltered() throws Exception {
		// The first run for 广州 stores the city, its districts and cuisines the coupon screen filters by.
		firstRun("广州");
		// setup runs the whole create, start and resume cycle, but the list is filled by a later
		// reply, hence the wait for an adapter.
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
		ListView lv = coupons.findViewById(R.id.lvCoupon);
		idleUntil(() -> lv.getAdapter() != null);
		// The title counts the merchants of the unfiltered list: two for 广州.
		assertEquals("优惠券【2户商家】", text(coupons, R.id.tvTitle));
		assertEquals("越秀海鲜舫", text(lv.getAdapter().getView(0, null, lv), R.id.tvCompanyName));

		// Picking 天河区 sends a new coupon request carrying that district's id, 1034, and the list
		// narrows to one row.
		choose(coupons, R.id.layoutDistrict, "天河区");
		idleUntil(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("珠江新城海鲜酒家：在线预订享8.8折", text(row, R.id.tvCouponTitle));
		assertEquals("天河区", text(row, R.id.tvDistrict));
		assertTrue(lastReq("coupon").contains("\"districtId\":\"1034\""));
		// A row click opens the restaurant detail with the coupon's RestaurantId, 11 here.
		lv.performItemClick(row, 0, 0);
		Intent detail = shadowOf(coupons).getNextStartedActivity();
		assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", detail.getStringExtra("RestaurantId"));

		// Both 天河区 coupons are from 特约 restaurants: the other status finds none and is put back.
		choose(coupons, R.id.layoutBookStatus, "非特约商家");
		// A progress dialog shows while the request runs, so the wait skips it and stops at the
		// alert that reports no results.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		assertTrue(lastReq("coupon").contains("\"bookingStatus\":\"0\""));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming that alert sets the status filter back to 全部商家, while the list keeps its
		// single 天河区 row.
		idleUntil(() -> "全部商家".equals(text(coupons, R.id.tvBookStatus)));
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void localFoodShowsItsRestaurants() throws Exception {
		LocalFoodActivity foods = localFoods();
		ListView lv = foods.findViewById(R.id.lvLocalFood);
		// The title counts the city's foods, three for 广州.
		assertEquals("本地美食【3种美食】", text(foods, R.id.tvTitle));
		// Tapping the first row's more link, not the row itself, opens the description screen for
		// 白切鸡.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tvDescMore).performClick();
		LocalFoodDetailDescActivity desc = next(foods, LocalFoodDetailDescActivity.class);
		assertEquals("白切鸡|简介", text(desc, R.id.tvTitle));
		desc.findViewById(R.id.layoutLocalFoodCompany).performClick();

		LocalFoodDetailActivity detail = next(desc, LocalFoodDetailActivity.class);
		ScrollLayout companies = detail.findViewById(R.id.slCompany);
		// The detail screen adds one child to the ScrollLayout per recommended restaurant once the
		// reply arrives.
		idleUntil(() -> companies.getChildCount() == 3);
		assertEquals("白切鸡|推荐商家", text(detail, R.id.tvTitle));
		assertEquals("荔湾人家酒家", text(companies.getChildAt(0), R.id.tvCompanyName));
		assertEquals("越秀粤菜馆", text(companies.getChildAt(2), R.id.tvCompanyName));
		// tvMapId holds the company's 1-based position, so the third child shows 3.
		assertEquals("3", text(companies.getChildAt(2), R.id.tvMapId));
		// Waits until the screen has asked for a restaurant image before the click below.
		idleUntil(() -> lastReq("restaurantImage") != null);
		companies.getChildAt(0).findViewById(R.id.layoutCompanyInfo).performClick();
		// A tap on the first company's info opens its detail with RestaurantId 1.
		assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("RestaurantId"));
	}

	@Test
	public void localFoodMapShowsItsRestaurants() throws Exception {
		LocalFoodActivity foods = localFoods();
		((ListView) foods.findViewById(R.id.lvLocalFood)).performItemClick(null, 1, 1);
		LocalFoodDetailActivity detail = next(foods, LocalFoodDetailActivity.class);
		idleUntil(() -> ((ScrollLayout) detail.findViewById(R.id.slCompany)).getChildCount() == 2);
		detail.findViewById(R.id.layoutMap).performClick();

		// 虾饺's two restaurants, numbered in the list's order; the map centred on the first, 西关早茶楼
		RestaurantListMapActivity map = next(detail, RestaurantListMapActivity.class);
		assertEquals("搜索【2户商家】", text(map, R.id.tvTitle));
		MapView mapView = map.findViewById(R.id.mvSearchResult);
		assertEquals(2, mapView.getOverlays().size());
		assertEquals("1", mapView.getOverlays().get(1).getItem(0).getSnippet());
		// The centre is in microdegrees: 23123981 and 113247261 are latitude 23.123981 and
		// longitude 113.247261.
		assertEquals(23123981, mapView.getMapCenter().getLatitudeE6());
		assertEquals(113247261, mapView.getMapCenter().getLongitudeE6());

		// the second marker's popup opens 天河城茶餐厅's detail
		mapView.getChildAt(1).performClick();
		// The popup is looked up inside the map view. After the marker's click it must be visible
		// and filled from the second restaurant.
		View popup = mapView.findViewById(R.id.layoutMain);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("天河城茶餐厅", text(popup, R.id.tvName));
		assertEquals("港式茶点", text(popup, R.id.tvCuisine));
		assertEquals("￥45", text(popup, R.id.tvPrice));
		assertEquals("天河区天河城路66号", text(popup, R.id.tvAddress));
		popup.performClick();
		// Clicking the popup itself opens the detail of the restaurant it shows, id 8.
		Intent open = shadowOf(map).getNextStartedActivity();
		assertEquals(RestaurantDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("8", open.getStringExtra("RestaurantId"));
	}

	@Test
	public void recentlyViewedAreListedThenCleared() throws Exception {
		// two restaurants' details, as the lists open them
		RestaurantDetailTest.open("1");
		// Each open records a view in the history database, and 2 is opened last.
		RestaurantDetailTest.open("2");
		RecentActivity recent = Robolectric.buildActivity(RecentActivity.class).setup().get();
		ListView lv = recent.findViewById(R.id.recentList);
		idleUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 0 is restaurant 2, the last one opened, so the list runs newest first.
		View newest = lv.getAdapter().getView(0, null, lv);
		assertEquals("西关早茶楼", text(newest, R.id.tvResName));
		lv.performItemClick(newest, 0, 0);
		assertEquals("2", shadowOf(recent).getNextStartedActivity().getStringExtra("RestaurantId"));

		// Delete asks for confirmation first. Its OK clears the history table and then raises a
		// second alert.
		recent.findViewById(R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends when a newer alert replaces the confirmation, and by then the rows are
		// gone.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		try (Cursor rows = ReviewHistoryDBHelper.getInstance(recent).select()) {
			assertEquals(0, rows.getCount());
		}
		// Acknowledging that second alert closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> recent.isFinishing());
	}

	@Test
	public void pickedDateIsReturned() {
		// SelectedTime, given as an unpadded year-month-day string, sets the month shown first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCalendarActivity.class)
				.putExtra("SelectedTime", "2012-6-30");
		SelectCalendarActivity calendar = Robolectric.buildActivity(SelectCalendarActivity.class, intent).setup().get();
		assertEquals("2012年6月", text(calendar, R.id.tvMonth));
		calendar.findViewById(R.id.btnNextMonth).performClick();
		assertEquals("2012年7月", text(calendar, R.id.tvMonth));
		// 2012-7-1 is a Sunday: the first cell after the seven weekday names.
		GridView days = calendar.findViewById(R.id.gvDays);
		// Cells 0 to 6 hold the weekday names and 2012-7-1 falls in cell 7, so cell 7 + (5 − 1) =
		// 11 holds day 5.
		assertEquals("5", days.getAdapter().getItem(11));
		days.performItemClick(null, 11, 11);
		// A picked day ends the screen at once, returning RESULT_OK and the unpadded date under
		// the extra "date".
		assertTrue(calendar.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
		assertEquals("2012-7-5", shadowOf(calendar).getResultIntent().getStringExtra("date"));
	}

	/** The local foods of 广州, the city chosen in the launcher's own preference keys, once loaded. */
	private static LocalFoodActivity localFoods() {
		// commit writes synchronously, so the activity built next already reads city 103 and
		// province 440000 when it is set up.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("location_cityid", "103").putString("location_provincecode", "440000").commit();
		LocalFoodActivity foods = Robolectric.buildActivity(LocalFoodActivity.class).setup().get();
		idleUntil(() -> ((ListView) foods.findViewById(R.id.lvLocalFood)).getAdapter() != null);
		return foods;
	}

	/** Opens a filter of the coupon screen and picks the item of that name. */
	private static void choose(Activity screen, int filter, String item) {
		screen.findViewById(filter).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// indexOf gives -1 for a name the dialog doesn't list, so the item name must match the
		// dialog's text exactly.
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
	}

	/** The req of the last call to that path, or null. */
	private String lastReq(String path) {
		String req = null;
		// Iterates over a copy of the log, so entries the server adds meanwhile can't disturb the
		// loop.
		for (Map<String, String> call : new ArrayList<Map<String, String>>(mServer.mLog)) {
			// Each match overwrites the last, so the latest call to that path wins, and a path
			// never called leaves null.
			req = path.equals(call.get("path")) ? call.get("req") : req;
		}
		return req;
	}

	/**
	 * Both text helpers cast to TextView, so the id must name a TextView or a subclass.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
