/*
 * Shows a restaurant list titled 特色美食, whose search uses the base restaurant request plus any
 * parameters handed in through the searchParams extra.
 */
package com.welnelio.restaurant;

import android.os.Bundle;

import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;

public class RestaurantAdmobLocalActivity extends RestaurantListActivity {

	private TitleControl mTc;
	private HashMap<String, String> mSearchParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rank_more);

		// This is an unchecked cast; a missing extra leaves null, which updateSearchParams skips.
		mSearchParams = (HashMap<String, String>) getIntent()
				.getSerializableExtra("searchParams");

		mTc = (TitleControl) findViewById(R.id.tc);
		mTc.setTitle("特色美食");

		startSearch(1);

	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		// putAll runs after the base entries, so a passed key such as method or cityCode replaces
		// the base value.
		super.updateSearchParams(hashParams);

		if (mSearchParams != null && mSearchParams.size() > 0) {
			hashParams.putAll(mSearchParams);
		}
	}

}
