/*
 * Shows MyOrderInfo items as order rows with order id, restaurant name, address and dining time,
 * reusing convertView when the list supplies one.
 */
package com.welnelio.restaurant.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.welnelio.restaurant.view.comm.MyOrderInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>我的订单列表适配器</p>
 */
public class MyOrderAdapter extends ArrayAdapter<MyOrderInfo> {
	Activity activity;
	List<MyOrderInfo> items;
	ListView list;

	public MyOrderAdapter(Activity activity, List<MyOrderInfo> items, ListView list) {
		super(activity, 0, items);
		this.activity = activity;
		this.items = items;
		this.list = list;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View base = convertView;
		// Inflating with the parent but attachToRoot false gives the row the parent's layout
		// params without adding it; the list attaches the returned view itself.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			base = inflater.inflate(R.layout.my_order_list_item, parent, false);
		}
		// ArrayAdapter's getItem reads the same list that was passed to the constructor.
		MyOrderInfo orderInfo = getItem(position);
		
		TextView tv = (TextView) base.findViewById(R.id.order_id);
		tv.setText(orderInfo.getOrderId());
		
		TextView tvName = (TextView) base.findViewById(R.id.order_restaurant_name);
		tvName.setText(orderInfo.getRestaurantName());
		
		TextView tvAddress = (TextView) base.findViewById(R.id.order_restaurant_address);
		tvAddress.setText(orderInfo.getRestaurantAddress());
		
		TextView tvDate = (TextView) base.findViewById(R.id.order_dining_time);
		// The value is used as milliseconds since the epoch, as Date(long) requires, and is
		// formatted in the device's default time zone as year-month-day hours:minutes.
		long dining = orderInfo.getDiningDate();
		
		Date diningDate = new Date(dining);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		tvDate.setText(sdf.format(diningDate));
		
		return base;
	}
}
