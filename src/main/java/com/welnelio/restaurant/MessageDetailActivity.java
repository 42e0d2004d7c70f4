/*
 * Shows one private message in a web view and lets the user delete it. onCreate reads the message
 * id and status extras and starts GetDataTask, which fetches the message by id and loads its HTML
 * content. When the status was "0", GetDataTask then chains ChangeStatusTask to send a status
 * update. The title bar's right button asks for confirmation and runs DeleteMessageTask. The
 * status update and the delete both report success to the caller through setResult(RESULT_OK),
 * which the list screen uses to refresh. Request errors are posted to mHandler as Constant codes.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.MessageInfo;
import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.parser.MessageParser;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;

public class MessageDetailActivity extends WebActivity implements
		TitleControl.OnRightClickListener {
	private TitleControl mTc;

	/**
	 * Status string from the list screen; "0" triggers the status update after loading.
	 */
	private String mMessageStatus;
	/**
	 * Server id of the message, sent as privateMessageId by all three tasks and exposed to page
	 * scripts through getDataId.
	 */
	private String mDataId;

	/**
	 * Kept so a running load or delete can be cancelled before a new one starts, and again in
	 * onDestroy.
	 */
	private GetDataTask mGetDataTask;
	private DeleteMessageTask mDeleteMessageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);

		Intent intent = getIntent();
		mDataId = intent.getStringExtra("messageId");
		mMessageStatus = intent.getStringExtra("messageStatus");

		mTc = (TitleControl) findViewById(R.id.tc);
		mTc.setOnRightClickListener(this);

		if (mGetDataTask != null
				&& mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetDataTask.cancel(true);
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();
	}

	/**
	 * Only the positive button starts a delete; the negative button has no listener, so it just
	 * closes the dialog.
	 */
	public void onRightClick(View v) {
		CommTools.createDialog(mContext, "确定要删除该条站内信吗？", "确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A second confirm while a delete is still running cancels the older task,
						// so only the newest one reaches onPostExecute.
						if (mDeleteMessageTask != null
								&& mDeleteMessageTask.getStatus() != AsyncTask.Status.FINISHED) {
							mDeleteMessageTask.cancel(true);
						}
						mDeleteMessageTask = new DeleteMessageTask();
						mDeleteMessageTask.execute();
					}
				}, "取消", null).show();
	}

	private class DeleteMessageTask extends AsyncTask<Void, Void, ResultInfo> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog appears only when the base class's mShowDialog is set;
			// cancelling it cancels the task, which then skips onPostExecute.
			if (mShowDialog) {
				dialog = ProgressDialog.show(mContext, "提示", "删除中...", true, true,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mDeleteMessageTask != null
										&& mDeleteMessageTask.getStatus() != Status.FINISHED) {
									mDeleteMessageTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected ResultInfo doInBackground(Void... params) {
			String url = MessageDetailActivity.this
					.getString(R.string.message_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "deleteUserPrivateMessageStatus");
			hashParams.put("version", "1.0");
			hashParams.put("privateMessageId", mDataId);

			ResultInfo rInfo = null;
			try {
				String result = mSendRequestJson.executeForString(url,
						hashParams);
				rInfo = ResultParser.parseResultInfo(result);
			} catch (Exception e) {
				// On failure the handler gets UNKNOWERROR and null is returned, so onPostExecute
				// shows no second dialog.
				e.printStackTrace();
				Message msg = new Message();
				// request failed
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}

			return rInfo;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}

			if (result != null) {
				// "00" is the only success code: success sets RESULT_OK and closes the screen so
				// the list reloads; any other code shows a failure dialog.
				if (result.getResultCode() != null
						&& result.getResultCode().equals("00")) {
					MessageDetailActivity.this.setResult(RESULT_OK);
					MessageDetailActivity.this.finish();
				} else {
					CommTools.createDialog(mContext, "站内信删除失败，请稍后再试。", "确定",
							null).show();
				}
			}
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, DataSet<MessageInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mShowDialog) {
				dialog = ProgressDialog.show(mContext, "提示", "加载中", true, true,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mGetDataTask != null
										&& mGetDataTask.getStatus() != Status.FINISHED) {
									mGetDataTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected DataSet<MessageInfo> doInBackground(Void... params) {
			String url;
			Message msg = new Message();
			// Without a network, NETWORKUNAVAILABLE is posted and null returned before any request
			// is made.
			if (!CommTools.isNetworkAvailable(mContext)) {
				// no network
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}

			url = MessageDetailActivity.this.getString(R.string.message_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("version", "1.0");

			hashParams.put("method", "getUserPrivateMessageById");
			hashParams.put("privateMessageId", mDataId);

			DataSet<MessageInfo> set = null;
			try {
				String result = mSendRequestJson.executeForString(url,
						hashParams);
				set = MessageParser.parseMessageDetail(result);
			} catch (Exception e) {
				e.printStackTrace();
				// request failed
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}

			return set;
		}

		@Override
		protected void onPostExecute(DataSet<MessageInfo> result) {
			super.onPostExecute(result);

			// Only the first entry of the parsed set is shown; a null or empty result leaves the
			// web view unloaded.
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				MessageInfo msg = result.getList().get(0);
				startLoad(msg.getContent(), "text/html", "UTF-8");
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Only the incoming status is checked, so the update request is sent whenever the
			// status is "0", even if loading failed.
			if (mMessageStatus != null && mMessageStatus.equals("0")) {
				ChangeStatusTask task = new ChangeStatusTask();
				task.execute();
			}
		}
	}

	/**
	 * Not stored in a field and shows no dialog; failures go only to the stack trace. Success sets
	 * RESULT_OK without finishing, so the list reloads when the user leaves.
	 */
	private class ChangeStatusTask extends AsyncTask<Void, Void, ResultInfo> {

		@Override
		protected ResultInfo doInBackground(Void... params) {
			String url = MessageDetailActivity.this
					.getString(R.string.message_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("version", "1.0");

			hashParams.put("method", "updateUserPrivateMessageStatus");
			hashParams.put("privateMessageId", mDataId);

			ResultInfo rInfo = null;
			try {
				String result = mSendRequestJson.executeForString(url,
						hashParams);
				rInfo = ResultParser.parseResultInfo(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return rInfo;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);

			if (result != null && result.getResultCode() != null
					&& result.getResultCode().equals("00")) {
				MessageDetailActivity.this.setResult(RESULT_OK);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Running load and delete tasks are cancelled, which skips their onPostExecute, and their
		// progress dialogs are dismissed before the window goes away.
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			if (mGetDataTask.dialog != null && mGetDataTask.dialog.isShowing()) {
				mGetDataTask.dialog.dismiss();
			}
		}
		if (mDeleteMessageTask != null) {
			mDeleteMessageTask.cancel(true);
			if (mDeleteMessageTask.dialog != null
					&& mDeleteMessageTask.dialog.isShowing()) {
				mDeleteMessageTask.dialog.dismiss();
			}
		}
		super.onDestroy();
	}

	/**
	 * Exposed to scripts in the loaded page through the JavascriptInterface annotation; it returns
	 * the id taken from the launching intent.
	 */
	@Override
	@JavascriptInterface
	public String getDataId() {
		return mDataId;
	}
}
