/*
 * Shows one order, whose id arrives in the "orderId" intent extra, and lets the user cancel it.
 * onCreate binds the views and starts GetOrderDetailTask, which requests the order with method
 * getOrderInfo. On success the task fills the text views and reveals the cancel section for status
 * "1" or "2". The cancel button runs CancelOrderTask, which sends method cancel and reports the
 * outcome through the dialogs built in onCreateDialog, hiding the cancel section after success.
 * Detail-load failures are reported by posting Constant codes to mHandler.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.OrderInfo;
import com.welnelio.restaurant.view.parser.OrderParser;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

	private Button mBtnCancelOrder;
	private View mViewCancelOrder;
	private TextView mTvCompanyName;
	private TextView mTvOrderId;
	private TextView mTvBookTime;
	private TextView mTvCreateTime;
	private TextView mTvPersonCount;
	private TextView mTvContactPerson;
	private TextView mTvContactPhone;
	private TextView mTvOrderStatus;
	
	private String mOrderId;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private final static int CANCEL_ORDER_SUCCESS = 2;
	private final static int CANCEL_ORDER_FAIL = 3;
	/**
	 * Kept in a field so the progress dialog's cancel listener can reach and cancel the running
	 * load.
	 */
	private GetOrderDetailTask mGetOrderDetailTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		mOrderId = getIntent().getStringExtra("orderId");
		mTvCompanyName = (TextView)findViewById(R.id.tvCompanyName);
		mTvOrderId = (TextView)findViewById(R.id.tvOrderId);
		mTvBookTime = (TextView)findViewById(R.id.tvBookTime);
		mTvCreateTime = (TextView)findViewById(R.id.tvCreateTime);
		mTvPersonCount = (TextView)findViewById(R.id.tvPersonCount);
		mTvContactPerson = (TextView)findViewById(R.id.tvContactPerson);
		mTvContactPhone = (TextView)findViewById(R.id.tvPhone);
		mTvOrderStatus = (TextView)findViewById(R.id.tvOrderStatus);
		mBtnCancelOrder = (Button)findViewById(R.id.btnCancelOrder);
		mViewCancelOrder = findViewById(R.id.layoutCancelOrder);
		mBtnCancelOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created on each click because an AsyncTask instance can execute
				// only once.
				new CancelOrderTask().execute();
			}
		});
		mGetOrderDetailTask = new GetOrderDetailTask();
		mGetOrderDetailTask.execute();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case CANCEL_ORDER_SUCCESS:
			dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
					"取消订单成功").setPositiveButton("确定", null).create();
			break;
		case CANCEL_ORDER_FAIL:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setPositiveButton("确定", null);
			builder.setMessage("取消订单失败");
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	private class CancelOrderTask extends AsyncTask<Void, Void, Boolean> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog has no cancel listener, so dismissing it does not stop the request.
			if (mShowDialog) {
				dialog = ProgressDialog.show(OrderDetailActivity.this, "提示",
						"请求发送中...");
				dialog.setCancelable(true);  
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
				String url = getString(R.string.order_url);
				HashMap<String, String> hashParams = new HashMap<String, String>();
				hashParams.put("method", "cancel");
				HashMap<String, String> hashReq = new HashMap<String, String>();
				hashReq.put("version", "1.1");
				hashReq.put("orderId", mOrderId);
				// Cancel requests use version 1.1 with fixed orderSource and clientId values,
				// unlike the 1.0 detail request.
				hashReq.put("orderSource", "4");
				hashReq.put("clientId", "0");
				hashReq.put("provinceCode", "");
				hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());
				try {
					String jsonString = HttpHelper.doRequestForString(
							OrderDetailActivity.this, url, 0,
							hashParams);
					// Success requires a non-empty JSON reply whose "result" field equals "00".
					// optString returns an empty string when the field is missing, so a missing
					// field counts as failure. A network error or malformed JSON is caught and
					// falls through to false.
					if (jsonString != null && !"".equals(jsonString)) {
						JSONObject jsonObject = new JSONObject(jsonString);
						String code = jsonObject.optString("result");
						if (code != null && code.equals("00")) {
							return true;
						}
					}
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			// The cancel section is hidden after success even when mShowDialog suppresses the
			// alert.
			if (result) {//取消订单成功
				if (mShowDialog) {
					showDialog(CANCEL_ORDER_SUCCESS);
				}
				mViewCancelOrder.setVisibility(View.GONE);
			} else {
				if (mShowDialog) {
					showDialog(CANCEL_ORDER_FAIL);
				}
			}
		}
	}
	
	private class GetOrderDetailTask extends AsyncTask<Void, Void, DataSet<OrderInfo>> {
		
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mShowDialog) {
				dialog = ProgressDialog.show(OrderDetailActivity.this, "提示",
						"加载中...", true, true , new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								// With cancel(true), onPostExecute does not run, so the fields
								// stay blank and no error is posted.
								if (mGetOrderDetailTask != null
										&& mGetOrderDetailTask.getStatus() != Status.FINISHED) {
									mGetOrderDetailTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}
		@Override
		protected DataSet<OrderInfo> doInBackground(Void... params) {
			DataSet<OrderInfo> dataSet = null;
			// Offline, this posts NETWORKUNAVAILABLE and returns null; onPostExecute then also
			// posts UNKNOWERROR for the null result.
			if (!CommTools.isNetworkAvailable(OrderDetailActivity.this)) {
				// network unavailable
				Message msg = new Message();
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
				String url = getString(R.string.order_url);
				HashMap<String, String> hashParams = new HashMap<String, String>();
				hashParams.put("method", "getOrderInfo");
				HashMap<String, String> hashReq = new HashMap<String, String>();
				hashReq.put("version", "1.0");
				hashReq.put("orderId", mOrderId);
				hashReq.put("provinceCode", "");
				hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());
				try {
					String result = HttpHelper.doRequestForString(
							OrderDetailActivity.this, url, 0,
							hashParams);
					// A failure in the request or the parse leaves dataSet null, and onPostExecute
					// reports it.
					dataSet = OrderParser.parseOrderDetail(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return dataSet;
		}
		
		@Override
		protected void onPostExecute(DataSet<OrderInfo> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A result is accepted only with result code "00" and at least one order; only the
			// first entry is displayed.
			if (result != null && result.getResultCode() != null
					&& result.getResultCode().equals("00") && result.getList() != null
					&& result.getList().size() > 0) {
				OrderInfo order = result.getList().get(0);
				mTvCompanyName.setText(order.getRestaurantName());
				mTvOrderId.setText(order.getOrderId());
				// Both times drop their seconds: a value in yyyy-MM-dd HH:mm:ss form is shown as
				// yyyy-MM-dd HH:mm. If the booking time fails to parse, the creation time is not
				// formatted either.
				SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					Date bookTime = sdf0.parse(order.getBookTime());
					mTvBookTime.setText(sdf1.format(bookTime));
					Date createTime = sdf0.parse(order.getCreateTime());
					mTvCreateTime.setText(sdf1.format(createTime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				mTvPersonCount.setText(order.getBookPersonNum());
				mTvContactPerson.setText(order.getCustName());
				mTvContactPhone.setText(order.getCustTel());
				// A null label from CommTools.getOrderStatus leaves the status view's text as it
				// was.
				String orderStatus = CommTools.getOrderStatus(order.getOrderStatus());
				if (orderStatus != null) {
					mTvOrderStatus.setText(orderStatus);
				}
				// only statuses 1 and 2 may be cancelled
				if (order.getOrderStatus() != null
						&& (order.getOrderStatus().equals("1") || order
								.getOrderStatus().equals("2"))) {
					mViewCancelOrder.setVisibility(View.VISIBLE);
				}
			}else {
				// Posted from onPostExecute, so the message is sent from the main thread.
				Message msg = new Message();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}
		}
		
	}
}
