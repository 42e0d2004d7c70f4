/*
 * Shows each business area's name in the tvName view of a business_area_list_item row. Inflation
 * and reuse of rows come from BaseAdapter.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

public class BusinessAreaAdapter extends BaseAdapter<BusinessAreaInfo> {

	public BusinessAreaAdapter(Context context, List<BusinessAreaInfo> dataList) {
		super(context, R.layout.business_area_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		// A position past the end of the list leaves the inflated or recycled row as it was.
		if (mDataList.size() > position) {
			tvName.setText(mDataList.get(position).getName());
		}
		return view;
	}
}
