/*
 * Drives adding a food card for the logged-in user, and first confirms a paid subscription when
 * the card is not free. addVip shows a progress dialog and then either goes straight to
 * startAddVip or runs CheckAuthTask. A not-subscribed reply leads to startSubscribe's confirmation
 * dialog and SubscribeTask, whose success can send an SMS and then continue to startAddVip or the
 * card detail page. The three AsyncTasks share the progress dialog, the stored card id and the
 * source type, and they report network exceptions to the caller's Handler. The context must be a
 * BaseActivity, since it is cast both for dialogs and for activity launches.
 */
package com.welnelio.restaurant.comm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import com.baidu.mobstat.StatService;
import com.welnelio.restaurant.BaseActivity;
import com.welnelio.restaurant.ChangeUserInfoActivity;
import com.welnelio.restaurant.FoodCardDetailActivity;
import com.welnelio.restaurant.accessor.SubscribeAccessor;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.entity.SubscribeResultInfo;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.parser.SubscribeResultParser;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CustomDialog;
import com.welnelio.statapi.PhoneUtil;
import com.welnelio.shareModule.utils.StringUtil;

import java.util.HashMap;

public class AddVip {
	/**
	 * Progress dialog shared by addVip, CheckAuthTask and AddVipTask; whichever step ends the flow
	 * dismisses it.
	 */
	private Dialog mAddVipDialog;
	private AddVipTask mAddVipTask;
	private CheckAuthTask mCheckAuthTask;
	private SubscribeTask mSubscribeTask;

	private Context mContext;
	private SendRequest mSendRequestJson;
	private Handler mHandler;
	/**
	 * Card id kept between calls so the asynchronous steps and startResultPage can still use it
	 * after addVip or subscribe(int, String) has returned.
	 */
	private String mFoodCardId;
	/**
	 * Decides what happens after a successful subscription or when the subscribe dialog is
	 * dismissed; it holds one of the SOURCE_TYPE_ constants.
	 */
	private int mSourceType = 0;

	public static final int SOURCE_TYPE_ADD_VIP = 0;
	public static final int SOURCE_TYPE_FOOD_CARD_DETAIL = 1;
	public static final int SOURCE_TYPE_MY_FOOD_CARD_LIST = 2;
	/**
	 * Request codes passed to startActivityForResult so the calling activity can tell which screen
	 * returned.
	 */
	public static final int CHANGE_USER_INFO_ID = 1002;
	public static final int FOOD_CARD_DETAIL_ID = 1001;

	/**
	 * Static, so it spans all AddVip instances: it is true for five minutes after a successful
	 * subscribe. During that time a not-subscribed check shows a wait notice instead of offering
	 * another subscription. It is cleared by the delayed runnable, by a subscribed check result
	 * and on app exit.
	 */
	public static boolean sIsSubscribing = false;

	public AddVip(Context context, SendRequest sendRequest, Handler handler) {
		mContext = context;
		mSendRequestJson = sendRequest;
		mHandler = handler;
	}

