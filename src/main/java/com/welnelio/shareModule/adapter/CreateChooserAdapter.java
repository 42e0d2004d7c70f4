package com.welnelio.shareModule.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.shareModule.R;

import java.util.HashMap;
import java.util.List;

/**
 * 应用选择列表，每项为图标(AppIcon)和名称(AppLabel)
 */
public class CreateChooserAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, Object>> mChooserList;

	public CreateChooserAdapter(Context context, List<HashMap<String, Object>> chooserList) {
		mContext = context;
		mChooserList = chooserList;
	}

	@Override
	public int getCount() {
		return mChooserList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChooserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.comm_module_chooser_list_item, parent, false);
		}
		HashMap<String, Object> item = mChooserList.get(position);
		((ImageView) convertView.findViewById(R.id.imgIcon)).setImageDrawable((Drawable) item.get("AppIcon"));
		((TextView) convertView.findViewById(R.id.tvLabel)).setText((String) item.get("AppLabel"));
		return convertView;
	}
}
