/*
 * Covers the broadcast tab and the screens it leads to: today's issue, past issues, and
 * promotions, all loaded into WebViews or lists for the city set in chooseGuangzhou. The checks
 * read what the shadow WebView last loaded, so the URLs, and the HTML passed to
 * loadDataWithBaseURL, are compared exactly. The page's WebViewClient and the object named
 * "restaurant" that page scripts call are taken from the shadow, so links and script calls are
 * tested without rendering a page.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.welnelio.statapi.PhoneUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Today's broadcast, past issues, promotions, and the links and script bridge of their pages. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest extends AppTestCase {

	/**
	 * The base of the notice pages; an issue number is added as a path segment, followed by
	 * index.html and the device id.
	 */
	static final String NOTICE_URL = "http://127.0.0.1:18088/broadcastNotice/";

	/** The city 广州 (103, province 3) and the notice URL, in the keys LauncherActivity writes on its first run. */
	static void chooseGuangzhou() {
		// commit writes the values at once, before any activity reads them in its setup.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("location_cityid", "103").putString("location_provinceid", "3")
				.putString("broadcastUrl", NOTICE_URL).commit();
	}

	@Before
	public void setUp() {
		chooseGuangzhou();
	}

	/** The broadcast tab, as the navigation bar opens it, once its page is loading. */
	private BroadcastActivity openBroadcast() {
		BroadcastActivity bc = Robolectric.buildActivity(BroadcastActivity.class).setup().get();
		// The content layout shows once the page has started loading.
		idleUntil(() -> bc.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
		return bc;
	}

	private static ListView listed(android.app.Activity activity) {
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		// The adapter is set only after the list data arrives, so callers can read rows as soon as
		// this returns.
		idleUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void loadsTodaysBroadcastPage() {
		BroadcastActivity bc = openBroadcast();
		// The URL is built from the broadcastUrl preference, issue 3, and the device id from
		// PhoneUtil.
		assertEquals(NOTICE_URL + "3/index.html?deviceId=" + PhoneUtil.getEsn(bc),
				shadowOf((WebView) bc.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void historyOpensPastIssue() {
		BroadcastActivity bc = openBroadcast();
		bc.findViewById(R.id.btnHistory).performClick();
		BroadcastHistoryActivity history = Robolectric.buildActivity(BroadcastHistoryActivity.class,
				shadowOf(bc).getNextStartedActivity()).setup().get();
		ListView lv = listed(history);
		// Three past issues are listed, and row 1 is the second issue.
		assertEquals(3, lv.getAdapter().getCount());
		View item = lv.getAdapter().getView(1, null, lv);
		assertEquals("第2期", ((TextView) item.findViewById(R.id.tvPeriod)).getText().toString());
		lv.performItemClick(item, 1, 1);
		BroadcastHistoryDetailActivity detail = Robolectric.buildActivity(BroadcastHistoryDetailActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		// Issue 2 opens in the same URL form as today's issue.
		assertEquals(NOTICE_URL + "2/index.html?deviceId=" + PhoneUtil.getEsn(bc),
				shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void pageLinksOpenScreens() {
		BroadcastActivity bc = openBroadcast();
		WebView wv = (WebView) bc.findViewById(R.id.wv);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// true means the WebView does not load the link itself; the app-scheme link opens the
		// restaurant detail screen and passes the id from the query as the "RestaurantId" extra.
		assertTrue(client.shouldOverrideUrlLoading(wv, "restaurant://restaurant.detail?id=8"));
		Intent next = shadowOf(bc).getNextStartedActivity();
		assertEquals(RestaurantDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8", next.getStringExtra("RestaurantId"));
		// A tel: link goes to the dialer with ACTION_DIAL instead of being loaded in the page.
		assertTrue(client.shouldOverrideUrlLoading(wv, "tel:020-83302096"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(bc).getNextStartedActivity().getAction());
	}

	@Test
	public void scriptBridgeSendsSignedCall() {
		BroadcastActivity bc = openBroadcast();
		WebView wv = (WebView) bc.findViewById(R.id.wv);
		// This is the object the activity registers under the name "restaurant" for page scripts.
		WebActivity bridge = (WebActivity) shadowOf(wv).getJavascriptInterface("restaurant");
		assertEquals("3", bridge.getDataId());
		// The user info is empty because this test class does not log in.
		assertEquals("", bridge.getUserInfo());
		// The query string goes to the server, and the reply comes back by loading a javascript:
		// URL that calls the named callback, show, with the response.
		bridge.executeServerMethod("className=promotion&method=getActiveContentById&version=1.0&id=1", "show");
		idleUntil(() -> shadowOf(wv).getLastLoadedUrl().startsWith("javascript:show('"));
		// "00" is the result code in the response JSON that the callback receives.
		assertTrue(shadowOf(wv).getLastLoadedUrl().contains("\"result\":\"00\""));
		bridge.startLogin(true);
		assertEquals(LoginActivity.class.getName(), shadowOf(bc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void promotionContentShown() {
		PromotionActivity list = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		ListView lv = listed(list);
		// promotion 2 of 广州 has ended
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		PromotionDetailActivity detail = Robolectric.buildActivity(PromotionDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		WebView wv = (WebView) detail.findViewById(R.id.wv);
		idleUntil(() -> wv.getVisibility() == View.VISIBLE);
		// The promotion body is shown with loadDataWithBaseURL, not by URL, so its HTML is read
		// from that call.
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h3>天河城美食卡特惠</h3><p>持美食卡到天河城指定餐厅用餐享8.8折。</p>"));
		assertTrue(html.contains("<a href=\"restaurant://restaurant.detail?id=8\">天河城茶餐厅</a>"));
	}
}
