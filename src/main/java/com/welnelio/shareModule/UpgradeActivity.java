/*
 * Downloads a new APK from the address passed in the launching intent, shows its progress, and
 * then hands the file to the system installer. onCreate picks the storage: the app's internal
 * files directory if the data partition has at least 10 MB free, otherwise mounted external
 * storage. mStorageMode records that choice, and both the download thread and setup() read it to
 * pick the same path. The background thread streams the file and posts progress and completion
 * messages to mHandler, which updates the views; completion enables the install button and records
 * the time. Every cancel, failure and dialog exit either finishes this screen or exits the whole
 * app, depending on whether the IsOptional extra is "0".
 */
package com.welnelio.shareModule;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.comm.Constant;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.http.HttpHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;

public class UpgradeActivity extends BaseActivity{
	private Button upgradeBtn;
	private Button setupBtn;
	private ProgressBar downloadProgressBar = null;
	/**
	 * Static, so the cancel-confirmation dialog reference outlives any single instance; onStop
	 * dismisses it so it is not left showing over a stopped screen.
	 */
	private static Dialog ad;
	private Context mContext;
	private boolean isSuccess = false;
	private final int EXTERNAL_STORAGE = 0;
	private final int INTERNAL_STORAGE = 1;
	private String mNewVersionAddress;
	private String mIsoptional;
	/**
	 * Stays -1 until one of the storage checks in onCreate returns true; the thread and setup()
	 * compare it with the two mode constants to choose the file path.
	 */
	private int mStorageMode = -1;
	private File mDirPath; // 外置存储卡文件夹路径
	private File mInternalDirPath; // 内置存储器文件夹路径
	private String mFileName; // 外置存储卡apk路径
	private String mInternalFileName; // 内置存储器apk路径
	private TextView upgrade_sd;
	private final String SP_NAME = "UPGRADE_SP";// 检查版本、升级
	private final String UPGRADE_LASTTIME = "upgrade_lasttime";
	private TextView upgrade_time;
	private final int UPDATE_UPGRADE = 100100; // 升级中事件状态码
	private final int DOWNLOADFAIL = 1; // 下载失败事件状态码
	private final int STORAGEUNABLE = 2; // 存储空间不可用事件状态码
	private final String TAG = "UpgradeActivity";


	@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate");
		
		setContentView(R.layout.comm_module_upgrade);

		Intent intent = getIntent();
		// Either extra may be null; with a null address the download thread returns without doing
		// anything.
		mIsoptional = intent.getStringExtra("IsOptional");
		mNewVersionAddress = intent.getStringExtra("AppNewVersionAddress");
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		mDirPath = new File(sdcardPath + "/download/");

		mFileName = mDirPath.getPath() + File.separator + getString(R.string.app_project_name) + ".apk";

		
		mInternalDirPath = getFilesDir();
		// Rebuilding from parent and name yields the files directory path plus the apk name, for
		// example <files dir>/<app_project_name>.apk.
		mInternalFileName = mInternalDirPath.getParent() + File.separator + mInternalDirPath.getName() + File.separator + getString(R.string.app_project_name) + ".apk";


		// init must run before any handler message arrives, because changeProgress and
		// isSuccessUpgrade use the views it looks up.
		init();

