/*
 * Checks that the search history keeps only the ten newest keywords and moves a repeated keyword
 * to the top instead of storing it twice.
 */
package com.welnelio.restaurant.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDBHelperTest {

	@Test
	public void keepsTheTenNewestKeywordsNewestFirst() {
		SearchHistoryDBHelper db = SearchHistoryDBHelper.getInstance(RuntimeEnvironment.getApplication());
		long time = 1340000000000L;
		for (int i = 1; i <= 12; i++) {
			// Times rise with i, so k12 is the newest of the first twelve.
			db.insert("k" + i, null, time + i);
		}
		// searching an old keyword again makes it the newest
		db.insert("k5", null, time + 13);

		List<String> keywords = new ArrayList<String>();
		Cursor c = db.select();
		while (c.moveToNext()) {
			keywords.add(c.getString(SearchHistoryDBHelper.KEYWORD_INDEX));
		}
		c.close();
		// If k5 were kept twice, the ten newest would end with k5 and k4. Its single place at the
		// top leaves room down to k3, while k1 and k2 drop out.
		assertEquals("[k5, k12, k11, k10, k9, k8, k7, k6, k4, k3]", keywords.toString());
	}
}
