/*
 * Background service that, on each start, fetches the current push plans from the broadcast URL
 * and posts a system notification for each plan newer than any already shown. onStart cancels any
 * unfinished fetch and launches a new GetDataTask. Its doInBackground builds the request and
 * parses the reply. Its onPostExecute filters plans against "max_plan_id" in the private
 * "notification" preferences, hands each new plan to sendNotification, saves the new maximum and
 * stops the service. If the request or the parsing throws, the service stops without notifying.
 */
package com.welnelio.restaurant.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;

import com.welnelio.restaurant.BroadcastHistoryDetailActivity;
import com.welnelio.restaurant.FoodCardDetailActivity;
import com.welnelio.restaurant.PromotionDetailActivity;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.NotificationInfo;
import com.welnelio.restaurant.http.SendRequest;
import com.welnelio.restaurant.parser.NotificationParser;
import com.welnelio.restaurant.view.R;
import com.welnelio.statapi.PhoneUtil;
import com.welnelio.shareModule.utils.StringUtil;

import java.util.HashMap;

public class NotificationService extends Service {
	/**
	 * At most one fetch is kept; each onStart replaces it.
	 */
	private GetDataTask mGetDataTask;
	private SendRequest mSendRequestJson;
	private Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Refreshed on every start; the task and sendNotification both use this context and
		// request helper.
		mContext = this;
		mSendRequestJson = CommTools.getSendRequestJson(mContext);

		// A task left over from an earlier start is cancelled, so AsyncTask runs onCancelled for
		// it instead of onPostExecute, and only the newest fetch posts notifications and stops the
		// service.
		if (mGetDataTask != null
				&& mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetDataTask.cancel(true);
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, DataSet<NotificationInfo>> {

		@Override
		protected DataSet<NotificationInfo> doInBackground(Void... params) {
			String url = getString(R.string.broadcast_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("version", "1.0");
			hashParams.put("method", "getCurrentPush");
			hashParams.put("cityId",
					((CTApplication) getApplication()).getCurrentCityId());
			hashParams.put("imsi", PhoneUtil.getImsi(mContext));
			hashParams.put("deviceId", PhoneUtil.getEsn(mContext));
			hashParams.put("noticeFlag", "1");

			// Stays null if the request or parsing throws, since the exception is discarded.
			DataSet<NotificationInfo> dataSet = null;
			try {
				String str = mSendRequestJson.executeForString(url, hashParams);
				dataSet = NotificationParser.parseNotificationList(str);
			} catch (Exception e) {
			}
			return dataSet;
		}
		
		@Override
		protected void onPostExecute(DataSet<NotificationInfo> result) {
			super.onPostExecute(result);
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				SharedPreferences spf = mContext.getSharedPreferences(
						"notification", Context.MODE_PRIVATE);
				// Defaults to 0 when nothing is stored, so the first run notifies every plan with
				// a positive id.
				int planId = spf.getInt("max_plan_id", 0);
				int maxPlanId = planId;
				
				// only notify plans newer than the last one already shown
				for (NotificationInfo nInfo : result.getList()) {
					// Each id is compared with the stored baseline, not the running maximum, so
					// list order does not matter. With 5 stored and ids 3, 7, 6, plans 7 and 6 are
					// notified and 7 is saved.
					if (nInfo.getPlanId() > planId) {
						if (nInfo.getPlanId() > maxPlanId) {
							maxPlanId = nInfo.getPlanId();
						}

						sendNotification(mContext, nInfo);
					}
				}

				// Preferences are written only when the maximum advanced.
				if (maxPlanId > planId) {
					SharedPreferences.Editor editor = spf.edit();
					editor.putInt("max_plan_id", maxPlanId);
					editor.commit();
				}
			}

			// Runs even for a null or empty result; the next start fetches again.
			NotificationService.this.stopSelf();
		}
	}
	
	private void sendNotification(Context context,
			NotificationInfo nInfo) {
		if (nInfo != null) {
			// The plan id is passed on as the notification id.
			int id = nInfo.getPlanId();
			String title = nInfo.getTitle();
			// Empty title or content fall back to fixed default texts.
			if (StringUtil.isEmpty(title)) {
				title = "翼周边美食推送";
			}
			String content = nInfo.getContent();
			if (StringUtil.isEmpty(content)) {
				content = "有新消息";
			}

			Intent intent = null;
			// Codes "1", "2" and "4" open the broadcast, promotion or food card detail screen with
			// dataId as an extra. Codes "3" and "5" open the plan's URL with ACTION_VIEW. A null
			// type or any other code leaves intent null, so nothing is posted.
			if (nInfo.getDataType() != null) {
				String dateType = nInfo.getDataType();
				String dataId = nInfo.getDataId();
				String url = nInfo.getUrl();
				if (dateType.equals("1")) {
					intent = new Intent(context,
							BroadcastHistoryDetailActivity.class);
					intent.putExtra("broadcastId", dataId);
				} else if (dateType.equals("2")) {
					intent = new Intent(context,
							PromotionDetailActivity.class);
					intent.putExtra("promotionId", dataId);
				} else if (dateType.equals("3")) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} else if (dateType.equals("4")) {
					intent = new Intent(context,
							FoodCardDetailActivity.class);
					intent.putExtra("foodCardId", dataId);
				} else if (dateType.equals("5")) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} 
			} 
			if (intent == null) {
				return;
			}
			// Every posted intent carries "Source" set to this service's name.
			intent.putExtra("Source", "NotificationService");
			CommTools.sendNotification(mContext, id, intent, title, content);
		}
	}

}
