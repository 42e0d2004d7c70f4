/*
 * Grid adapter for popular business areas, laid out as rows of three cells with dividers between
 * cells and alternating row backgrounds.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

public class BusinessAreaHotAdapter extends BaseAdapter<BusinessAreaInfo> {

	public BusinessAreaHotAdapter(Context context,
			List<BusinessAreaInfo> dataList) {
		super(context, R.layout.business_area_hot_grid_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		ImageView imgDivider = (ImageView) view.findViewById(R.id.imgDivider);
		if (mDataList.size() > position) {
			BusinessAreaInfo area = mDataList.get(position);
			if (area.getName() != null) {
				tvName.setText(area.getName());
			}

			// Hides the divider on the last cell of each row of three (positions 2, 5, 8 and so
			// on) and on the final item.
			if (position % 3 == 2 || position == getCount() - 1) {
				imgDivider.setVisibility(View.GONE);
			}
			// Rows with an odd index get the red background: positions 3 to 5, 9 to 11 and so on.
			if ((position / 3) % 2 != 0) {
				view.setBackgroundColor(mContext.getResources().getColor(
						R.color.bg_search_ba_red));
			}
		}
		return view;
	}
}
