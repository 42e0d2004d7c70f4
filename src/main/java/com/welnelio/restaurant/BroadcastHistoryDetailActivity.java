/*
 * Loads one broadcast's detail page in the inherited web view and lets the page's script read the
 * broadcast id. The page address joins the application's broadcast base URL, the id from the
 * intent and the device id.
 */
package com.welnelio.restaurant;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.view.R;
import com.welnelio.statapi.PhoneUtil;

public class BroadcastHistoryDetailActivity extends WebActivity {

	private String mDataId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_detail);
		mDataId = getIntent().getStringExtra("broadcastId");
		String url = ((CTApplication)getApplication()).getBroadcastUrl() + mDataId
				+ "/index.html?deviceId=" + PhoneUtil.getEsn(mContext);
		startLoad(url);
	}

	/**
	 * Exposed to page JavaScript; it returns null if the intent carried no broadcastId extra.
	 */
	@Override
	@JavascriptInterface
	public String getDataId() {
		return mDataId;
	}
}
