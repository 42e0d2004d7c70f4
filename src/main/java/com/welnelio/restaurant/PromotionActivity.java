/*
 * Shows a paged list of promotions for the application's current province and city by giving the
 * inherited ScrollPageListActivity the queryActiveList parameters, an adapter and a
 * fetch-and-parse step. Tapping an item opens PromotionDetailActivity with its promotionId. Two
 * buttons open BroadcastActivity and RankActivity. The detail screen is started without a request
 * code, so the list is not reloaded on return.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.PromotionAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.PromotionInfo;
import com.welnelio.restaurant.parser.PromotionParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

public class PromotionActivity extends ScrollPageListActivity<PromotionInfo>
		implements View.OnClickListener {

	private Button mBtnRank;
	private Button mBtnBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion);
		mBtnRank = (Button) findViewById(R.id.btnRank);
		mBtnBroadcast = (Button) findViewById(R.id.btnBroadcast);
		mBtnRank.setOnClickListener(this);
		mBtnBroadcast.setOnClickListener(this);
		startSearch(1);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		hashParams.put("version", "1.0");
		hashParams.put("method", "queryActiveList");
		// Province and city are read from CTApplication each time the parameters are built, so the
		// query uses the location current at that moment.
		hashParams.put("provinceId",
				((CTApplication) getApplication()).getCurrentProvinceId());
		hashParams.put("cityId",
				((CTApplication) getApplication()).getCurrentCityId());
	}

	@Override
	protected BaseAdapter<PromotionInfo> getAdapter(List<PromotionInfo> dataList) {
		return new PromotionAdapter(mContext, dataList);
	}

	@Override
	protected DataSet<PromotionInfo> getDataSet(HashMap<String, String> hashParams)
			throws Exception {
		String url = getString(R.string.promotion_url);
		String result = mSendRequestJson.executeForString(url, hashParams);
		return PromotionParser.parsePromotionList(result);
	}

	@Override
	protected void onListItemClick(PromotionInfo data) {
		Intent intent = new Intent(mContext, PromotionDetailActivity.class);
		intent.putExtra("promotionId", data.getPromotionId());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Both buttons only navigate; neither changes the list or its search parameters.
		switch (v.getId()) {
		case R.id.btnBroadcast:
			startActivity(new Intent(mContext, BroadcastActivity.class));
			break;
		case R.id.btnRank:
			startActivity(new Intent(mContext, RankActivity.class));
			break;
		}
	}
}
