/*
 * Collects a restaurant review (four star ratings, an average cost and a short text) and posts it
 * to the comment service in the background. onCreate loads the shared list of preset phrases into
 * a grid, and tapping a phrase appends it to the text box. The OK button validates the inputs,
 * packs them into a CommentInfo and starts a SendDataTask. That task shows a progress dialog,
 * sends the request off the UI thread, then reports the outcome through setResult and a dialog.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.welnelio.restaurant.adapter.CommentTextAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.CommentInfo;
import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

/**
 * The class implements both listeners itself, so onCreate registers this for the OK button and for
 * the phrase grid.
 */
public class WriteCommentActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private RatingBar mRbTotal, mRbTaste, mRbEnviroment, mRbService;
	private EditText mEtPrice, mEtContent;
	private Button mBtnOK;
	private GridView mGv;

	private String mRestaurantId;

	/**
	 * Kept so that a second tap on OK can cancel a submission that is still running, and so that
	 * the progress dialog's cancel listener can reach the current task.
	 */
	private SendDataTask mSendDataTask;
	private CommentTextAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter, so onItemClick reads the phrase at the
	 * tapped grid position.
	 */
	private List<String> mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_comment);
		// The id is only read here and sent as restaurantId; if the extra is absent it is null.
		mRestaurantId = getIntent().getStringExtra("restaurantId");
		CTApplication app = (CTApplication) getApplication();
		mDataList = app.getCommentTextList();
		mRbTotal = (RatingBar) findViewById(R.id.rbTotal);
		mRbTaste = (RatingBar) findViewById(R.id.rbTaste);
		mRbEnviroment = (RatingBar) findViewById(R.id.rbEnviroment);
		mRbService = (RatingBar) findViewById(R.id.rbService);
		mEtPrice = (EditText) findViewById(R.id.etPrice);
		mEtContent = (EditText) findViewById(R.id.etContent);
		mBtnOK = (Button) findViewById(R.id.btnOK);
		mGv = (GridView) findViewById(R.id.gv);
		mGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new CommentTextAdapter(mContext, mDataList);
		mGv.setAdapter(mAdapter);
		mBtnOK.setOnClickListener(this);
		mGv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			// getRating returns a float and the cast drops the fraction, so 3.5 stars becomes 3
			// and anything below 1 becomes 0, which the next check rejects.
			int total = (int) mRbTotal.getRating();
			int taste = (int) mRbTaste.getRating();
			int environment = (int) mRbEnviroment.getRating();
			int service = (int) mRbService.getRating();
			if (total == 0 || taste == 0 || environment == 0 || service == 0) {
				Toast.makeText(mContext, "评分不能为" + 0, Toast.LENGTH_LONG).show();
				break;
			}
			if (mEtPrice.getText() == null
					|| mEtPrice.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, "人均不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			if (mEtContent.getText() == null
					|| mEtContent.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, "简评不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			// Counts the characters of the untrimmed text, so leading and trailing spaces,
			// including the one onItemClick prepends, count toward the limit of 100.
			if (mEtContent.getText().length() > 100) {
				Toast.makeText(mContext, "简评不能多于100字", Toast.LENGTH_LONG).show();
				break;
			}
			CommentInfo commentInfo = new CommentInfo();
			// Scores are sent zero-based, so 1 to 5 stars become "0" to "4"; CommentAdapter adds 1
			// back when it shows them.
			commentInfo.setTaste((taste - 1) + "");
			commentInfo.setEnvironment((environment - 1) + "");
			commentInfo.setService((service - 1) + "");
			commentInfo.setTotalScore((total - 1) + "");

			commentInfo.setContent(mEtContent.getText().toString());
			commentInfo.setAvgCost(mEtPrice.getText().toString());
			// AsyncTask skips onPostExecute for a cancelled task, so only the newest submission
			// reports a result.
			if (mSendDataTask != null
					&& mSendDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				mSendDataTask.cancel(true);
			}
			mSendDataTask = new SendDataTask();
			mSendDataTask.execute(commentInfo);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		// A space is always inserted before the phrase, so tapping a phrase while the box is empty
		// gives " phrase".
		mEtContent.setText(mEtContent.getText() + " " + mDataList.get(postion));
		// Moves the cursor to just after the appended phrase.
		mEtContent.setSelection(mEtContent.getText().length());
	}

	private class SendDataTask extends AsyncTask<CommentInfo, Void, ResultInfo> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog exists only when mShowDialog is set; otherwise dialog stays
			// null, which onPostExecute checks before dismissing.
			if (mShowDialog) {
				dialog = ProgressDialog.show(mContext, "提示", "提交中...", true, true,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								// Backing out of the dialog cancels the task held in the activity
								// field, which is the one most recently started.
								if (mSendDataTask != null
										&& mSendDataTask.getStatus() != Status.FINISHED) {
									mSendDataTask.cancel(true);
								}
							}
						});
				dialog.setCancelable(true);
			}
		}

		@Override
		protected ResultInfo doInBackground(CommentInfo... params) {
			ResultInfo result = null;
			// One Message is created and sent at most once, on either the no-network path or the
			// failure path; both paths leave result null.
			Message msg = new Message();
			if (!CommTools.isNetworkAvailable(mContext)) {
				// no network
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
				CommentInfo commentInfo = params[0];
				String url = getString(R.string.comment_url);
				HashMap<String, String> hashParams = new HashMap<String, String>();
				hashParams.put("version", "1.0");
				hashParams.put("method", "addComment");
				hashParams.put("restaurantId", mRestaurantId);
				// Fixed values sent with every comment.
				hashParams.put("source", "4");
				hashParams.put("totalScore", commentInfo.getTotalScore());
				hashParams.put("taste", commentInfo.getTaste());
				hashParams.put("service", commentInfo.getService());
				hashParams.put("environment", commentInfo.getEnvironment());
				hashParams.put("content", commentInfo.getContent());
				hashParams.put("avgCost", commentInfo.getAvgCost());
				// The user fields are added only when the user is logged in and user info exists;
				// otherwise the comment is posted without custId or deviceNo.
				if (LoginUtil.isLogin(mContext)
						&& LoginUtil.getUserInfo(mContext) != null) {
					hashParams.put("custId", LoginUtil.getUserInfo(mContext).custId);
					hashParams.put("deviceNo", LoginUtil.getUserInfo(mContext).phone);
				}
				try {
					// Any exception from the request or the parse lands in the catch, so the task
					// returns null rather than throwing.
					String s = mSendRequestJson.executeForString(url, hashParams);
					result = ResultParser.parseResultInfo(s);
				} catch (Exception e) {
					e.printStackTrace();
					// request failed
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);
			// A null result (no network or an exception) sets no activity result and shows no
			// dialog here, because the handler message carries the error instead. Only a result
			// code of "00" counts as success.
			if (result != null) {
				if (result.getResultCode() != null && result.getResultCode().equals("00")) {
					// The activity finishes only from the success dialog's button, so when
					// mShowDialog is false it stays open after a success.
					setResult(RESULT_OK);
					if (mShowDialog) {
						CommTools.createDialog(mContext,
								"亲，您的点评发表成功，欢迎继续点评，获取更多积分哦！", "确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										WriteCommentActivity.this.finish();
									}
								}).show();
					}
				} else {
					setResult(RESULT_CANCELED);
					if (mShowDialog) {
						CommTools.createDialog(mContext, "亲，评论发表失败，请重试。", "确定", null)
								.show();
					}
				}
			}
			// Runs on every outcome: success, failure or null.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