	/**
	 * 添加美食卡
	 * 
	 * @param foodCardId
	 * @param isFree
	 *            美食卡价格:true 免费, false 收费
	 */
	public void addVip(String foodCardId, boolean isFree) {
		StatService.onEvent(mContext, "addvip", "添加美食卡");
		mFoodCardId = foodCardId;
		mSourceType = SOURCE_TYPE_ADD_VIP;
		String userId = LoginUtil.getUserInfo(mContext).muid;
		String phone = LoginUtil.getUserInfo(mContext).phone;
		// The progress dialog is shown only when the host activity allows dialogs; cancelling it
		// also cancels any check or add task still running.
		if (((BaseActivity) mContext).isShowDialog()) {
			mAddVipDialog = ProgressDialog.show(mContext, "提示", "数据发送中...",
					true, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							if (mCheckAuthTask != null
									&& mCheckAuthTask.getStatus() != AsyncTask.Status.FINISHED) {
								mCheckAuthTask.cancel(true);
							}
							if (mAddVipTask != null
									&& mAddVipTask.getStatus() != AsyncTask.Status.FINISHED) {
								mAddVipTask.cancel(true);
							}
						}
					});
			mAddVipDialog.setCancelable(true);
		}
		// Free cards skip the subscription check entirely.
		if (isFree) {
			startAddVip(foodCardId, userId);
		} else {
			startCheckAuth(userId, phone);
		}
	}

	/**
	 * Starts the subscribe flow directly, without checking the current subscription; mFoodCardId
	 * keeps its earlier value unless the two-argument overload is used.
	 */
	public void subscribe(int sourceType) {
		mSourceType = sourceType;
		String userId = LoginUtil.getUserInfo(mContext).muid;
		String phone = LoginUtil.getUserInfo(mContext).phone;
		startSubscribe(userId, phone);
	}

	public void subscribe(int sourceType, String foodCardId) {
		mFoodCardId = foodCardId;
		subscribe(sourceType);
	}

	/**
	 * Opens the detail page for mFoodCardId; its result comes back under FOOD_CARD_DETAIL_ID.
	 */
	private void startResultPage() {
		Intent intent = new Intent(mContext, FoodCardDetailActivity.class);
		intent.putExtra("foodCardId", mFoodCardId);
		((Activity) mContext).startActivityForResult(intent, FOOD_CARD_DETAIL_ID);
	}

	// 查询订购关系，无IMSI时直接通知Handler
	private void startCheckAuth(String userId, String phone) {
		// With no IMSI, no check request is made: the progress dialog is closed and message 1506
		// goes to the handler instead.
		if (StringUtil.isEmpty(PhoneUtil.getImsi(mContext))) {
			if (mAddVipDialog != null) {
				mAddVipDialog.dismiss();
			}
			Message msg = new Message();
			msg.what = 1506;
			mHandler.sendMessage(msg);
		} else {
			// Only one check runs at a time: an unfinished earlier task is cancelled before a new
			// one starts.
			if (mCheckAuthTask != null
					&& mCheckAuthTask.getStatus() != AsyncTask.Status.FINISHED) {
				mCheckAuthTask.cancel(true);
			}
			mCheckAuthTask = new CheckAuthTask();
			mCheckAuthTask.execute(userId, phone);
		}
	}

	private class CheckAuthTask extends AsyncTask<String, Void, ResultInfo> {
		private String userId;
		private String phone;
		/**
		 * Set when the request threw and message 1500 was already sent, so onPostExecute does not
		 * show a second failure dialog for the same error.
		 */
		private boolean dialogHasShown = false;

		@Override
		protected ResultInfo doInBackground(String... params) {
			userId = params[0];
			phone = params[1];
			ResultInfo rInfo = null;
			try {
				// Runs off the main thread; any exception yields a null result, which falls into
				// the generic failure branch.
				rInfo = SubscribeAccessor.checkAuth(mContext, mSendRequestJson,
						userId, phone, PhoneUtil.getImsi(mContext));
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 1500;
				mHandler.sendMessage(msg);
				dialogHasShown = true;
			}
			return rInfo;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			// Codes 00 and 200017 both count as subscribed, so the flow continues to the add step
			// and clears the recent-subscribe flag.
			if (result != null
					&& result.getResultCode() != null
					&& (result.getResultCode().equals("00") || result
							.getResultCode().equals("200017"))) {
				// 已订购
				startAddVip(mFoodCardId, userId);
				sIsSubscribing = false;
			} else {
				if (mAddVipDialog != null) {
					mAddVipDialog.dismiss();
				}
				// 未订购
				if (result != null
						&& result.getResultCode() != null
						&& result.getResultCode().equals("200012")) {
					// Example: a user who subscribed two minutes ago still has sIsSubscribing
					// true, so a 200012 reply shows the pending notice rather than a second
					// subscribe dialog. Otherwise the server's extend text is stored as the notice
					// that startSubscribe displays.
					if (sIsSubscribing == false) {
						Constant.SUBSCRIBE_NOTICE_MESSAGE = result.getExtend();
						startSubscribe(userId, phone);
					} else {
						CustomDialog dialog = CommTools
								.createDialog(mContext, "您的订购请求正在处理，请稍后添加！",
										"确定", null);
						dialog.show();
					}
				}
				else if (result != null
						&& result.getResultCode() != null
						&& result.getResultCode().equals("200013")) {
					String msg = "亲，收费美食卡现在只支持电信用户，您可以试试我们的免费美食卡，谢谢！";
					CustomDialog dialog = CommTools.createDialog(mContext, msg,
							"确定", null);
					dialog.show();
				} else if (result != null
						&& result.getResultCode() != null
						&& result.getResultCode().equals("200014")) {
					String msg = "抱歉，请您先插入手机卡，再进行相关操作。";
					CustomDialog dialog = CommTools.createDialog(mContext, msg,
							"确定", null);
					dialog.show();
				} else if (result != null
						&& result.getResultCode() != null
						&& result.getResultCode().equals("200015")) {
					String msg = "抱歉，当前登录手机号与本机SIM卡没有绑定，请更换至初次订购时的手机或SIM卡。";
					CustomDialog dialog = CommTools.createDialog(mContext, msg,
							"确定", null);
					dialog.show();
				} else {
					// Covers a null result, a null code and any code not listed above.
					if (!dialogHasShown) {
						String msg = "查询订购关系失败，请稍后再试。";
						CustomDialog dialog = CommTools.createDialog(mContext,
								msg, "确定", null);
						dialog.show();
					}

				}
			}
		}
	}

	private void startSubscribe(String userId, String phone) {
		// Same IMSI guard as startCheckAuth, but the progress dialog is left alone here.
		if (StringUtil.isEmpty(PhoneUtil.getImsi(mContext))) {
			Message msg = new Message();
			msg.what = 1506;
			mHandler.sendMessage(msg);
			return;
		}
		// Shows the notice text last stored from a check result. Confirming starts SubscribeTask,
		// while cancelling or dismissing closes the host activity only when the source is the food
		// card detail page.
		String msg = Constant.SUBSCRIBE_NOTICE_MESSAGE;
		CustomDialog dialog = CommTools.createDialog(mContext, msg, "订购",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mSubscribeTask != null
								&& mSubscribeTask.getStatus() != AsyncTask.Status.FINISHED) {
							mSubscribeTask.cancel(true);
						}
						mSubscribeTask = new SubscribeTask();
						mSubscribeTask.execute(userId, phone);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mSourceType == SOURCE_TYPE_FOOD_CARD_DETAIL) {
							((Activity) mContext).finish();
						}
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mSourceType == SOURCE_TYPE_FOOD_CARD_DETAIL) {
					((Activity) mContext).finish();
				}
			}
		});
		dialog.show();
	}

	private class SubscribeTask extends
			AsyncTask<String, Void, DataSet<SubscribeResultInfo>> {

		private Dialog dialog;
		private String userId;
		/**
		 * Posted with a five-minute delay after a successful subscribe to clear the static flag;
		 * it is removed first, so repeated successes restart the timer rather than stacking.
		 */
		Runnable run = new Runnable() {
			@Override
			public void run() {
				sIsSubscribing = false;
			}
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (((BaseActivity) mContext).isShowDialog()) {
				dialog = ProgressDialog.show(mContext, "提示", "数据发送中...", true,
						true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								if (mSubscribeTask != null
										&& mSubscribeTask.getStatus() != AsyncTask.Status.FINISHED) {
									mSubscribeTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		/**
		 * Builds the payment request from the user id, phone, IMSI and the channel meta-data
		 * value; an exception sends message 1500 and returns null, which leads to the generic
		 * failure dialog.
		 */
		@Override
		protected DataSet<SubscribeResultInfo> doInBackground(String... params) {
			userId = params[0];
			String phone = params[1];
			String url = mContext.getString(R.string.card_order_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "cdmaPay");
			hashParams.put("version", "1.1");
			hashParams.put("userId", userId);
			hashParams.put("phone", phone);
			hashParams.put("imsi", PhoneUtil.getImsi(mContext));
			hashParams.put("channelName",
					CommTools.getMetaData(mContext, "BaiduMobAd_CHANNEL"));

			DataSet<SubscribeResultInfo> dataSet = null;
			try {
				String result = mSendRequestJson.executeForString(url,
						hashParams);
				dataSet = SubscribeResultParser.parseSubscribeResult(result);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 1500;
				mHandler.sendMessage(msg);
			}

			return dataSet;
		}

		@Override
		protected void onPostExecute(DataSet<SubscribeResultInfo> result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			// Only code 00 counts as success, and only the first list entry is read.
			if (result != null && result.getResultCode() != null
					&& result.getResultCode().equals("00")) {
				// 网络请求成功
				// 发送短信
				if (result.getList() != null && result.getList().size() > 0) {
					SubscribeResultInfo sInfo = result.getList().get(0);
					// The SMS is sent only when the entry's flag is 1 and both the destination
					// number and the text are present.
					if (sInfo != null && sInfo.getFalg() != null
							&& sInfo.getFalg().equals("1")
							&& sInfo.getSendNoSN() != null
							&& sInfo.getSendMsgSN() != null) {
						SmsManager sms = SmsManager.getDefault();
						sms.sendTextMessage(sInfo.getSendNoSN(), null,
								sInfo.getSendMsgSN(), null, null);
					}
					// 提示信息
					if (sInfo != null && sInfo.getMessage() != null) {
						CustomDialog dialog = CommTools.createDialog(mContext,
								sInfo.getMessage(), "确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// When the user confirms the message, an add-vip source
										// continues to add the card and marks the activity result
										// OK. A food card detail source opens the detail page
										// instead, and other sources do nothing further.
										if (mSourceType == SOURCE_TYPE_ADD_VIP) {
											startAddVip(mFoodCardId, userId);
											((Activity) mContext)
													.setResult(Activity.RESULT_OK);
										} else if (mSourceType == SOURCE_TYPE_FOOD_CARD_DETAIL) {
											startResultPage();
										}
									}
								});
						dialog.show();
					}
				}
				//订购成功，5分钟中内不能再订购
				sIsSubscribing = true;
				mHandler.removeCallbacks(run);
				mHandler.postDelayed(run, 5 * 60 * 1000);
			} else {
				CustomDialog dialog = CommTools.createDialog(mContext,
						"订购失败，请稍后再试。", "确定", null);
				dialog.show();
			}

		}
	}

	/**
	 * Requires real name, sex and birthday on the stored user; if any is missing, the profile
	 * editor opens under CHANGE_USER_INFO_ID instead of sending the request.
	 */
	private void startAddVip(String foodCardId, String userId) {
		boolean flag = true;
		if (LoginUtil.getUserInfo(mContext) != null) {
			UserInfo user = LoginUtil.getUserInfo(mContext);
			if (StringUtil.isEmpty(user.realname)
					|| StringUtil.isEmpty(user.sex)
					|| StringUtil.isEmpty(user.birthday)) {
				Intent intent = new Intent(mContext,
						ChangeUserInfoActivity.class);
				intent.putExtra("Source", "AddVip");
				((Activity) mContext).startActivityForResult(intent,
						CHANGE_USER_INFO_ID);
			} else {
				if (mAddVipTask != null
						&& mAddVipTask.getStatus() != AsyncTask.Status.FINISHED) {
					mAddVipTask.cancel(true);
				}
				mAddVipTask = new AddVipTask();
				mAddVipTask.execute(foodCardId, userId);
				flag = false;
			}
		}
		// flag stays true unless AddVipTask started, so the progress dialog is closed here
		// whenever no request is in flight, including when no user info is stored.
		if (flag) {
			if (mAddVipDialog != null) {
				mAddVipDialog.dismiss();
			}
		}
	}

	private class AddVipTask extends AsyncTask<String, Void, ResultInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (((BaseActivity) mContext).isShowDialog()) {
				// Reuses the dialog opened by addVip if it is still showing, so the user sees one
				// dialog across the check and add steps.
				if (mAddVipDialog == null || !mAddVipDialog.isShowing()) {
					mAddVipDialog = ProgressDialog.show(mContext, "提示",
							"数据发送中...", true, true, new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									dialog.dismiss();
									if (mAddVipTask != null
											&& mAddVipTask.getStatus() != AsyncTask.Status.FINISHED) {
										mAddVipTask.cancel(true);
									}
								}
							});
					mAddVipDialog.setCancelable(true);
				}
			}
		}

		/**
		 * Sends the add request with card id, user id, IMSI and device ESN; an exception sends
		 * message 1500 and returns null.
		 */
		@Override
		protected ResultInfo doInBackground(String... params) {
			String foodCardId = params[0];
			String userId = params[1];
			String url = mContext.getString(R.string.user_food_card_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "addFoodCard");
			hashParams.put("version", "1.0");
			hashParams.put("userId", userId);
			hashParams.put("foodCardId", foodCardId);
			hashParams.put("imsi", PhoneUtil.getImsi(mContext));
			hashParams.put("deviceId", PhoneUtil.getEsn(mContext));

			ResultInfo rInfo = null;
			try {
				String result = mSendRequestJson.executeForString(url,
						hashParams);
				rInfo = ResultParser.parseResultInfo(result);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 1500;
				mHandler.sendMessage(msg);
			}
			return rInfo;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			if (mAddVipDialog != null) {
				mAddVipDialog.dismiss();
			}
			// A null result shows nothing here, because the failure was already reported through
			// the handler.
			if (result != null) {
				if (result != null && result.getResultCode() != null
						&& result.getResultCode().equals("00")) {
					// On success the detail page opens and the current activity's result is set to
					// OK for its caller.
					startResultPage();
					((Activity) mContext).setResult(Activity.RESULT_OK);
				} else {
					CustomDialog dialog = CommTools.createDialog(mContext,
							"添加失败，请稍后再试。", R.drawable.wawa_sorry, "确定", null);
					dialog.show();
				}
			}

		}
	}

}
