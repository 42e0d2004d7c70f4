/*
 * Collects three star ratings and a short text for a restaurant and posts them as a new comment.
 * The restaurant and city arrive as serializable extras, and the city falls back to the current
 * city if it is missing. The submit click validates the input, builds a CommentInfo and runs
 * WriteCommentsTask. That task sends the request off the main thread and reports the outcome
 * through the activity result and a dialog.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.welnelio.restaurant.view.comm.CityInfo;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.CommentInfo;
import com.welnelio.restaurant.view.comm.RestaurantInfo;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.LoginUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCommentsActivity extends BaseActivity implements
		View.OnClickListener {
	private CityInfo mBelongCity;
	private RestaurantInfo mRestaurant;
	private RatingBar mTasteRating;
	private RatingBar mEnvironmentRating;
	private RatingBar mServiceRating;
	private EditText mTxtCommentContent;
	private Button mBtnCommentSubmit;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.write_comment);

		Intent intent = getIntent();
		// mRestaurant has no fallback. The task reads its restaurant id, so the caller must supply
		// "RestaurantInfo".
		mBelongCity = (CityInfo) intent.getSerializableExtra("BelongCity");
		mRestaurant = (RestaurantInfo) intent
				.getSerializableExtra("RestaurantInfo");

		mTasteRating = (RatingBar) findViewById(R.id.ratingTaste);
		mEnvironmentRating = (RatingBar) findViewById(R.id.ratingEnvironment);
		mServiceRating = (RatingBar) findViewById(R.id.ratingService);
		mTxtCommentContent = (EditText) findViewById(R.id.txtContent);
		mBtnCommentSubmit = (Button) findViewById(R.id.btnSubmit);

		if (mBelongCity == null) {
		    mBelongCity = CommTools.getCurrentCity(this);
		}
		
		mBtnCommentSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// The float ratings are truncated, so 2.5 stars becomes 2.
			int taste = (int) mTasteRating.getRating();
			int environment = (int) mEnvironmentRating.getRating();
			int service = (int) mServiceRating.getRating();

				// Both checks apply only when mShowDialog is set. When it is not set, the input
				// goes straight to submission.
				if ((taste == 0 || environment == 0 || service == 0)
						&& mShowDialog) {
					Toast.makeText(this, "评分不能为0", Toast.LENGTH_LONG)
							.show();
				} else if (mTxtCommentContent.getText().length() > 100
						&& mShowDialog) {
					Toast.makeText(this, "简评不能多于100字", Toast.LENGTH_LONG)
							.show();
				} else {
					CommentInfo commentInfo = new CommentInfo();
					// Each rating is sent as one less than its star count. For example, 3 stars
					// becomes "2" and 1 star becomes "0".
					commentInfo.setTaste((taste - 1) + "");
					commentInfo.setEnvironment((environment - 1) + "");
					commentInfo.setService((service - 1) + "");
					// The total score is always sent as "0". Only the three part scores come from
					// the user.
					commentInfo.setTotalScore("0");
					commentInfo.setContent(mTxtCommentContent.getText()
							.toString());
					new WriteCommentsTask().execute(commentInfo);
				}
			break;
		}
	}

	/**
	 * The request runs in doInBackground. The progress dialog is created in onPreExecute and
	 * dismissed in onPostExecute, both on the UI thread, through the shared dialog field.
	 */
	class WriteCommentsTask extends AsyncTask<CommentInfo, Void, Void> {
		private String result;
		private CommentInfo commentInfo = null;

		@Override
		protected Void doInBackground(CommentInfo... params) {
			commentInfo = params[0];

			String url = getString(R.string.comment_url);

			HashMap<String, String> hashParams = new HashMap<String, String>();
			// The server call is the form field "method" set to "add" plus a field "req" holding
			// the JSON form of hashReq.
			hashParams.put("method", "add");

			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("restaurantId", mRestaurant.getRestaurantId());
			hashReq.put("source", "4");
			hashReq.put("totalScore", commentInfo.getTotalScore());
			hashReq.put("taste", commentInfo.getTaste());
			hashReq.put("service", commentInfo.getService());
			hashReq.put("environment", commentInfo.getEnvironment());
			hashReq.put("content", commentInfo.getContent());
            // The customer id and device number, taken from the stored phone, are added only for a
            // logged-in user with stored user info. Anonymous comments omit both keys.
            if (LoginUtil.isLogin(WriteCommentsActivity.this) && LoginUtil.getUserInfo(WriteCommentsActivity.this) != null) {
                hashReq.put("custId", LoginUtil.getUserInfo(WriteCommentsActivity.this).custId);
                hashReq.put("deviceNo", LoginUtil.getUserInfo(WriteCommentsActivity.this).phone);
            }
			hashReq.put("provinceCode", mBelongCity.getProvinceCode());

			hashParams.put("req", CommTools.getJSONObjectString(hashReq)
					.toString());

			// Any exception is only printed, and result stays null. onPostExecute then treats the
			// request as failed.
			try {
				result = HttpHelper.doRequestForString(
						WriteCommentsActivity.this, url, 0,
						hashParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void re) {
			if (dialog != null) {
				dialog.dismiss();
			}

			boolean isSucess = false;

			if (result != null && !result.equals("")) {
				try {
					JSONObject respJson = new JSONObject(result);
					String code = respJson.optString("result");
					// Success means the response JSON has "result" equal to "00". A missing key
					// gives an empty string and counts as failure, as do malformed JSON and an
					// empty response.
					if (code != null && code.equals("00")) {
						isSucess = true;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (isSucess) {
				// On success the activity closes only when the user confirms the dialog. On
				// failure it stays open so the comment can be resent.
				setResult(RESULT_OK);
				if (mShowDialog) {
					new AlertDialog.Builder(WriteCommentsActivity.this)
							.setTitle("提示")
							.setMessage("评论发表成功！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				}
			} else {
				setResult(RESULT_CANCELED);
				if (mShowDialog) {
					new AlertDialog.Builder(WriteCommentsActivity.this)
							.setTitle("提示")
							.setMessage("评论发表失败，请重试。")
							.setPositiveButton("确定",
									null).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is indeterminate, which is the last argument true, and exists
			// only when mShowDialog is set. That is why onPostExecute checks it for null.
			if (mShowDialog) {
				dialog = ProgressDialog.show(WriteCommentsActivity.this, "提示",
						"加载中...", true);
			}
		}
	}
}
