/*
 * Grid adapter for popular cuisines. Each cell shows the cuisine name and an icon chosen by
 * cuisine id.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

public class CuisineHotAdapter extends BaseAdapter<CuisineInfo> {

	public CuisineHotAdapter(Context context, List<CuisineInfo> dataList) {
		super(context, R.layout.cuisine_hot_grid_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView imgPic = (ImageView) view.findViewById(R.id.imgPic);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		if (mDataList.size() > position) {
			CuisineInfo cuis = mDataList.get(position);
			if (cuis.getCuisineFirstName() != null) {
				tvName.setText(cuis.getCuisineFirstName());
			}
			// Id "-1" shows the all icon and "-2" shows the more icon. Any other id is mapped
			// through CommTools.getCuisineIcon, and a null id falls back to shanghaifood_selecter.
			if (cuis != null && cuis.getCuisineFirstId() != null) {
				String cId = cuis.getCuisineFirstId();
				if (cId.equals("-1")) {
					imgPic.setImageResource(R.drawable.all_selecter);
				} else if (cId.equals("-2")) {
					imgPic.setImageResource(R.drawable.more_selecter);
				} else {
					imgPic.setImageResource(CommTools.getCuisineIcon(cId));
				}
			} else {
				imgPic.setImageResource(R.drawable.shanghaifood_selecter);
			}
		}
		return view;
	}
}
