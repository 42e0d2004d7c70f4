/*
 * Loads one order by the orderId extra, fills the detail fields and offers cancellation when the
 * order's status code is "1" or "2". GetDataTask fetches getOrderDetailsById off the UI thread,
 * stores the status in mOrderStatusId, and swaps the loading view for the content view only on a
 * non-empty result. CancelOrderTask sends cancelOrder with the same mOrderId and uses the stored
 * status to choose the new status text. A successful cancel sets RESULT_OK, and OrderActivity
 * reloads its list when it sees that result.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.OrderInfo;
import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.parser.OrderParser;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.view.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Kept in a field so onCreate can cancel a still-running fetch before starting another.
	 */
	private GetDataTask mGetDataTask;

	private TextView mTvId;
	private TextView mTvName;
	private TextView mTvOrderTime;
	private TextView mTvMealTime;
	private TextView mTvNum;
	private TextView mTvUserName;
	private TextView mTvPhone;
	private TextView mTvNote;
	private TextView mTvStatus;
	private Button mBtnCancelOrder;
	private View mViewLoading;
	private View mViewContent;

	private String mOrderId;
	/**
	 * Status code from the last loaded detail; it stays null until GetDataTask succeeds, and
	 * CancelOrderTask reads it to pick the post-cancel status text.
	 */
	private String mOrderStatusId;

	/**
	 * Dialog ids for showDialog, mapped to their messages in onCreateDialog.
	 */
	private final static int CANCEL_ORDER_SUCCESS = 1;
	private final static int CANCEL_ORDER_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);

		// The same id is sent by both the detail request and the cancel request.
		mOrderId = getIntent().getStringExtra("orderId");

		mTvId = (TextView) findViewById(R.id.tvId);
		mTvName = (TextView) findViewById(R.id.tvName);
		mTvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
		mTvMealTime = (TextView) findViewById(R.id.tvMealTime);
		mTvNum = (TextView) findViewById(R.id.tvNum);
		mTvUserName = (TextView) findViewById(R.id.tvUserName);
		mTvPhone = (TextView) findViewById(R.id.tvPhone);
		mTvNote = (TextView) findViewById(R.id.tvNote);
		mTvStatus = (TextView) findViewById(R.id.tvStatus);
		mBtnCancelOrder = (Button) findViewById(R.id.btnCancelOrder);
		mViewLoading = findViewById(R.id.layoutLoading);
		mViewContent = findViewById(R.id.sv);

		mBtnCancelOrder.setOnClickListener(this);

		if (mGetDataTask != null && mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetDataTask.cancel(true);
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case CANCEL_ORDER_SUCCESS:
			dialog = CommTools.createDialog(mContext, "亲，您的订单已成功取消！",
					"确定", null);
			break;
		case CANCEL_ORDER_FAIL:
			dialog = CommTools.createDialog(mContext, "亲，很遗憾，订单取消失败！",
					"确定", null);
			break;
		default:
			// Any other id falls back to the inherited handling.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 查询订单详情
	 * 
	 */
	private class GetDataTask extends AsyncTask<Void, Void, DataSet<OrderInfo>> {
		/**
		 * Runs on a background thread. If the network is unavailable, or the request or parser
		 * throws, a code is posted to mHandler and null is returned; onPostExecute ignores null,
		 * so the loading view stays visible.
		 */
		@Override
		protected DataSet<OrderInfo> doInBackground(Void... params) {
			DataSet<OrderInfo> result = null;
			Message msg = new Message();
			boolean isAvailable = CommTools.isNetworkAvailable(mContext);
			if (!isAvailable) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
				String url = getString(R.string.order_url);
				HashMap<String, String> hashParams = new HashMap<String, String>();
				hashParams.put("version", "1.0");
				hashParams.put("method", "getOrderDetailsById");
				hashParams.put("orderId", mOrderId);
				try {
					String ss = mSendRequestJson.executeForString(url,
							hashParams);
					result = OrderParser.parseOrderDetail(ss);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(DataSet<OrderInfo> result) {
			super.onPostExecute(result);
			// Only the first entry of the parsed list is shown; a null or empty list leaves the
			// screen in its loading state.
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				OrderInfo order = result.getList().get(0);
				mTvId.setText(order.getOrderId());
				mTvName.setText(order.getRestaurantName());
				// Server times are parsed with seconds and shown without them, so a value ending
				// 18:30:45 is displayed ending 18:30.
				SimpleDateFormat sdf0 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				// 从订单的创建时间转化成需要的格式显示
				try {
					// Both parses share one try, so a bad creation time also skips the meal time;
					// a null time string makes parse throw NullPointerException, which this catch
					// does not handle.
					Date orderTime = sdf0.parse(order.getCreateTime());
					mTvOrderTime.setText(sdf1.format(orderTime));
					// 预定时间
					Date mealTime = sdf0.parse(order.getBookTime());
					mTvMealTime.setText(sdf1.format(mealTime));

				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Each optional field is set to empty text when it is null rather than left
				// untouched.
				if (order.getBookPersonNum() != null) {
					mTvNum.setText(order.getBookPersonNum() + "人");
				} else {
					mTvNum.setText("");
				}

				if (order.getCustName() != null) {
					mTvUserName.setText(order.getCustName());
				} else {
					mTvUserName.setText("");
				}

				if (order.getCustTel() != null) {
					mTvPhone.setText(order.getCustTel());
				} else {
					mTvPhone.setText("");
				}

				if (order.getNote() != null) {
					mTvNote.setText(order.getNote());
				} else {
					mTvNote.setText("");
				}
				
				// 显示订单状态，订单状态是1/2，则显示取消订单
				mOrderStatusId = order.getOrderStatus();
				// getOrderStatusName turns the code into display text; a null return leaves the
				// status blank.
				String orderStatus = CommTools.getOrderStatusName(
						OrderDetailActivity.this, mOrderStatusId);
				if (orderStatus != null) {
					mTvStatus.setText(orderStatus);
				} else {
					mTvStatus.setText("");
				}
				// The check is null-safe; status codes other than "1" and "2" leave the button's
				// visibility unchanged.
				if (mOrderStatusId != null && (mOrderStatusId.equals("1") || mOrderStatusId.equals("2"))) {
					mBtnCancelOrder.setVisibility(View.VISIBLE);
				}

				mViewLoading.setVisibility(View.GONE);
				mViewContent.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 取消订单
		case R.id.btnCancelOrder:
			// Each tap creates a new CancelOrderTask, since an AsyncTask instance can be executed
			// only once.
			new CancelOrderTask().execute();
			break;
		}
	}

	/**
	 * 取消订单任务
	 * 
	 */
	private class CancelOrderTask extends AsyncTask<Void, Void, ResultInfo> {
		/**
		 * Progress dialog, created only when mShowDialog is set; otherwise it stays null, and
		 * onPostExecute checks for that before dismissing.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mShowDialog) {
				dialog = ProgressDialog.show(OrderDetailActivity.this, "提示",
						"请求发送中...");
				// Cancelling only closes the dialog; with no cancel listener set, the request
				// keeps running.
				dialog.setCancelable(true);
			}
		}

		@Override
		protected ResultInfo doInBackground(Void... params) {
			// Handles failure the same way as GetDataTask: a code posted to mHandler and a null
			// result, which onPostExecute treats as a failed cancel.
			ResultInfo result = null;
			Message msg = new Message();
			boolean isAvailable = CommTools.isNetworkAvailable(mContext);
			if (!isAvailable) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
				String url = getString(R.string.order_url);
				HashMap<String, String> hashParams = new HashMap<String, String>();
				// These parameters differ from the detail call: version 1.1, plus fixed
				// orderSource and cliendId values.
				hashParams.put("method", "cancelOrder");
				hashParams.put("version", "1.1");
				hashParams.put("orderId", mOrderId);
				hashParams.put("orderSource", "4");
				hashParams.put("cliendId", "0");

				try {
					String ss = mSendRequestJson.executeForString(url,
							hashParams);
					result = ResultParser.parseResultInfo(ss);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);

			if (dialog != null) {
				dialog.dismiss();
			}

			// Success requires a non-null result whose result code is exactly "00"; a null result
			// from a network or parse failure goes to the failure branch.
			if (result == null || result.getResultCode() == null
					|| !result.getResultCode().equals("00")) {
				if (mShowDialog) {
					showDialog(CANCEL_ORDER_FAIL);
				}
			} else {
				if (mShowDialog) {
					showDialog(CANCEL_ORDER_SUCCESS);
				}
				// The button is hidden after success even when no dialog is shown, so the order
				// cannot be cancelled again from this screen.
				mBtnCancelOrder.setVisibility(View.GONE);
				
				// The status text is updated here without refetching: stored "1" becomes the name
				// for "4" and "2" the name for "6"; any other or null stored status leaves the
				// text unchanged.
				if (mOrderStatusId != null) {
					if (mOrderStatusId.equals("1")) {
						mTvStatus.setText(CommTools.getOrderStatusName(
								OrderDetailActivity.this, "4"));
					}
					else if (mOrderStatusId.equals("2")) {
						mTvStatus.setText(CommTools.getOrderStatusName(
								OrderDetailActivity.this, "6"));
					}
					
				}
				// Lets OrderActivity reload its list when this screen closes; on failure the
				// result is left unset.
				OrderDetailActivity.this.setResult(RESULT_OK);
			}
		}
	}
}
