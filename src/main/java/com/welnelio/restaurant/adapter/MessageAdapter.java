/*
 * Fills message rows with title and time text and a read or unread status icon. A null title or
 * time blanks the field, so a reused row does not show an earlier message's text.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.entity.MessageInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter<MessageInfo> {

	public MessageAdapter(Context context, List<MessageInfo> dataList) {
		super(context, R.layout.message_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		ImageView imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
		// Rows past the end of the list come back unbound.
		if (mDataList.size() > position) {
			MessageInfo msg = mDataList.get(position);
			if (msg.getTitle() != null) {
				tvTitle.setText(msg.getTitle());
			} else {
				tvTitle.setText("");
			}
			if (msg.getTime() != null) {
				tvTime.setText(msg.getTime());
			} else {
				tvTime.setText("");
			}
			// Only a status of exactly "0" gets the unread icon. A null status or any other value,
			// such as "1", shows the read icon.
			if (msg.getStatus() != null && msg.getStatus().equals("0")) {
				imgStatus.setImageResource(R.drawable.message_unread_selecter);
			} else {
				imgStatus.setImageResource(R.drawable.message_read_selecter);
			}
		}
		return view;
	}

}
