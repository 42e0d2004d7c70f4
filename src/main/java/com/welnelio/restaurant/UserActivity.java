/*
 * Shows the logged-in user's profile summary (phone, score, badge count, avatar), first from the
 * user cached by LoginUtil and then from a server refresh. If no user is cached, onCreate skips
 * all view setup and hands off to UserNoLoginActivity. GetDataTask fetches the fresh record and
 * writes it back with LoginUtil.setUserInfo. It keeps a loading view in front of the content while
 * it runs. startSearch runs it on creation and again whenever the message or food card screen
 * returns. Other clicks only open other screens, and the title's right button logs the user out.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.AddVip;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.UserInfo;
import com.welnelio.restaurant.parser.UserParser;
import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.HashMap;

public class UserActivity extends BaseActivity implements
		TitleControl.OnRightClickListener, View.OnClickListener {

	/**
	 * Request codes for the two screens whose return triggers a re-fetch in onActivityResult,
	 * whatever their result code.
	 */
	private static final int MESSAGE_ID = 1; // 返回标记
	private static final int MY_FOOD_CARD_ID = 2; // 返回标记

	private TitleControl mTc;
	private TextView mTvPhone;
	private TextView mTvScore;
	private TextView mTvBadge;
	private TextView mTvMessage;
	private TextView mTvCard;
	private Button mBtnScore;
	private Button mBtnBadge;
	private Button mBtnFavorite;
	private Button mBtnBooking;
	private Button mBtnComment;
	private Button mBtnPicture;
	private Button mBtnChange;
	private ImageView mImgPic;
	private View mViewLoading;
	private View mViewContent;

	/**
	 * Starts as the cached copy and is replaced by the first server record in onPostExecute.
	 * doInBackground reads its muid and onClick reads its custId.
	 */
	private UserInfo mUserInfo;
	private GetDataTask mGetDataTask;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		// Both checks must pass. When they fail, every view field stays null and logout finishes
		// the activity, so nothing below may run in that case.
		if (LoginUtil.isLogin(mContext)
				&& LoginUtil.getUserInfo(mContext) != null) {
			mUserInfo = LoginUtil.getUserInfo(mContext);
			mTc = (TitleControl) findViewById(R.id.tc);
			mTvPhone = (TextView) findViewById(R.id.tvPhone);
			mTvScore = (TextView) findViewById(R.id.tvScore);
			mTvBadge = (TextView) findViewById(R.id.tvBadge);
			mTvMessage = (TextView) findViewById(R.id.tvMessage);
			mTvCard = (TextView) findViewById(R.id.tvCard);
			mBtnScore = (Button) findViewById(R.id.btnScore);
			mBtnBadge = (Button) findViewById(R.id.btnBadge);
			mBtnFavorite = (Button) findViewById(R.id.btnFavorite);
			mBtnBooking = (Button) findViewById(R.id.btnBooking);
			mBtnComment = (Button) findViewById(R.id.btnComment);
			mBtnPicture = (Button) findViewById(R.id.btnPicture);
			mImgPic = (ImageView) findViewById(R.id.imgPic);
			mBtnChange = (Button) findViewById(R.id.btnChange);
			mViewLoading = findViewById(R.id.layoutLoading);
			mViewContent = findViewById(R.id.sv);

			mTvPhone.setText(mUserInfo.phone);
			mTvScore.setText(mUserInfo.score);
			mTvBadge.setText(mUserInfo.badgeNum);
			if (!StringUtil.isEmpty(mUserInfo.faceImgId)) {
				// The image request is only a query string with no host. For faceImgId "abc" it
				// becomes
				// "method=getImageById&version=1.1&imageId=abc&width=120&height=100&mode=1", and
				// pic_null shows until it loads or if it fails.
				String resPicUrl = "method=getImageById&version=1.1&imageId="
						+ mUserInfo.faceImgId
						+ "&width=120&height=100&mode=1";
				mImgPic.setTag(resPicUrl);
				UrlImageViewHelper.setUrlDrawable(mImgPic, resPicUrl,
						R.drawable.pic_null);
			} else {
				mImgPic.setImageResource(R.drawable.pic_null);
			}

			mTc.setOnRightClickListener(this);
			mTvMessage.setOnClickListener(this);
			mTvCard.setOnClickListener(this);
			mBtnScore.setOnClickListener(this);
			mBtnBadge.setOnClickListener(this);
			mBtnFavorite.setOnClickListener(this);
			mBtnBooking.setOnClickListener(this);
			mBtnComment.setOnClickListener(this);
			mBtnPicture.setOnClickListener(this);
			mBtnChange.setOnClickListener(this);

			// Runs only after every view is bound, because onPreExecute and onPostExecute touch
			// mViewLoading, mViewContent and the text views.
			startSearch();
		} else {
			logout();
		}
	}

	// 开始查询
	private void startSearch() {
		// An unfinished task is cancelled with interruption. A cancelled AsyncTask never calls
		// onPostExecute, so only the newest task updates the views.
		if (mGetDataTask != null
				&& mGetDataTask.getStatus() != GetDataTask.Status.FINISHED) {
			mGetDataTask.cancel(true);
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();
	}

	// 退出
	private void logout() {
		// Clears AddVip.sIsSubscribing and finishes this screen after opening the not-logged-in
		// screen, so Back does not return to a profile with no user. It is used both when no user
		// is cached and after an explicit logout.
		Intent intent = new Intent(mContext, UserNoLoginActivity.class);
		startActivity(intent);
		AddVip.sIsSubscribing = false;
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MESSAGE_ID:
		case MY_FOOD_CARD_ID:
			startSearch();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRightClick(View v) {
		// Clears the stored login state before leaving, so the next screen sees no logged-in user.
		LoginUtil.setLogin(mContext, false, null, false);
		logout();
	}

	@Override
	public void onClick(View v) {
		// Only the message and food card screens are started for a result, which lets their return
		// refresh the unread count and card number. The comment screen gets the user's custId and
		// the source tag "UserActivity".
		switch (v.getId()) {
		case R.id.tvMessage:
			Intent messageIntent = new Intent(mContext, MessageActivity.class);
			startActivityForResult(messageIntent, MESSAGE_ID);
			break;
		case R.id.btnScore:
			Intent scoreIntent = new Intent(mContext, ScoreActivity.class);
			startActivity(scoreIntent);
			break;
		case R.id.btnBadge:
			Intent badgeIntent = new Intent(mContext, BadgeActivity.class);
			startActivity(badgeIntent);
			break;
		case R.id.btnFavorite:
			Intent favoriteIntent = new Intent(mContext, FavoriteActivity.class);
			startActivity(favoriteIntent);
			break;
		case R.id.btnBooking:
			Intent bookingIntent = new Intent(mContext, OrderActivity.class);
			startActivity(bookingIntent);
			break;
		case R.id.btnComment:
			Intent commentIntent = new Intent(mContext, CommentActivity.class);
			commentIntent.putExtra("custId", mUserInfo.custId);
			commentIntent.putExtra("source", "UserActivity");
			startActivity(commentIntent);
			break;
		case R.id.tvCard:
			Intent cardIntent = new Intent(mContext, MyFoodCardActivity.class);
			startActivityForResult(cardIntent, MY_FOOD_CARD_ID);
			break;
		case R.id.btnChange:
			Intent userInfoIntent = new Intent(mContext, UserInfoActivity.class);
			startActivity(userInfoIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the user record from the user_url resource with method getProdUserInfo and the
	 * current muid. The result is a DataSet whose first entry replaces mUserInfo.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, DataSet<UserInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the content behind the loading view until onPostExecute swaps them back.
			mViewLoading.setVisibility(View.VISIBLE);
			mViewContent.setVisibility(View.GONE);
		}

		@Override
		protected DataSet<UserInfo> doInBackground(Void... params) {

			DataSet<UserInfo> result = null;
			// A single Message goes to mHandler on either failure path: NETWORKUNAVAILABLE when
			// offline, UNKNOWERROR when the request or parsing throws. In both cases the task
			// returns null.
			Message msg = new Message();
			if (!CommTools.isNetworkAvailable(mContext)) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
			} else {
				String url = getString(R.string.user_url);
				HashMap<String, String> hashParams = new HashMap<String, String>();
				hashParams.put("version", "1.0");
				hashParams.put("method", "getProdUserInfo");
				hashParams.put("userId", mUserInfo.muid);
				try {
					String resultString = mSendRequestJson
							.executeForString(url, hashParams);
					result = UserParser.parseUserInfo(resultString);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = Constant.UNKNOWERROR;
					mHandler.sendMessage(msg);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(DataSet<UserInfo> result) {
			super.onPostExecute(result);
			// A null result or an empty list leaves every field and the cache unchanged. Only the
			// first record is used. For msgNum "3" and cardNum "2", the labels read "我的站内信  (3未读)"
			// and "我的美食卡  2".
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				mUserInfo = result.getList().get(0);
				LoginUtil.setUserInfo(mContext, mUserInfo);
				mTvScore.setText(mUserInfo.score);
				mTvBadge.setText(mUserInfo.badgeNum);
				mTvMessage.setText("我的站内信  (" + mUserInfo.msgNum + "未读)");
				mTvCard.setText("我的美食卡  " + mUserInfo.cardNum);
			}
			// Runs on every outcome, including failure, so the loading view never stays up.
			mViewLoading.setVisibility(View.GONE);
			mViewContent.setVisibility(View.VISIBLE);
		}
	}
}
