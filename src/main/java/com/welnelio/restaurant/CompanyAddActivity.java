/*
 * Lets a user submit a restaurant that is not yet listed: name, address, phone, a note and their
 * own optional phone, plus a cuisine and a business area picked from single-choice dialogs. The
 * cuisine and area lists load once in onCreate. Each pick stores both the shown name and an id in
 * fields that SendDataTask reads later. OK checks the form and starts the task, which adds the
 * current province and city from the application object and posts everything to the restaurant
 * service. A "00" result shows a success dialog that closes the screen; any other outcome shows a
 * failure dialog.
 */
package com.welnelio.restaurant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.VoiceRecognizer;
import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.entity.ResultInfo;
import com.welnelio.restaurant.parser.ResultParser;
import com.welnelio.restaurant.view.R;

import java.util.HashMap;
import java.util.List;

/**
 * 餐厅信息补充
 * 
 */
public class CompanyAddActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBtnOK, mBtnCuisine, mBtnBusinessArea;
	private EditText mEtName, mEtAddress, mEtPhone, mEtNote, mEtUserPhone;
	private ImageView mImgNoteVoice;
	/**
	 * Held so the progress dialog's cancel listener can cancel the running task.
	 */
	private SendDataTask mSendDataTask;
	// 菜系数组
	private String[] mCuisineArray;
	private List<CuisineInfo> mCuisineList;
	/**
	 * Sent as cuisineFirstId; it stays null until a cuisine is picked.
	 */
	private String mCurrentCuisineId;
	/**
	 * -1 means nothing has been picked yet, so the choice dialog opens with no row checked. After
	 * a pick it holds the chosen row, which the dialog then opens with checked.
	 */
	private int mCurrentCuisineIndex = -1;
	private TextView mTvCuisine, mTvBusinessArea;
	// 商圈数组
	private String[] mBusinessAreaArray;
	private List<BusinessAreaInfo> mBusinessAreaList;
	/**
	 * Sent as businessAreaId; it stays null until an area is picked, and no check before sending
	 * requires one.
	 */
	private String mCurrentBusinessAreaId;
	/**
	 * Same -1 convention as mCurrentCuisineIndex.
	 */
	private int mCurrentBusinessAreaIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_add);

		// 获取菜系列表
		mCuisineList = CommTools.getCuisineList(mContext);
		mCuisineArray = CommTools.getCuisineArray(mContext);

		// 获取商圈列表
		mBusinessAreaList = CommTools.getBusinessAreaList(mContext);
		mBusinessAreaArray = CommTools.getBusinessAreaArray(mContext);

		// 去掉第一项
		String[] tempArray = new String[mCuisineArray.length - 1];
		// Copying from index 1 drops the first entry: a 5-entry array becomes 4 entries holding
		// old entries 1 to 4.
		System.arraycopy(mCuisineArray, 1, tempArray, 0, tempArray.length);
		mCuisineArray = tempArray;

		// The same one-entry trim for the business area names.
		tempArray = new String[mBusinessAreaArray.length - 1];
		System.arraycopy(mBusinessAreaArray, 1, tempArray, 0, tempArray.length);
		mBusinessAreaArray = tempArray;

		mEtName = (EditText) findViewById(R.id.etName);
		mTvCuisine = (TextView) findViewById(R.id.tvCuisine);
		mEtAddress = (EditText) findViewById(R.id.etAddress);
		mEtPhone = (EditText) findViewById(R.id.etPhone);
		mTvBusinessArea = (TextView) findViewById(R.id.tvBusinessArea);
		mEtNote = (EditText) findViewById(R.id.etNote);
		mEtUserPhone = (EditText) findViewById(R.id.etUserPhone);

		mBtnOK = (Button) findViewById(R.id.btnOK);
		mImgNoteVoice = (ImageView) findViewById(R.id.imgNoteVoice);
		mBtnCuisine = (Button) findViewById(R.id.btnCuisine);
		mBtnBusinessArea = (Button) findViewById(R.id.btnBusinessArea);

		// All four views share this activity as click listener, and onClick tells them apart by
		// view id.
		mImgNoteVoice.setOnClickListener(this);
		mBtnOK.setOnClickListener(this);
		mBtnCuisine.setOnClickListener(this);
		mBtnBusinessArea.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			// Checks run in order, and only the first failure is reported, as a toast when
			// mShowDialog is set. Name, cuisine, address and phone must not be empty; each is
			// compared exactly with "", so a value of only spaces passes. The cuisine check reads
			// the label that only the cuisine dialog fills. The user's own phone is optional but
			// must pass CommTools.isValidPhoneNum when given.
			if (mEtName.getText().toString().equals("")) {
				if (mShowDialog) {
					Toast.makeText(mContext, "名称不能为空！", Toast.LENGTH_LONG)
							.show();
				}
			} else if (mTvCuisine.getText().toString().equals("")) {
				if (mShowDialog) {
					Toast.makeText(mContext, "菜系不能为空！", Toast.LENGTH_LONG)
							.show();
				}
			} else if (mEtAddress.getText().toString().equals("")) {
				if (mShowDialog) {
					Toast.makeText(mContext, "地址不能为空！", Toast.LENGTH_LONG)
							.show();
				}
			} else if (mEtPhone.getText().toString().equals("")) {
				if (mShowDialog) {
					Toast.makeText(mContext, "电话不能为空！", Toast.LENGTH_LONG)
							.show();
				}
			} else if (!mEtUserPhone.getText().toString().equals("")
					&& !CommTools.isValidPhoneNum(mEtUserPhone.getText()
							.toString())) {
				if (mShowDialog) {
					Toast.makeText(mContext, "您的手机号码输入有误！", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// A new task is made for each submit, because an AsyncTask instance runs only
				// once.
				mSendDataTask = new SendDataTask();
				mSendDataTask.execute();
			}

			break;
		case R.id.imgNoteVoice:
			// 语音输入
			VoiceRecognizer voice = new VoiceRecognizer(this);
			voice.start(new VoiceRecognizer.OnEndListener() {
				@Override
				public void onEnd(String result) {
					mEtNote.setText(mEtNote.getText() + result);
					mEtNote.setSelection(mEtNote.length());
				}
			});
			break;
		case R.id.btnBusinessArea:
			// 选择商圈
			if (mBusinessAreaArray != null && mBusinessAreaArray.length != 0) {
				if (mShowDialog) {
					new AlertDialog.Builder(mContext)
							.setTitle("选择区域")
							.setSingleChoiceItems(mBusinessAreaArray,
									mCurrentBusinessAreaIndex,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Tapping the row already chosen changes nothing. A
											// new row updates the index, the label and the id
											// together, and the dialog closes either way.
											if (whichButton != mCurrentBusinessAreaIndex) {
												mCurrentBusinessAreaIndex = whichButton;
												mTvBusinessArea
														.setText(mBusinessAreaArray[whichButton]);
												mCurrentBusinessAreaId = mBusinessAreaList
														.get(whichButton)
														.getId();
											}
											dialog.dismiss();

										}
									}).show();
				}
			}
			break;
		case R.id.btnCuisine:
			// 选择菜系
			if (mCuisineArray != null && mCuisineArray.length != 0) {
				if (mShowDialog) {
					new AlertDialog.Builder(mContext)
							.setTitle("选择菜系")
							.setSingleChoiceItems(mCuisineArray,
									mCurrentCuisineIndex,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Same rule as the area dialog; the stored id is the
											// first-level id of the cuisine at the tapped position
											// in mCuisineList.
											if (whichButton != mCurrentCuisineIndex) {
												mCurrentCuisineIndex = whichButton;
												mTvCuisine
														.setText(mCuisineArray[whichButton]);
												mCurrentCuisineId = mCuisineList
														.get(whichButton)
														.getCuisineFirstId();
											}
											dialog.dismiss();

										}
									}).show();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Posts the new restaurant off the UI thread. The form views are read inside doInBackground,
	 * so their values are taken when the worker runs, not when OK was pressed.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, ResultInfo> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mShowDialog) {
				// Indeterminate and cancellable. Cancelling dismisses it and cancels the task if
				// it has not finished, and a cancelled AsyncTask skips onPostExecute, so no result
				// dialog follows.
				dialog = ProgressDialog.show(mContext, "提示", "提交中...", true,
						true, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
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
		protected ResultInfo doInBackground(Void... params) {
			Message msg = new Message();
			ResultInfo resultInfo = null;

			// 判断网络
			if (!CommTools.isNetworkAvailable(mContext)) {
				// Without a network, NETWORKUNAVAILABLE goes through mHandler and the task returns
				// null, which onPostExecute also shows as a failure.
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return null;
			}

			String url = getString(R.string.restaurant_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("version", "1.2");
			hashParams.put("method", "restaurtantNullAdd");
			// type is always "1". Province and city come from the application's current selection,
			// not from the form.
			hashParams.put("type", "1");
			hashParams
					.put("provinceId",
							((CTApplication) CompanyAddActivity.this
									.getApplication()).getCurrentProvinceId());
			hashParams.put("cityId",
					((CTApplication) CompanyAddActivity.this.getApplication())
							.getCurrentCityId());
			hashParams.put("restaurant", mEtName.getText().toString());
			hashParams.put("cuisineFirstId", mCurrentCuisineId);
			hashParams.put("businessAreaId", mCurrentBusinessAreaId);
			hashParams.put("address", mEtAddress.getText().toString());
			hashParams.put("phone", mEtPhone.getText().toString());
			hashParams.put("remark", mEtNote.getText().toString());
			hashParams.put("mdn", mEtUserPhone.getText().toString());
			try {
				String returnStr = mSendRequestJson.executeForString(url,
						hashParams);

				resultInfo = ResultParser.parseResultInfo(returnStr);
			} catch (Exception e) {
				e.printStackTrace();
				// Any error in the request or in parsing becomes UNKNOWERROR through mHandler, and
				// the result is null.
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
				return null;
			}

			return resultInfo;
		}

		@Override
		protected void onPostExecute(ResultInfo result) {
			super.onPostExecute(result);

			// Only a non-null result whose code is exactly "00" counts as success; its button
			// finishes the activity, while a failure keeps the form filled for a retry.
			if (result != null && result.getResultCode() != null
					&& result.getResultCode().equals("00")) {
				CommTools
						.createDialog(mContext, "信息提交成功！", "确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										finish();

									}
								}).show();
			} else {
				CommTools.createDialog(mContext, "信息提交失败，请稍后再试。", "确定", null)
						.show();
			}

			// The progress dialog is dismissed after the result dialog is shown; it is null when
			// mShowDialog was off.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