		mContext = this;
		if (!CommTools.isNetworkAvailable(this)) {
			Message msg = new Message();
			msg.what = Constant.NETWORKUNAVAILABLE;// 网络不可用
			mHandler.sendMessage(msg);
		} else if (avaiableInternalMemory()) {
			Log.d(TAG, "onCreate --> avaiableInternalMemory");
			upgrade();
		} else if (avaiableMedia()) {
			Log.d(TAG, "onCreate --> avaiableMedia");
			upgrade();
		} else {
			if(mShowDialog){
				showDialog(STORAGEUNABLE);
			}
		}

		
	}

	private void init() {
		downloadProgressBar = (ProgressBar) findViewById(R.id.upgrade_pb);
		upgrade_sd = (TextView) findViewById(R.id.upgrade_sd);
		upgrade_time = (TextView) findViewById(R.id.upgrade_time);
		upgradeBtn = (Button) findViewById(R.id.upgradeBtn);
		setupBtn = (Button) findViewById(R.id.setupBtn);
		upgradeBtn.setOnClickListener(new MyOnListener());
		setupBtn.setOnClickListener(new MyOnListener());
		// Install stays disabled until isSuccessUpgrade runs after a complete download.
		setupBtn.setEnabled(false);
		downloadProgressBar.setMax(100);

		upgradeBtn.setText("取消下载");

		// 获取最后更新日期
		SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);

		// The empty default means no download has completed yet, so the label is left blank.
		String lastTime = sp.getString(UPGRADE_LASTTIME, "");
		if (!lastTime.equals("")) {
			lastTime = "最后更新：" + lastTime;
		}
		upgrade_time.setText(lastTime);
	}

	@Override
	public void onStop(){
		super.onStop();
		if (ad != null && ad.isShowing())
			ad.dismiss();
	}

	private class MyOnListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v.getId() == R.id.upgradeBtn) {
				cancelUpgrade();
			}
			if (v.getId() == R.id.setupBtn) {
				// The isSuccess check guards install in addition to the disabled button.
				if (isSuccess)
					setup();
			}

		}

	}

	/**
	 * 是否有外部存储,并可读写
	 */
	private boolean avaiableMedia(){
		boolean bCanUse = false;
		// Only the mounted state is checked here; no free space is measured for external storage.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			mStorageMode = EXTERNAL_STORAGE;
			bCanUse = true;
		}

		return bCanUse;
	}

	/**
	 * 获取内置存储空间,目前默认至少预留10M内存空间
	 */
	private boolean avaiableInternalMemory(){

		boolean enoughMemory = false;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are blocks times block size, computed in long so large partitions do not
		// overflow int.
		long memSize = availableBlocks * blockSize;

		// 10M = 10*1024*1024
		if(memSize >= 0x0A00000){
			enoughMemory = true;
			String unit = "";
			if(memSize >= 1024){ // 单位KB

				unit = "KB";
				memSize /= 1024;

				// 单位MB
				if(memSize >= 1024){
					unit = "MB";
					memSize /= 1024;
				}
			}
			Log.d(TAG, "*****InternalMemory:" + memSize + unit);

			mStorageMode = INTERNAL_STORAGE;
		}
		return enoughMemory;
	}

	/**
	 * Progress codes update the bar, and the completion code also marks success; every other code,
	 * including the failure and network codes this class sends, goes to BaseHandler's own
	 * handling.
	 */
	private Handler mHandler = mController.new BaseHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_UPGRADE: {
					changeProgress(msg.arg1);
					break;
				}
				case Constant.UPGRADE: {
					changeProgress(msg.arg1);
					isSuccessUpgrade(); 
					break; 
				}
				default:  {
					super.handleMessage(msg);
				}

			}
		}
	};

	/**
	 * Created once with the activity and started by upgrade(); it does the network and file I/O
	 * off the UI thread and reports back only through mHandler messages.
	 */
	Thread thread = new Thread(new Runnable() {

		public void run() {
			if (mNewVersionAddress != null) {
				InputStream instream = null;
				long totalSize = 0;
				try {
					HttpEntity entity = HttpHelper.doRequestForEntity(
								UpgradeActivity.this, mNewVersionAddress, 1, null);
					totalSize = entity.getContentLength();
					instream = entity.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every failure above leaves the stream null, so this sends the one failure notice.
				if (instream == null) {
					sendDownloadFail();
					return;
				}

				try {
					OutputStream output = null;
					if(mStorageMode == EXTERNAL_STORAGE){
						Log.d(TAG, "ExternalFileDir=" + mDirPath.getPath());
						Log.d(TAG, "ExternalFilePath=" + mFileName);
						if (!mDirPath.exists()) {
							// mkdir creates only the last directory level under the external
							// storage root.
							mDirPath.mkdir();
						}
						File apkfile = new File(mFileName);
						// A leftover apk from an earlier run is removed so the file holds only
						// this download.
						if (apkfile.exists()) {
							apkfile.delete();
						}
						output = new FileOutputStream(mFileName);
					}else{
						Log.d(TAG, "InternalFileDir=" + mInternalDirPath.getPath());
						Log.d(TAG, "InternalFilePath=" + mInternalFileName);
						File apkfile = new File(mInternalFileName);
						if (apkfile.exists()) {
							apkfile.delete();
						}
						output = new FileOutputStream(mInternalFileName);
					}

					byte[] buffer = new byte[10 * 1024];
					int read = 0;
					long length = 0;
					int pro = 0;
					try {
						while ((read = instream.read(buffer)) != -1) {
							output.write(buffer, 0, read);
							length += read;
							// Example: totalSize 2,000,000 and length 500,000 give
							// 100*500000/2000000 = 25; multiplying before dividing keeps integer
							// division from rounding to 0. With an unknown length (0 or less)
							// progress stays 0 until the end.
							pro = totalSize > 0 ? (int) (100 * length / totalSize) : 0;

							// 100 is never sent here; the final 100 goes out once, with the
							// completion message, after the streams are closed.
							if (pro < 100) {
								Message msg = new Message();
								msg.what = UPDATE_UPGRADE; // 更新进度条
								msg.arg1 = pro;
								mHandler.sendMessage(msg);
							}

							// Stops as soon as the declared length has arrived, without waiting
							// for the stream to report its end.
							if (read == -1 || (totalSize > 0 && length >= totalSize)) {
								break; // 跳出while循环
							}
						}
						// With no known length there is nothing to measure against, so reaching
						// the end of the stream counts as complete.
						if (totalSize <= 0) {
							pro = 100;
						}
						output.flush();
						output.close();
						instream.close();
						// The completion message is sent only when progress reached 100.
						if (pro == 100) {
							Message msg = new Message();
							msg.what = Constant.UPGRADE; // 成功通知
							msg.arg1 = pro;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Any read, write or close error after the file was opened becomes a
						// single failure notice.
						e.printStackTrace();
						sendDownloadFail();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					sendDownloadFail();
				} catch (Exception e) {
					e.printStackTrace();
					sendDownloadFail();
				}
			}
		}
	});

	/**
	 * Starts the download thread, then resets the success flag and the bar on the caller's thread;
	 * mStorageMode must already be set so the thread writes to the chosen path.
	 */
	public void upgrade(){
		thread.start();
		isSuccess = false;
		changeProgress(0);
		Log.d(TAG, "Thread=" + thread.getId());
	}

	private void cancelUpgrade() {
		String message = "您确定要取消更新吗？";
		ad = CommTools.createDialog(mContext,message,
						"确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								// IsOptional "0" exits the whole app; any other value, or none,
								// only finishes this screen.
								if (mIsoptional != null && mIsoptional.equals("0")) {
									CommTools.exitApp(mContext);
								} else {
									finish();
								}
							}
						}, "取消", null);
		ad.setCancelable(false);// 设置点空白不关闭
		ad.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
			case Constant.NETWORKUNAVAILABLE:{

							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("提示");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens the wireless settings before leaving, so the user can
									// enable a connection.
									mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

									if (mIsoptional != null && mIsoptional.equals("0")) {
										CommTools.exitApp(mContext);
									} else {
										finish();
									}
								}
							});  
							builder.setMessage(R.string.unavailablenetwork);
							// Cancelling exits only when IsOptional is "0"; otherwise the dialog
							// just closes and this screen stays.
							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {

									if (mIsoptional != null && mIsoptional.equals("0")) {
										CommTools.exitApp(mContext);
									} 
								}
							});  
							dialog = builder.create();
							break;
			}

			case STORAGEUNABLE:{
							dialog = new AlertDialog.Builder(this)
									.setTitle("提示")
									.setMessage("更新需要使用SDCard或者手机内存空间")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (mIsoptional != null && mIsoptional.equals("0")) {
												CommTools.exitApp(mContext);
											} else {
												finish();
											}
										}
									})
									.create();
							break;
			}
			case DOWNLOADFAIL:{

						dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("软件下载失败，是否重试?")
							.setPositiveButton("重试", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
										// Retry goes back through upgrade() with the storage mode
										// chosen in onCreate.
										upgrade();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
										if (mIsoptional != null && mIsoptional.equals("0")) {
											CommTools.exitApp(mContext);
										} else {
											finish();
										}
								}
							}).create();
							break;
			}
			default:{
							dialog = super.onCreateDialog(id);
			}
		}
		return dialog;

	}

	@SuppressLint("SimpleDateFormat") 
	private void isSuccessUpgrade() {
		// Enables install and disables cancel, then stores the completion time under the key that
		// init reads for the last-update label; commit writes it synchronously.
		isSuccess = true;
		setupBtn.setEnabled(true);
		setupBtn.setBackgroundResource(R.drawable.comm_module_btn_selecter);
		setupBtn.setTextColor(getResources().getColor(R.color.text_gray333));
		upgradeBtn.setEnabled(false);
		upgradeBtn.setTextColor(getResources().getColor(R.color.text_disabled));
		upgradeBtn.setBackgroundResource(R.drawable.comm_module_btn_disable);
		SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(Calendar.getInstance().getTime());
		sp.edit().putString(UPGRADE_LASTTIME, time).commit();
	}

	private void changeProgress(int num) {
		// num runs from 0 to 100, matching the bar's max set in init.
		downloadProgressBar.setProgress(num);
		upgrade_sd.setText("已完成：" + num + "%");
	}

	private void sendDownloadFail() {
		Message msg = new Message();
		// Sends Constant.UNKNOWERROR, which mHandler passes on to BaseHandler.
		msg.what = Constant.UNKNOWERROR;
		mHandler.sendMessage(msg);
	}

	public void setup() {
		Log.d(TAG, "setup");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(mStorageMode == EXTERNAL_STORAGE){
			intent.setDataAndType(Uri.fromFile(new File(mFileName)), "application/vnd.android.package-archive");
		}else if(mStorageMode == INTERNAL_STORAGE){
			// chmod 644 adds read permission for group and others on the file in the app's private
			// directory, so the installer, a separate app, can read it; a failure is only logged
			// and the install intent is still sent.
			String[] args = { "chmod", "644", mInternalFileName };
			ProcessBuilder processBuilder = new ProcessBuilder(args);
			try {
				processBuilder.start().waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			intent.setDataAndType(Uri.fromFile(new File(mInternalFileName)), "application/vnd.android.package-archive");
		}
		// NEW_TASK lets the installer run in its own task.
		startActivity(intent);

		// With IsOptional "0", every activity is finished once the installer has been started.
		if (mIsoptional != null && mIsoptional.equals("0")) {
			CommTools.finishAllActivity(this, false);
		} 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled;// 是否消费事件

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Back shows the cancel confirmation instead of closing the screen, and the key
				// event is consumed.
				cancelUpgrade();
				handled = true;
				break;
			}

			default: {
				 handled = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return handled;
	}

}
