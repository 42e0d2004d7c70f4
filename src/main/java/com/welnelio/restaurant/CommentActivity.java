/*
 * Shows a paged list of comments, either for one restaurant or for the logged-in user, built on
 * ScrollPageListActivity, which calls back here for the request parameters, the page fetch and the
 * adapter. The "source" extra picks the mode: the value "UserActivity" sets mType to 1, and any
 * other value, or none, leaves it at 0. startSearch(1) in onCreate begins loading from page 1.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.CommentAdapter;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.CommentInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.parser.CommentParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

public class CommentActivity extends ScrollPageListActivity<CommentInfo>
{

	private String mRestaurantId;
	/**
	 * 0代表餐厅评论，1代表我的评论
	 */
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment);

		Intent intent = getIntent();
		mRestaurantId = intent.getStringExtra("restaurantId");
		// 标示：餐厅评论或我的评论
		String from = intent.getStringExtra("source");
		if (from != null && from.equals("UserActivity"))
		{
			mType = 1;
		}
		startSearch(1);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams)
	{
		hashParams.put("version", "1.0");
		hashParams.put("method", "getRestaurantCommentByPage");
		// Mode 0 filters by the "restaurantId" extra and mode 1 by the current user's custId; both
		// use the same server method and version.
		if (mType == 0)
		{
			hashParams.put("restaurantId", mRestaurantId);
		} else if (mType == 1)
		{
			hashParams.put("custId", LoginUtil.getUserInfo(mContext).custId);
		}
	}

	@Override
	protected BaseAdapter<CommentInfo> getAdapter(List<CommentInfo> dataList)
	{
		// mType goes to the adapter along with the context and the page data.
		return new CommentAdapter(mContext, dataList, mType);
	}

	@Override
	protected DataSet<CommentInfo> getDataSet(
			HashMap<String, String> hashParams) throws Exception
	{
		String url = getString(R.string.comment_url);
		String result = mSendRequestJson.executeForString(url, hashParams);
		return CommentParser.parseCommentList(result);
	}

	@Override
	protected void onListItemClick(CommentInfo data)
	{
	}

}
