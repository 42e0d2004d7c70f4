/*
 * Shows districts as a single-choice list: each row shows a district name, and the row at the
 * stored current position gets the pressed background. Changing the position through the setter
 * redraws the rows, so only one row carries the highlight.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.restaurant.entity.DistrictInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;

import java.util.List;

public class DistrictAdapter extends BaseAdapter<DistrictInfo> {

	/**
	 * Index of the highlighted row. It starts at the first row, and a value outside the list
	 * highlights no row.
	 */
	private int mCurrentPosition = 0;

	public DistrictAdapter(Context context, List<DistrictInfo> dataList) {
		super(context, R.layout.district_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		View viewBg = view.findViewById(R.id.layoutBg);
		// A position past the end of the list returns the row exactly as the base class supplied
		// it.
		if (mDataList.size() > position) {
			DistrictInfo district = mDataList.get(position);
			if (!StringUtil.isEmpty(district.getDistrictName())) {
				tvName.setText(district.getDistrictName());
			} else {
				tvName.setText("");
			}
			if (position == mCurrentPosition) {
				viewBg.setBackgroundResource(R.drawable.bg_press);
			} else {
				viewBg.setBackgroundResource(R.drawable.main_list_70_selecter);
			}
		}
		return view;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setCurrentPosition(int mCurrentPosition) {
		this.mCurrentPosition = mCurrentPosition;
		// Without this call, rows already on screen would keep the old highlight until they are
		// next bound.
		this.notifyDataSetChanged();
	}

}
