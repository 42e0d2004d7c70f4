/*
 * Adapter for a city list that mixes letter header rows and city rows in one list. A CityInfo
 * whose city name is "-1" marks a header row, which shows its first letter. mCitylist is inherited
 * from LetterListAdapter and is set by the two-argument constructor.
 */
package com.welnelio.restaurant.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.restaurant.entity.CityInfo;
import com.welnelio.restaurant.view.R;

import java.util.ArrayList;

public class CityListAdapter extends LetterListAdapter {
	private Activity mActivity = null;
	private final int TYPE_TITLE = 0;
	private final int TYPE_CONTENT = 1;

	/**
	 * Sets neither the list nor the activity.
	 */
	public CityListAdapter() {
		super();
	}

	public CityListAdapter(Activity activity, ArrayList<CityInfo> list) {
		super();
		mCitylist = list;
		mActivity = activity;
	}

	@Override
	public View setTheView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// A recycled convertView is reused as it is; the list passes back views of the matching
		// type because getItemViewType and getViewTypeCount report two types.
		if (convertView == null) {
			switch (type) {
			case TYPE_TITLE:
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.city_list_title_item, null);
				break;
			case TYPE_CONTENT:
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.city_list_item, null);
				break;
			}
		}

		switch (type) {
		case TYPE_TITLE:
			String firstLetter = mCitylist.get(position).getFirstLetter();
			TextView titleText = (TextView) convertView
					.findViewById(R.id.cityTitle);
			titleText.setText(firstLetter);
			break;
		case TYPE_CONTENT:
			TextView cityText = (TextView) convertView
					.findViewById(R.id.city_info);
			String cityName = mCitylist.get(position).getCityName();
			cityText.setText(cityName);
			break;
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		int result = TYPE_CONTENT;
		String cityName = mCitylist.get(position).getCityName();
		if ("-1".equals(cityName)) {
			result = TYPE_TITLE;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns: 0 for headers and 1 for cities.
		return 2;
	}

}
