/*
 * Builds the rows of a city list grouped by first letter. The LetterListAdapter base supplies
 * count, items and ids from mCitylist, and its getView calls setTheView here for each row. Entries
 * whose city name is "-1" become letter header rows. Every other entry becomes a city row, and the
 * marker image is shown on the city whose name equals the hosting activity's "selectCityName"
 * intent extra.
 */
package com.welnelio.restaurant.view.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.welnelio.restaurant.view.comm.CityInfo;

import java.util.ArrayList;

public class CityListAdapter extends LetterListAdapter{

	/**
	 * This class's own field, and the one setTheView reads; the two-argument constructor sets it,
	 * while mCitylist goes to the base class field.
	 */
	private Activity mActivity;
	
	/**
	 * Leaves the list and activity unset; getCount and setTheView read both, so they must be
	 * assigned before the list is shown.
	 */
	public CityListAdapter() {
	}
	
	public CityListAdapter(Activity activity, ArrayList<CityInfo> list) {
		this.mCitylist = list;
		this.mActivity = activity;
	}
	
	@Override
	public View setTheView(int position, View convertView, ViewGroup parent)
	{
		View localLinearLayout = null;
		final String rowCityName = mCitylist.get(position).getCityName();
		// Header rows are plain TextViews built in code and show the group letter from
		// getFirstLetter instead of a city name.
		if("-1".equals(rowCityName)){
			localLinearLayout = new TextView(mActivity);
			TextView textView = (TextView)localLinearLayout;
			textView.setTextAppearance(mActivity,R.style.text_16_white_b);
			textView.setPadding(15, 0, 0, 0);
			textView.setBackgroundResource(R.drawable.bg_city_transfer);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			final String firstLetter = mCitylist.get(position).getFirstLetter();
			textView.setText(firstLetter);
		}else{
			localLinearLayout = mActivity.getLayoutInflater().inflate(R.layout.city_list_item, null);
			ImageView iv = (ImageView) localLinearLayout.findViewById(R.id.selected_item);
			TextView tv = (TextView) localLinearLayout.findViewById(R.id.city_info);
			tv.setTextAppearance(mActivity,R.style.text_18_black);
			iv.setVisibility(View.INVISIBLE);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			final String cityName = mCitylist.get(position).getCityName();
			tv.setText(cityName);
			// Read again on every call; when the extra is null or empty, no row shows the marker.
			String selectCityName = mActivity.getIntent().getStringExtra("selectCityName");
			if (selectCityName != null && !"".equals(selectCityName)) {// 被选中项
				if (selectCityName.equals(cityName)) {// 选中项列表
					iv.setVisibility(View.VISIBLE);
				}
			}
		}
		return localLinearLayout;
	}
}
