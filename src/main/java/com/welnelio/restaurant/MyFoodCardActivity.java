/*
 * Shows the logged-in user's food card list and lets the user check, subscribe to or unsubscribe
 * from the paid card. The list comes from overrides of the inherited list activity:
 * updateSearchParams fills the request map, and getDataSet posts it and parses the reply. The
 * title bar's right button starts a CheckAuthTask, which queries the subscription status off the
 * UI thread. Its onPostExecute turns the server's result code into a choice dialog or a notice.
 */
package com.welnelio.restaurant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.welnelio.restaurant.accessor.SubscribeAccessor;
import com.welnelio.restaurant.comm.AddVip;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.FoodCardInfo;
import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.parser.FoodCardParser;
import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;
import com.welnelio.statapi.PhoneUtil;

import java.util.HashMap;

public class MyFoodCardActivity extends FoodCardListActivity implements
		TitleControl.OnRightClickListener {

	/**
	 * The only subscription check that may still be running; each right click replaces it, and
	 * cancelling its progress dialog cancels it.
	 */
	private CheckAuthTask mCheckAuthTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_food_card);
		mTc = (TitleControl) findViewById(R.id.tc);
		mTc.setOnRightClickListener(this);
		// Page 1 is requested only after the title control and its listener are set up.
		startSearch(1);
	}

	@Override
	protected DataSet<FoodCardInfo> getDataSet(HashMap<String, String> hashParams)
			throws Exception {
		// Any network or parse exception is not caught here and passes to the caller.
		String url = getString(R.string.user_food_card_url);
		String result = mSendRequestJson.executeForString(url, hashParams);
		return FoodCardParser.parseMyFoodCardList(result);
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		// getUserInfo must return a user here, because muid is read from it without a null check.
		hashParams.put("version", "1.0");
		hashParams.put("method", "seachUserFoodCards");
		hashParams.put("userId", LoginUtil.getUserInfo(mContext).muid);
	}

	@Override
	public void onRightClick(View v) {
		// A still-running earlier check is cancelled first. A cancelled AsyncTask skips
		// onPostExecute, so two overlapping checks cannot both open dialogs.
		if (mCheckAuthTask != null
				&& mCheckAuthTask.getStatus() != AsyncTask.Status.FINISHED) {
			mCheckAuthTask.cancel(true);
		}
		mCheckAuthTask = new CheckAuthTask();
		// userId goes first and phone second, the order doInBackground reads from params.
		mCheckAuthTask.execute(LoginUtil.getUserInfo(mContext).muid,
				LoginUtil.getUserInfo(mContext).phone);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// An empty card list gets a cancelable notice. Every other id falls through to the base
		// class.
		case Constant.NODATA:
			dialog = CommTools.createDialog(mContext, "亲，您的卡包里还没有美食卡哦，赶快去添加吧！",
					R.drawable.wawa_sorry, "确定", null);
			dialog.setCancelable(true);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private class CheckAuthTask extends AsyncTask<String, Void, ResultInfo> {

		private String userId;
		private String phone;

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown only when the hosting activity allows dialogs.
			// Cancelling it also cancels the task, so no result dialog follows.
			if (((BaseActivity) mContext).isShowDialog()) {
				dialog = ProgressDialog.show(mContext, "提示", "加载中...", true,
						true, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mCheckAuthTask != null
										&& mCheckAuthTask.getStatus() != AsyncTask.Status.FINISHED) {
									mCheckAuthTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected ResultInfo doInBackground(String... params) {

			// params[0] is the user id and params[1] is the phone number, as passed in
			// onRightClick.
			userId = params[0];
			phone = params[1];

			ResultInfo rInfo = null;
			// If checkAuth throws, rInfo stays null and UNKNOWERROR goes to mHandler. The null
			// result then takes the generic failure branch in onPostExecute.
			try {
				rInfo = SubscribeAccessor.checkAuth(mContext,
						mSendRequestJson, userId, phone,
						PhoneUtil.getImsi(mContext));
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}
			return rInfo;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);

			// The progress dialog is dismissed before any branch, whatever the outcome.
			if (dialog != null) {
				dialog.dismiss();
			}

			if (mShowDialog) {
				if (result != null && result.getResultCode() != null) {
					// Code "00" clears AddVip.sIsSubscribing and offers one item, which opens
					// FoodCardUnsubscribeActivity.
					if (result.getResultCode().equals("00")) {
						AddVip.sIsSubscribing = false;
						new AlertDialog.Builder(mContext)
								.setTitle("选择")
								.setSingleChoiceItems(
										new String[] { "退订美食卡" }, -1,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												switch (whichButton) {
												case 0:
													startActivity(new Intent(
															mContext,
															FoodCardUnsubscribeActivity.class));
													break;
												default:
													break;
												}
												dialog.dismiss();
											}
										}).show();
					} else if (result.getResultCode().equals("200012")
							|| result.getResultCode().equals("200017")) {
						// The server's extend text is stored globally before the subscribe choice
						// is offered, so it is already set when AddVip.subscribe runs.
						Constant.SUBSCRIBE_NOTICE_MESSAGE = result.getExtend();
						new AlertDialog.Builder(mContext)
								.setTitle("选择")
								.setSingleChoiceItems(
										new String[] { "订购美食卡" }, -1,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												switch (whichButton) {
												case 0:
													new AddVip(mContext,
															mSendRequestJson,
															mHandler)
															.subscribe(2);
													break;
												default:
													break;
												}
												dialog.dismiss();
											}
										}).show();
					} else if (result.getResultCode().equals("200013")) {
						CommTools
								.createDialog(
										mContext,
										"亲，收费美食卡现在只支持电信用户，您可以试试我们的免费美食卡，谢谢！",
										"确定", null).show();
					} else if (result.getResultCode().equals("200014")) {
						CommTools.createDialog(mContext,
								"抱歉，请您先插入手机卡，再进行相关操作。", "确定", null)
								.show();
					} else if (result.getResultCode().equals("200015")) {
						CommTools
								.createDialog(
										mContext,
										"抱歉，当前登录手机号与本机SIM卡没有绑定，请更换至初次订购时的手机或SIM卡。",
										"确定", null).show();
					} else {
						// Any unlisted code, like a null result or a null code, ends in the same
						// generic failure dialog.
						showErrorMsg();
					}
				} else {
					showErrorMsg();
				}
			}
		}

		private void showErrorMsg() {
			CommTools.createDialog(mContext, "查询订购关系失败，请稍后再试。", "确定", null)
					.show();
		}
	}

}
