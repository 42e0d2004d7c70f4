/*
 * Tests food cards for a logged-in user whose phone reports the IMSI set before each test: the
 * nearby list for a city and position, adding free and paid cards, deleting, unsubscribing, and
 * rebinding to a new SIM. Paid cards depend on the server's subscription state, which
 * FoodCardCalls.markSubscribed sets for an account and IMSI. openCard waits until a card's data is
 * shown, and dialog waits for the app's dialog with a given message, so each step runs only after
 * the server answers.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.FoodCardInfo;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.FoodCardCalls;

/** Food cards: the nearby tab, adding (free, paid through the unpaid billing stand-in), deleting, unsubscribing, IMSI rebind. */
@RunWith(RobolectricTestRunner.class)
public class FoodCardTest extends AppTestCase {

	/** A China Telecom SIM. */
	private static final String IMSI = "460030912345678";

	/**
	 * Set before each test and used by the tests to read and write app state.
	 */
	private Application mApp;

	@Before
	public void logInWithSim() {
		mApp = RuntimeEnvironment.getApplication();
		logIn();
		// The telephony manager reports this IMSI, and the subscription and rebind checks match
		// against it.
		shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
	}

	@Test
	public void tabListsTheCityCardsNearestFirst() {
		// The city as the launcher stores it (preference location_cityid) and the position its locate keeps.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("location_cityid", "103").commit();
		LocationInfo here = new LocationInfo();
		here.setLatitude(23.1338);
		here.setLongitude(113.3305);
		((CTApplication) mApp).setPosition(here);
		FoodCardActivity tab = Robolectric.setupActivity(FoodCardActivity.class);
		ListView lv = tab.findViewById(R.id.lv);
		// The notice shows only once the list has loaded, so both conditions are waited for.
		idleUntil(() -> lv.getAdapter() != null && tab.findViewById(R.id.tvNotice).getVisibility() == View.VISIBLE);
		assertEquals("天河城茶餐厅", ((FoodCardInfo) lv.getItemAtPosition(0)).getName());
		// Nine cards are listed for city 103.
		assertEquals(9, lv.getAdapter().getCount());

		tab.findViewById(R.id.btnSort).performClick();
		// The second sort option reorders the list, and the wait ends once a different card comes
		// first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idleUntil(() -> "番禺湾海鲜城".equals(((FoodCardInfo) lv.getItemAtPosition(0)).getName()));
	}

	@Test
	public void freeCardIsAddedThenListedAndDeleted() throws Exception {
		FoodCardDetailActivity detail = openCard(new Intent().putExtra("foodCardId", "501"));
		// Card 501 is free, so OK adds it with no billing step.
		detail.findViewById(R.id.btnOK).performClick();
		// Added: the card opens again, now as the user's own.
		idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		assertEquals(1, mServer.table("userFoodCard").length());

		MyFoodCardActivity mine = Robolectric.setupActivity(MyFoodCardActivity.class);
		ListView lv = mine.findViewById(R.id.lv);
		idleUntil(() -> lv.getAdapter() != null);
		assertEquals("荔湾人家酒家", ((FoodCardInfo) lv.getItemAtPosition(0)).getName());
		lv.performItemClick(null, 0, 0);
		FoodCardDetailActivity card = openCard(shadowOf(mine).getNextStartedActivity());
		card.findViewById(R.id.imgRight).performClick();
		// The delete asks for confirmation first, and the card page closes after the server
		// removes the card.
		dialog("确定要删除该美食卡吗？").findViewById(R.id.btnOK).performClick();
		idleUntil(card::isFinishing);
		assertEquals(0, mServer.table("userFoodCard").length());
	}

	@Test
	public void paidCardIsRefusedUnpaidAndAddedOnlyForASubscriber() throws Exception {
		FoodCardDetailActivity detail = openCard(new Intent().putExtra("foodCardId", "502"));
		detail.findViewById(R.id.btnOK).performClick();
		// checkAuth: not subscribed, so the order notice offers cdmaPay, which the billing refuses.
		dialog(FoodCardCalls.ORDER_MSG).findViewById(R.id.btnOK).performClick();
		dialog("订购失败，请稍后再试。").dismiss();
		// The last call the server logged is the billing call that refused the order.
		assertEquals("cdmaPay", mServer.mLog.get(mServer.mLog.size() - 1).get("method"));
		assertEquals(0, mServer.table("userFoodCard").length());

		// Once the account is subscribed for this IMSI, the same button adds the card with no
		// billing step.
		FoodCardCalls.markSubscribed(mServer, "1001", IMSI);
		detail.findViewById(R.id.btnOK).performClick();
		idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		assertEquals(1, mServer.table("userFoodCard").length());
	}

