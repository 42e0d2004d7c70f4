/*
 * Grid adapter for the preset comment phrases, showing one string per cell.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;

import java.util.List;

public class CommentTextAdapter extends BaseAdapter<String> {

	public CommentTextAdapter(Context context, List<String> dataList) {
		super(context, R.layout.comment_text_grid_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvText = (TextView) view.findViewById(R.id.tvText);
		if (mDataList.size() > position) {
			String str = mDataList.get(position);
			// When StringUtil.isEmpty reports the string as empty, the cell is cleared rather than
			// keeping text from a recycled view.
			if (!StringUtil.isEmpty(str)) {
				tvText.setText(str);
			} else {
				tvText.setText("");
			}
		}
		return view;
	}
}
