/*
 * Checks two forms that post to the test server: the error report for a restaurant and the
 * suggestion of a new one. Each test fills the fields, presses OK, waits for the success dialog
 * through RestaurantDetailTest.dialog, and then reads the stored row from the server's table. The
 * suggestion test first shows a short phone number being refused with nothing stored.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.view.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reporting a restaurant's wrong data and suggesting a missing restaurant. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTestCase {

	@Test
	public void wrongDataReportIsStored() throws Exception {
		// Opened as the detail screen's error button opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckErrorActivity.class);
		intent.putExtra("restaurantId", "1");
		CheckErrorActivity form = Robolectric.buildActivity(CheckErrorActivity.class, intent).setup().get();
		((CheckBox) form.findViewById(R.id.chkPhone)).setChecked(true);
		((CheckBox) form.findViewById(R.id.chkOther)).setChecked(true);
		((EditText) form.findViewById(R.id.etNote)).setText("电话已停机");
		form.findViewById(R.id.btnOK).performClick();
		RestaurantDetailTest.dialog("信息提交成功！");
		JSONObject row = mServer.table("wrongReport").getJSONObject(0);
		assertEquals("1", row.getString("restaurantId"));
		// The two ticked boxes are sent as their type numbers, each one followed by a comma.
		assertEquals("3,4,", row.getString("type"));
		assertEquals("电话已停机", row.getString("remark"));
	}

	@Test
	public void suggestionIsRefusedForABadPhoneThenStored() throws Exception {
		// The launcher stores the city's cuisines and business areas that the form offers.
		SearchTest.openCity();
		CompanyAddActivity form = Robolectric.setupActivity(CompanyAddActivity.class);
		((EditText) form.findViewById(R.id.etName)).setText("沙面西餐厅");
		form.findViewById(R.id.btnCuisine).performClick();
		// The cuisine button opens a list dialog; item 0 is the first cuisine of
		// CommTools.getCuisineList, as the later assertion checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) form.findViewById(R.id.etAddress)).setText("沙面大街1号");
		((EditText) form.findViewById(R.id.etPhone)).setText("020-81210000");
		EditText userPhone = (EditText) form.findViewById(R.id.etUserPhone);
		userPhone.setText("1380013");
		form.findViewById(R.id.btnOK).performClick();
		// The phone is rejected before any request is made: a toast appears and the table stays
		// empty.
		assertEquals("您的手机号码输入有误！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, mServer.table("restaurantSuggestion").length());

		// The same form is sent again with only the phone corrected.
		userPhone.setText("13800138000");
		form.findViewById(R.id.btnOK).performClick();
		RestaurantDetailTest.dialog("信息提交成功！");
		JSONObject row = mServer.table("restaurantSuggestion").getJSONObject(0);
		assertEquals("沙面西餐厅", row.getString("restaurant"));
		assertEquals(CommTools.getCuisineList(form).get(0).getCuisineFirstId(), row.getString("cuisineFirstId"));
		assertEquals("103", row.getString("cityId"));
		// The user's phone is stored as mdn.
		assertEquals("13800138000", row.getString("mdn"));
	}
}
