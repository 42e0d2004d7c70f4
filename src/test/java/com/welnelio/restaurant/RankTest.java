/*
 * Checks the ranking screen for 广州. setUp opens RankActivity and waits for its first list, tab()
 * switches between lists, and rows are read by building views through the adapter. Clicking a row
 * starts the restaurant detail or, on the "more" tab, a further ranking screen.
 */
package com.welnelio.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rankings of 广州. */
@RunWith(RobolectricTestRunner.class)
public class RankTest extends AppTestCase {

	private RankActivity mRank;
	private ListView mLv;

	@Before
	public void openRank() {
		BroadcastTest.chooseGuangzhou();
		mRank = Robolectric.buildActivity(RankActivity.class).setup().get();
		mLv = (ListView) mRank.findViewById(R.id.lv);
		idleUntil(() -> mLv.getAdapter() != null);
	}

	/** Clicks a tab and waits for the list it loads. */
	private void tab(int id) {
		// The same ListView serves every tab, so the wait compares against the previous adapter;
		// without that check it would return at once with the old list.
		ListAdapter before = mLv.getAdapter();
		mRank.findViewById(id).performClick();
		idleUntil(() -> mLv.getAdapter() != before && mLv.isShown());
	}

	private String title(ListView lv, int position) {
		// getView builds a fresh row, independent of what is on screen.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tvTitle)).getText().toString();
	}

	@Test
	public void rankingsListedAndOpenDetail() {
		assertEquals("珠江新城海鲜酒家", title(mLv, 0));
		tab(R.id.btnBookingMost);
		assertEquals("天河城西餐厅", title(mLv, 0));
		mLv.performItemClick(mLv.getAdapter().getView(0, null, mLv), 0, 0);
		Intent next = shadowOf(mRank).getNextStartedActivity();
		assertEquals(RestaurantDetailActivity.class.getName(), next.getComponent().getClassName());
		// The restaurant id travels in the RestaurantId extra.
		assertEquals("9", next.getStringExtra("RestaurantId"));
	}

	@Test
	public void moreTitleOpensItsRanking() {
		tab(R.id.btnMore);
		assertEquals("114推荐榜", title(mLv, 0));
		mLv.performItemClick(mLv.getAdapter().getView(0, null, mLv), 0, 0);
		RankMoreActivity more = Robolectric.buildActivity(RankMoreActivity.class,
				shadowOf(mRank).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) more.findViewById(R.id.lv);
		idleUntil(() -> lv.getAdapter() != null);
		assertEquals("珠江新城海鲜酒家", title(lv, 0));
		// The further ranking is loaded from the recommandRank path.
		assertTrue(mServer.mLog.stream().anyMatch(call -> call.get("path").equals("recommandRank")));
	}
}