	@Test
	public void userWithoutRealNameIsSentToChangeUserInfoFirst() throws Exception {
		UserInfo user = LoginUtil.getUserInfo(mApp);
		// With no real name saved, adding a card sends the user to fill in their details first.
		user.realname = null;
		LoginUtil.setUserInfo(mApp, user);
		FoodCardDetailActivity detail = openCard(new Intent().putExtra("foodCardId", "503"));
		detail.findViewById(R.id.btnOK).performClick();
		assertEquals(ChangeUserInfoActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, mServer.table("userFoodCard").length());
	}

	@Test
	public void unsubscribingNeedsAReason() throws Exception {
		FoodCardCalls.markSubscribed(mServer, "1001", IMSI);
		// From the user's cards: the title button checks the subscription and offers to unsubscribe.
		MyFoodCardActivity mine = Robolectric.setupActivity(MyFoodCardActivity.class);
		// The title button first checks the subscription behind a progress dialog; the wait skips
		// past that dialog to the list of choices.
		mine.findViewById(R.id.imgRight).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// as on a phone, in touch mode
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		FoodCardUnsubscribeActivity page = Robolectric.buildActivity(FoodCardUnsubscribeActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();

		// Three presses follow: with no reason, with 其他 ticked but no text, and with text.
		View ok = page.findViewById(R.id.btnOK);
		ok.performClick();
		assertEquals("请选择退订原因！", ShadowToast.getTextOfLatestToast());
		// a tap on the text box ticks 其他
		page.findViewById(R.id.etNote).requestFocus();
		ok.performClick();
		assertEquals("请填写退订原因！", ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.etNote)).setText("很少外出就餐");
		ok.performClick();
		dialog("退订成功，本月内仍可使用收费美食卡。");
		assertEquals("很少外出就餐", mServer.table("cardSubscriber").getJSONObject(0).getString("reason"));
	}

	@Test
	public void rebindingTheSimTakesTheCodeTheServerMade() throws Exception {
		// The account is subscribed with a different IMSI from the phone's, so More offers to
		// rebind it.
		FoodCardCalls.markSubscribed(mServer, "1001", "460030000000001");
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		more.findViewById(R.id.btnBoundImsi).performClick();
		CustomDialog bind = (CustomDialog) ShadowDialog.getLatestDialog();
		bind.findViewById(R.id.btnValidCode).performClick();
		idleUntil(() -> "验证码已发送，请注意查收".equals(((TextView) bind.findViewById(R.id.tvNotice)).getText().toString()));
		((EditText) bind.findViewById(R.id.etValidCode)).setText("1");
		bind.findViewById(R.id.btnOK).performClick();
		dialog("验证码错误或已过期。").dismiss();

		more.findViewById(R.id.btnBoundImsi).performClick();
		CustomDialog again = (CustomDialog) ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.etValidCode)).setText(smsCode());
		again.findViewById(R.id.btnOK).performClick();
		dialog("重新绑定成功！");
		// After the rebind, the subscription holds the phone's IMSI.
		assertEquals(IMSI, mServer.table("cardSubscriber").getJSONObject(0).getString("imsi"));
	}

	/** A card's page, opened with the intent its caller makes, once its data is shown. */
	private static FoodCardDetailActivity openCard(Intent intent) {
		FoodCardDetailActivity detail = Robolectric.buildActivity(FoodCardDetailActivity.class, intent).setup().get();
		idleUntil(() -> detail.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** The app's dialog with this message, once it shows. */
	private static CustomDialog dialog(String msg) {
		// Matching the message keeps an earlier dialog that is still showing from being taken.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& msg.equals(((CustomDialog) ShadowDialog.getLatestDialog()).getMsg()));
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}
}
