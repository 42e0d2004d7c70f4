/*
 * Shows each order as a row with the restaurant name, the booking time and a status label. The
 * status code is turned into display text by CommTools.getOrderStatusName, using the adapter's
 * context.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.entity.OrderInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

public class OrderAdapter extends BaseAdapter<OrderInfo> {

	public OrderAdapter(Context context, List<OrderInfo> dataList) {
		super(context, R.layout.order_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvName = (TextView) view.findViewById(R.id.tvRestaurantName);
		TextView tvTime = (TextView) view.findViewById(R.id.tvOrderTime);
		TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
		// All three text views are set only inside this range check, so an out-of-range row keeps
		// its recycled values.
		if (mDataList.size() > position) {
			OrderInfo order = mDataList.get(position);
			tvName.setText(order.getRestaurantName());
			tvTime.setText(order.getBookTime());
			// The raw status code is never shown; only the name mapped from it is.
			tvStatus.setText(CommTools.getOrderStatusName(mContext,
					order.getOrderStatus()));
		}
		return view;
	}
}
