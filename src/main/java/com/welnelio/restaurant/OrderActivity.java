/*
 * Shows the logged-in customer's orders as a paged list by giving the inherited
 * ScrollPageListActivity the getOrderByPage request parameters, an adapter and a fetch-and-parse
 * step. Tapping an order opens OrderDetailActivity for that orderId. When that screen returns
 * RESULT_OK, which it does after a successful cancellation, the search restarts with argument 1 so
 * the list shows the change.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.OrderAdapter;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.OrderInfo;
import com.welnelio.restaurant.parser.OrderParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

public class OrderActivity extends ScrollPageListActivity<OrderInfo> {

	/**
	 * Request code that links the detail launch in onListItemClick to the check in
	 * onActivityResult.
	 */
	private static final int ORDER_DETAIL_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		startSearch(1);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		hashParams.put("version", "1.0");
		hashParams.put("method", "getOrderByPage");
		// custId is read from LoginUtil's user info for mContext, so only this customer's orders
		// are requested.
		hashParams.put("custId", LoginUtil.getUserInfo(mContext).custId);
		hashParams.put("orderSource", "4");
	}

	@Override
	protected BaseAdapter<OrderInfo> getAdapter(List<OrderInfo> dataList) {
		return new OrderAdapter(mContext, dataList);
	}

	@Override
	protected DataSet<OrderInfo> getDataSet(HashMap<String, String> hashParams)
			throws Exception {
		String url = getString(R.string.order_url);
		String result = mSendRequestJson.executeForString(url, hashParams);
		return OrderParser.parseOrderList(result);
	}

	@Override
	protected void onListItemClick(OrderInfo data) {
		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		intent.putExtra("orderId", data.getOrderId());
		startActivityForResult(intent, ORDER_DETAIL_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ORDER_DETAIL_ID:
			if (resultCode == RESULT_OK) {
				startSearch(1);
			}
			break;
		}
	}
}
