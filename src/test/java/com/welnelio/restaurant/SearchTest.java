/*
 * Exercises the search flow end to end: a keyword typed or spoken on one screen, and the result
 * list the next screen fills from the server. It also covers that list's paging footer and
 * district filter, the empty-result dialog and picking a business area. Other tests share the
 * static helpers: openCity runs the launcher so city data is stored, and showList builds a list
 * screen from an intent and waits for the answer. ids reads restaurant ids off a list, and
 * lastCall reads the server's request log. Screens are chained by taking the intent one activity
 * started and building the next activity from it.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.ui.RecognizerDialog;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.database.SearchHistoryDBHelper;
import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.entity.DistrictInfo;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Keyword and voice search, the result list's filters and paging, and browsing by business area. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestCase {

	/**
	 * Runs the launcher for 广州, chosen earlier (its own preference keys, the last opened version set so that
	 * no guide shows), until it opens the home screen: the city's districts, cuisines and areas are then stored.
	 */
	static Intent openCity() {
		// These keys make the launcher treat 广州 as already chosen, so it goes straight to the home
		// screen without the guide or the city screen. Without them, the wait below would not see
		// the home screen's intent.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("last_open_version", "1.0").putString("location_city", "广州")
				.putString("location_citycode", "440100").putString("location_provincecode", "440000")
				.putString("location_provinceid", "3").putString("location_cityid", "103").commit();
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The launcher stores the city's data before it starts the next screen, so waiting for
		// that intent means the data is in place.
		idleUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		// The intent is taken off the queue and returned so a caller can build the home screen
		// from it.
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** Starts a list screen and waits until its list shows the server's answer. */
	static <T extends Activity> ListView showList(Class<T> screen, Intent intent) {
		// setClass changes the caller's intent in place, so an intent started by any screen can be
		// reused for the given class.
		ListView lv = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
				.setup().get().findViewById(R.id.lv);
		// The list fills from the server asynchronously; it counts as ready once the adapter is
		// set and the list is visible.
		idleUntil(() -> lv.getAdapter() != null && lv.getVisibility() == ListView.VISIBLE);
		return lv;
	}

	/**
	 * Only RestaurantInfo items are counted, so the loading footer is skipped. Indices in the
	 * result match list positions only while no such row comes before them.
	 */
	static List<String> ids(ListView lv) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof RestaurantInfo) {
				ids.add(((RestaurantInfo) lv.getAdapter().getItem(i)).getRestaurantId());
			}
		}
		return ids;
	}

	/** The last call of this method that reached the server. */
	static Map<String, String> lastCall(StandInServer server, String method) {
		Map<String, String> last = null;
		// Iterates over a copy so that entries the server adds meanwhile do not disturb the loop.
		// The last matching entry wins, and the result stays null when there is none.
		for (Map<String, String> call : new ArrayList<Map<String, String>>(server.mLog)) {
			last = method.equals(call.get("method")) ? call : last;
		}
		return last;
	}

	private SearchKeywordActivity searchFor(String keyword) {
		// The target class extra names the screen the search screen opens with the keyword.
		SearchKeywordActivity screen = Robolectric.buildActivity(SearchKeywordActivity.class, new Intent()
				.putExtra("com.welnelio.shareModule.comm.targetClassName", SearchResultActivity.class.getName()))
				.setup().get();
		((EditText) screen.findViewById(R.id.etKeyword)).setText(keyword);
		screen.findViewById(R.id.imgSearch).performClick();
		// Returned so the caller can take the result intent that the search button started.
		return screen;
	}

	@Test
	public void keywordSearchShowsTenAndTheNextPageOnScrollWithPictures() {
		openCity();
		// every address in 广州 has its district ("…区…"): 19 restaurants
		Intent result = shadowOf(searchFor("区")).getNextStartedActivity();
		ListView lv = showList(SearchResultActivity.class, result);
		SearchResultActivity screen = (SearchResultActivity) lv.getContext();
		// Ten restaurants per page: the first page of 19 holds ten, and the adapter adds one
		// footer row, hence 11.
		assertEquals(10, ids(lv).size());
		assertEquals(11, lv.getAdapter().getCount()); // the footer "正在加载..."

		// the user scrolls to the footer
		screen.onScroll(lv, 1, 10, 11);
		screen.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 19 = 10 from page 1 + 9 from page 2; the adapter count of 19 below shows that the footer
		// is gone once all are loaded.
		idleUntil(() -> ids(lv).size() == 19);
		assertEquals("2", lastCall(mServer, "searchRestaurants").get("pageIndex"));
		assertEquals("区", lastCall(mServer, "searchRestaurants").get("keyWord"));
		assertEquals(19, lv.getAdapter().getCount());

		// pictures come from getImageById at the image server (not from the picture cache kept between tests);
		// an item opens the restaurant's detail
		UrlImageViewHelper.remove("method=getImageById&version=1.1&imageId=2013&width=100&height=80&mode=1");
		// Position 12 is a restaurant from page 2; building its view starts the picture request.
		lv.getAdapter().getView(12, null, lv);
		idleUntil(() -> lastCall(mServer, "getImageById") != null);
		assertEquals("image", lastCall(mServer, "getImageById").get("path"));
		lv.performItemClick(null, 12, 12);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
		// ids has no footer to skip now, so its index 12 matches list position 12.
		assertEquals(ids(lv).get(12), detail.getStringExtra("RestaurantId"));
	}

	@Test
	public void districtFilterNarrowsTheList() {
		openCity();
		ListView lv = showList(SearchResultActivity.class, new Intent().putExtra(Intent.EXTRA_TEXT, "区"));
		((Activity) lv.getContext()).findViewById(R.id.btnDistrict).performClick();
		// The index is looked up by name so the test follows the dialog's order, which comes from
		// getDistrictArray.
		int tianhe = Arrays.asList(CommTools.getDistrictArray(lv.getContext())).indexOf("天河区");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(tianhe);
		idleUntil(() -> ids(lv).size() == 7);
		// The filter is sent as the district's id, and only the 7 restaurants in 天河区 remain.
		assertEquals("1034", lastCall(mServer, "searchRestaurants").get("districtId"));
		assertEquals(Arrays.asList("8", "9", "10", "11", "12", "13", "18"), ids(lv));
	}

	@Test
	public void aKeywordWithoutMatchesOffersToAddTheRestaurant() {
		openCity();
		Activity screen = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra(Intent.EXTRA_TEXT, "没有这家")).setup().get();
		// With no matches the screen shows a CustomDialog instead of a list.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("亲，很遗憾，暂无符合查询条件的餐馆哦，欢迎添加！", dialog.getMsg());
		// back does not close it, so one of its buttons puts the list back
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		// OK leads to the screen for adding a restaurant.
		dialog.findViewById(com.welnelio.shareModule.R.id.btnOK).performClick();
		assertEquals(CompanyAddActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyKeywordIsNotKeptAndSearchesWithoutOne() {
		openCity();
		Intent result = shadowOf(searchFor("")).getNextStartedActivity();
		// An empty keyword writes no search history row.
		assertEquals(0, SearchHistoryDBHelper.getInstance(RuntimeEnvironment.getApplication()).select().getCount());
		showList(SearchResultActivity.class, result);
		// The request leaves keyWord out entirely rather than sending it empty.
		assertFalse(lastCall(mServer, "searchRestaurants").containsKey("keyWord"));
	}

	@Test
	public void aVoiceResultIsSearchedAsTyped() {
		// Built from the launcher's intent, so the home screen has the city data that openCity
		// stored.
		Activity home = Robolectric.buildActivity(SearchActivity.class, openCity()).setup().get();
		home.findViewById(R.id.imgVoice).performClick();
		RecognizerResult said = new RecognizerResult();
		said.text = "荔湾";
		RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
		// The dialog is driven through its listener: one result with the final flag true, then
		// onEnd with no error, after which the home screen starts the list with the spoken text.
		dialog.getListener().onResults(new ArrayList<RecognizerResult>(Arrays.asList(said)), true);
		dialog.getListener().onEnd(null);

		ListView lv = showList(SearchResultActivity.class, shadowOf(home).getNextStartedActivity());
		assertEquals("荔湾", lastCall(mServer, "searchRestaurants").get("keyWord"));
		// The spoken text is sent as keyWord, just as a typed keyword would be.
		assertEquals(Arrays.asList("1", "2"), ids(lv));
	}

	@Test
	public void aBusinessAreaChosenUnderItsDistrictListsItsRestaurants() {
		openCity();
		BusinessAreaMoreActivity more = Robolectric.buildActivity(BusinessAreaMoreActivity.class).setup().get();
		ListView districts = more.findViewById(R.id.lvDistrict);
		ListView areas = more.findViewById(R.id.lvBusinessArea);
		// Choosing the district first fills the area list that the next loop reads.
		for (int i = 0; i < districts.getAdapter().getCount(); i++) {
			if ("天河区".equals(((DistrictInfo) districts.getAdapter().getItem(i)).getDistrictName())) {
				districts.performItemClick(null, i, i);
			}
		}
		for (int i = 0; i < areas.getAdapter().getCount(); i++) {
			if ("天河城".equals(((BusinessAreaInfo) areas.getAdapter().getItem(i)).getName())) {
				areas.performItemClick(null, i, i);
			}
		}
		// The area screen reports its choice as a result, not by starting a screen.
		assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
		String areaId = shadowOf(more).getResultIntent().getStringExtra("business_area_id");

		// the home screen opens the area's list with the area's index
		ListView lv = showList(BusinessAreaActivity.class,
				new Intent().putExtra("businessAreaIndex", CommTools.getBusinessAreaIndex(more, areaId)));
		// The list screen turns the index back into the same id for its request.
		assertEquals(areaId, lastCall(mServer, "searchRestaurants").get("prodBusinessAreaId"));
		assertEquals(Arrays.asList("8", "9", "18"), ids(lv));
	}
}
