/*
 * Shows the logged-in user's private message list. Each search posts method
 * getUserPrivateMessageList with the user's id to the message URL, MessageParser turns the reply
 * into a DataSet, and MessageAdapter renders it. Tapping a row opens MessageDetailActivity for
 * that message. A RESULT_OK coming back, or a new intent, reruns the search with 1 so deletions
 * and status changes show up.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.Bundle;

import com.welnelio.restaurant.adapter.BaseAdapter;
import com.welnelio.restaurant.adapter.MessageAdapter;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.MessageInfo;
import com.welnelio.restaurant.parser.MessageParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

public class MessageActivity extends ScrollPageListActivity<MessageInfo> {
	private static final int MESSAGE_DETAIL_ID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		
		// The first search runs as soon as the layout is set, with the same argument every refresh
		// below uses.
		startSearch(1);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		hashParams.put("version", "1.0");
		hashParams.put("method", "getUserPrivateMessageList");
		// The user id is read from the stored login at each search rather than cached in the
		// activity.
		hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
	}

	@Override
	protected BaseAdapter<MessageInfo> getAdapter(List<MessageInfo> dataList) {
		return new MessageAdapter(mContext, dataList);
	}

	@Override
	protected DataSet<MessageInfo> getDataSet(HashMap<String, String> hashParams) throws Exception {
		String url = this.getString(R.string.message_url);
		// Network and parse errors are not caught here; they propagate to the base-class caller.
		String result = mSendRequestJson.executeForString(url, hashParams);
		return MessageParser.parseMessageList(result);
	}

	@Override
	protected void onListItemClick(MessageInfo data) {
		Intent intent = new Intent(mContext, MessageDetailActivity.class);
		intent.putExtra("messageId", data.getId());
		// The status travels with the id so the detail screen can decide whether to send its
		// status-update request.
		intent.putExtra("messageStatus", data.getStatus());
		
		startActivityForResult(intent, MESSAGE_DETAIL_ID);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case MESSAGE_DETAIL_ID:
			// The detail screen sets RESULT_OK after a delete or a successful status update; any
			// other result leaves the list as it is.
			if (resultCode == RESULT_OK) {
				startSearch(1);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		startSearch(1);
	}

}
