/*
 * Binds each map row built by ChooserActivity to a list item, setting its "AppIcon" Drawable and
 * "AppLabel" text on a row view that the base class's getView supplies.
 */
package com.welnelio.shareModule.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.shareModule.R;

import java.util.HashMap;
import java.util.List;

/**
 * 应用选择列表，每项为图标(AppIcon)和名称(AppLabel)
 */
public class CreateChooserAdapter extends BaseAdapter<HashMap<String, Object>> {

	public CreateChooserAdapter(Context context, List<HashMap<String, Object>> chooserList) {
		super(context, R.layout.comm_module_chooser_list_item, chooserList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The casts require those keys to hold a Drawable and a String. "AppPackageName" is never
		// read here.
		HashMap<String, Object> item = mDataList.get(position);
		((ImageView) view.findViewById(R.id.imgIcon)).setImageDrawable((Drawable) item.get("AppIcon"));
		((TextView) view.findViewById(R.id.tvLabel)).setText((String) item.get("AppLabel"));
		return view;
	}
}
