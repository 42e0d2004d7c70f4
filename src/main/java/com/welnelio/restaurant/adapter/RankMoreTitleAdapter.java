/*
 * Lists restaurants by name alone, placing each name in the tvTitle view of a rank_more_list_item
 * row; inflation and recycling come from BaseAdapter.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

public class RankMoreTitleAdapter extends BaseAdapter<RestaurantInfo> {

	public RankMoreTitleAdapter(Context context, List<RestaurantInfo> dataList) {
		super(context, R.layout.rank_more_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		// An out-of-range position leaves the row as inflated or recycled instead of throwing.
		if (mDataList.size() > position) {
			tvTitle.setText(mDataList.get(position).getName());
		}
		return view;
	}
}
