/*
 * Base map screen that forwards its lifecycle, dialog and options-menu callbacks to a
 * BaseController built in the constructor. It also tracks whether dialogs may be shown: the flag
 * is false after onPause and true again in onResume and onActivityResult. Each change is mirrored
 * into the controller so both agree.
 */
package com.welnelio.restaurant.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.welnelio.shareModule.comm.BaseController;
import com.mapabc.mapapi.MapActivity;

public class BaseMapActivity extends MapActivity {

	protected boolean mShowDialog = true; // 控制对话框弹出
	protected Activity mContext = this;

	protected BaseController mController;
	protected BaseController.BaseHandler mHandler;
	protected DialogInterface.OnClickListener mFinishActivityListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMapMode(MAP_MODE_VECTOR);
		mController.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result arrives before onResume, so dialogs are re-enabled here for code that runs in
		// between.
		setShowDialog(true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The controller gets the first chance to build the dialog, and super is used only when it
		// returns null.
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
		// The controller pauses while dialogs are still allowed, then the flag is cleared.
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

	protected SharedPreferences getPreference() {
		return mController.getPreference();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The controller may change the menu before super receives it.
		return super.onCreateOptionsMenu(mController.onCreateOptionsMenu(menu));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = mController.onOptionsItemSelected(item);

		if (!result) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mController.onDestroy();
	}

	/**
	 * The controller is built here rather than in onCreate, so mController is non-null for every
	 * callback; field initializers have already run, so it receives mShowDialog as true.
	 */
	public BaseMapActivity() {
		super();
		mController = new BaseController(this, mShowDialog);
		mHandler = mController.new BaseHandler();
		mFinishActivityListener = mController.mFinishActivityListener;
	}

	public boolean isShowDialog() {
		return mShowDialog;
	}

	private void setShowDialog(Boolean showDialog) {
		this.mShowDialog = showDialog;
		mController.setShowDialog(showDialog);
	}

}
