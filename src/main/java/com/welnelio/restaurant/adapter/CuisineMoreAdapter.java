/*
 * Fills each cuisine_more_list_item row with a cuisine's first-level name and an icon chosen from
 * its first-level id through CommTools.getCuisineIcon. Row inflation and reuse come from
 * BaseAdapter.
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

public class CuisineMoreAdapter extends BaseAdapter<CuisineInfo> {

	public CuisineMoreAdapter(Context context, List<CuisineInfo> dataList) {
		super(context, R.layout.cuisine_more_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView imgPic = (ImageView) view.findViewById(R.id.imgPic);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		// When the position is out of range, a recycled row keeps its earlier text and image.
		if (mDataList.size() > position) {
			CuisineInfo cuis = mDataList.get(position);
			tvName.setText(cuis.getCuisineFirstName());
			// The icon is a drawable resource id picked by CommTools, so it is set without any
			// loading step.
			imgPic.setImageResource(CommTools.getCuisineIcon(cuis.getCuisineFirstId()));
		}
		return view;
	}
}
