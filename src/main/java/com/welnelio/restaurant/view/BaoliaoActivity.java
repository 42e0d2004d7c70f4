/*
 * Lets the user report a restaurant lead with a name (prefilled from the launching intent's search
 * keyword), a memo, an optional contact phone and an optional picture picked through a content
 * chooser. The upload button starts the picker, and onActivityResult size-checks the chosen
 * picture, downscales it and keeps it both as the preview bitmap and as the byte array later
 * Base64-encoded for upload. Submit validates the fields and runs CheckNullTask, which builds and
 * posts a JSON request off the main thread. It then shows a success dialog that closes the screen,
 * or sends an error message to the inherited handler.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.PhoneUtil;
import com.welnelio.restaurant.view.security.Base64;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.http.HttpHelper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class BaoliaoActivity extends BaseActivity implements View.OnClickListener {

	// upload limit in megabytes
	private final int PIC_UPLOAD_SIZE = 1;
	/**
	 * Width passed to CommTools.BitmapCompression when the picked picture is downscaled before
	 * preview and upload.
	 */
	private final int PIC_MAX_WIDTH = 200;
	/**
	 * Request code for the picker; onActivityResult processes results carrying it and forwards
	 * other request codes to super.
	 */
	private final int ACTIVITY_GET_IMAGE = 0;

	private ImageView mImgPic;
	private Button mBtnUploadPic;
	private Button mBtnDeletePic;
	private EditText mTxtCompanyName;
	private EditText mTxtMemo;
	private EditText mTxtContactPhone;

	private Button mBtnSubmit;

	/**
	 * Preview bitmap of the picked picture; it is recycled before being replaced or deleted so the
	 * old pixels are released.
	 */
	private Bitmap mBitmapUpload;
	/**
	 * Compressed bytes sent as the pic field; null when no picture is chosen, so the request then
	 * omits pic.
	 */
	private byte[] mPicBytes;
	/**
	 * Value of the searchKeyword extra; it is sent as keyWord and, if not blank, prefilled as the
	 * name.
	 */
	private String mKeyWord;
	/**
	 * These three are copied from the text fields on submit and read later by the background task.
	 */
	private String mCompanyName;
	private String mMemo;
	private String mContactPhone;

	private final String TAG = "CheckNullActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baoliao);
		mKeyWord = getIntent().getStringExtra("searchKeyword");
		mImgPic = (ImageView) findViewById(R.id.imgPic);
		mBtnUploadPic = (Button) findViewById(R.id.btnUploadPic);
		mBtnDeletePic = (Button) findViewById(R.id.btnDeletePic);
		mTxtCompanyName = (EditText) findViewById(R.id.txtName);
		mTxtMemo = (EditText) findViewById(R.id.txtMemo);
		mTxtContactPhone = (EditText) findViewById(R.id.txtContactPhone);

		mBtnSubmit = (Button) findViewById(R.id.btnSubmit);

		if (mKeyWord != null && !mKeyWord.trim().equals("")) {
			mTxtCompanyName.setText(mKeyWord);
		}

		mBtnUploadPic.setOnClickListener(this);
		mBtnDeletePic.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "resultCode=" + resultCode + ",requestCode=" + requestCode);
		// Results that are not OK, such as a cancelled picker, are dropped without reaching super.
		if (resultCode == RESULT_OK) {
			if (requestCode == ACTIVITY_GET_IMAGE) {
				try {
					Uri uri = data.getData();
					// Fallback length handed to getBytesFromInputStream when the provider returns
					// no row; otherwise the _size column replaces it.
					int normalSize = 3500000;
					ContentResolver cr = this.getContentResolver();
					Cursor cursor = cr.query(uri, new String[] { "_data",
							"_size" }, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						normalSize = cursor.getInt(1);
						// The limit is 1 * 1024 * 1024 = 1048576 bytes, so a 1500000-byte file
						// shows the alert and leaves the current picture unchanged.
						if(normalSize>PIC_UPLOAD_SIZE * 1024 * 1024){
							cursor.close();
							new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("上传图片不能大于1M字节。")
							.setPositiveButton("确定", null).show();
							return;
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					byte[] normal = CommTools.getBytesFromInputStream(cr
							.openInputStream(uri), normalSize);
					Log.v("chong", "normal size=" + normal.length);
					if (mBitmapUpload != null && !mBitmapUpload.isRecycled()) {
						mBitmapUpload.recycle();
					}
					mBitmapUpload = CommTools.BitmapCompression(normal,
							PIC_MAX_WIDTH);
					// The uploaded bytes come from the compressed bitmap, not the original file,
					// so their size is what the second log line reports.
					mPicBytes = CommTools.getBytesFromBitmap(mBitmapUpload);
					Log.v("chong", "upload size=" + mPicBytes.length);

					mImgPic.setImageBitmap(mBitmapUpload);
					mBtnDeletePic.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					// On a read failure the message is only printed, and fields not yet reassigned
					// keep the previous picture.
					System.out.println(e.getMessage());
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnUploadPic:
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(getImage, ACTIVITY_GET_IMAGE);

			break;
		case R.id.btnDeletePic:
			if (mBitmapUpload != null && !mBitmapUpload.isRecycled()) {
				mBitmapUpload.recycle();
			}
			mBitmapUpload = null;
			mPicBytes = null;
			mImgPic.setImageResource(R.drawable.default_image);
			mBtnDeletePic.setVisibility(View.GONE);
			break;
		case R.id.btnSubmit:
			// 对输入的数据进行校验
			mCompanyName = mTxtCompanyName.getText().toString();
			mMemo = mTxtMemo.getText().toString();
			mContactPhone = mTxtContactPhone.getText().toString();

			// Raw text is compared without trimming; the report needs a name or a memo.
			if ("".equals(mCompanyName) && "".equals(mMemo)) {
				if (mShowDialog) {
					Toast.makeText(this, "商家名称和其他线索不能同时为空！",
							Toast.LENGTH_LONG).show();
				}
				return;
			}

			// The phone is optional: empty passes, and any other value must satisfy
			// CommTools.isValidPhoneNum.
			if ("".equals(mContactPhone)
					|| CommTools.isValidPhoneNum(mContactPhone)) {
				// 点击按钮，执行提交任务
				new CheckNullTask().execute();
			} else {
				if (mShowDialog) {
					Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交数据任务
	 */
	private class CheckNullTask extends AsyncTask<Void, Void, Boolean> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mShowDialog) {
				// The progress dialog exists only while dialogs are allowed; cancelling it closes
				// the dialog, but the task keeps running.
				dialog = ProgressDialog
						.show(BaoliaoActivity.this, "提示", "数据提交中...");
				dialog.setCancelable(true);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String urlPath = getString(R.string.restaurant_baoliao_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("method", "insert");
			HashMap<String, String> hashReq = new HashMap<String, String>();
			hashReq.put("version", "1.0");
			hashReq.put("provinceId",
					((CTApplication) getApplication()).getCurrentProvinceId());
			hashReq.put("cityId",
					((CTApplication) getApplication()).getCurrentCityId());
			hashReq.put("type", "1");
			// May be null when the screen was opened without a searchKeyword extra.
			hashReq.put("keyWord", mKeyWord);
			hashReq.put("restaurant", mCompanyName);
			if (mPicBytes != null && mPicBytes.length > 0) {
				hashReq.put("pic", Base64.encodeToString(mPicBytes, Base64.NO_WRAP));
			}
			hashReq.put("remark", mMemo);
			hashReq.put("mdn", mContactPhone);
			hashReq.put("imsi", PhoneUtil.getImsi(BaoliaoActivity.this));
			hashReq.put("meid", PhoneUtil.getEsn(BaoliaoActivity.this));
			hashReq.put("model", PhoneUtil.getModel());
			hashReq.put("osPlatform", "0");
			// Undoes escaped slashes in the JSON text, so that for example "a\/b" inside the
			// Base64 picture becomes "a/b".
			hashParams.put("req", CommTools.getJSONObjectString(hashReq)
					.toString().replace("\\/", "/"));

			try {
				String jsonString = HttpHelper.doRequestForString(
						BaoliaoActivity.this, urlPath, 0,
						hashParams);
				if (jsonString != null && !"".equals(jsonString)) {
					JSONObject jsonObject = new JSONObject(jsonString);
					String code = jsonObject.optString("result");
					// Success is only a result field equal to "00"; an empty reply, another code
					// or any exception yields false.
					if (code != null && code.equals("00"))
						return true;
				}
			} catch (Exception e) {
				e.fillInStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// dialog stays null when mShowDialog was false in onPreExecute, hence the check.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			if (result) {
				if (mShowDialog) {
					new AlertDialog.Builder(BaoliaoActivity.this)
							.setTitle("提示").setMessage("信息提交成功")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface,
										int which) {
									BaoliaoActivity.this.finish();
								}
							}).show();
				}
			} else {
				// Failure is reported by sending Constant.UNKNOWERROR to the inherited handler
				// rather than showing a dialog here.
				Message msg = new Message();
				// load-data-failed error code
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}

		}
	}
}
