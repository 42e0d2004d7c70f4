package com.welnelio.shareModule;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.welnelio.shareModule.comm.BaseController;
import com.welnelio.shareModule.comm.DialogShown;
import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.map.MapActivity;

/**
 * 地图界面的基类，与BaseActivity相同，另提供经纬度到GeoPoint的转换
 */
public class BaseMapActivity extends MapActivity implements DialogShown {

	protected boolean mShowDialog = true; // 控制对话框弹出
	protected Activity mContext = this;

	// 子类可在super.onCreate之前替换控制器
	protected BaseController mController = new BaseController(this, mShowDialog);
	protected Handler mHandler = mController.new BaseHandler();
	protected DialogInterface.OnClickListener mFinishActivityListener = mController.mFinishActivityListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setShowDialog(true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = mController.onCreateDialog(id);
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mController.onPause();
		// 界面不在前台时不弹出对话框
		setShowDialog(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setShowDialog(true);
		mController.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mController.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mController.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mController.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(mController.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mController.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	protected SharedPreferences getPreference() {
		return mController.getPreference();
	}

	public boolean isShowDialog() {
		return mShowDialog;
	}

	public void setShowDialog(Boolean showDialog) {
		mShowDialog = showDialog;
		mController.setShowDialog(showDialog);
	}

	protected GeoPoint getPoint(double lat, double lng) {
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}
}
