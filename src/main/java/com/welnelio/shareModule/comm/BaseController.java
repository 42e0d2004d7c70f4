/*
 * Shares screen behaviour across an Activity's lifecycle: the owning activity forwards its
 * callbacks here, so the app-wide activity list, the screen orientation and the StatService,
 * NetStat and StatApi calls are handled in one place. Error and prompt dialogs are built in
 * onCreateDialog from the ids in Constant. A BaseHandler message supplies the dialog id in what
 * and an optional click listener in obj, and that listener waits in mClickListener until the
 * dialog is built or cancelled. The mShowDialog flag, set in the constructor or setShowDialog,
 * decides whether handler messages open any dialog at all. onCreate and onDestroy must both be
 * called so that entries in the activity list are added and removed in pairs.
 */
package com.welnelio.shareModule.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.mobstat.StatService;
import com.welnelio.shareModule.R;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

public class BaseController{
	protected Activity mContext;
	protected boolean mShowDialog = true;
	/**
	 * Listener taken from the latest handler message; it is null when the message carried none.
	 */
	protected DialogInterface.OnClickListener mClickListener;
	
	/**
	 * Ready-made listener that closes the owning activity, for callers building their own dialogs.
	 */
	public DialogInterface.OnClickListener mFinishActivityListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mContext.finish();
		}
	};
	
	public BaseController(Context context, boolean showDialog) {
		// The cast throws ClassCastException if a context that is not an Activity is passed.
		mContext = (android.app.Activity) context;
		mShowDialog = showDialog;
	}
	
	public void onCreate(Bundle savedInstanceState){
		((CTApplication) mContext.getApplication()).addActivityToList(mContext);
		// 根据不同手机改变手机的屏幕方向
		mContext.setRequestedOrientation(Constant.getScreenOrientation(mContext));
	}
	
	public Dialog onCreateDialog(int id){
		Dialog retDialog = null;
		// Ids without a case, such as UPGRADE or NETWORKTIMEOUT, leave retDialog null.
		switch (id) {
		case Constant.UNKNOWERROR:
			retDialog = CommTools.createDialog(mContext,
					ResourceAccessor.getNetworkErrorMsg(mContext),
					R.drawable.wawa_sorry, 
					"确定", 
					mClickListener);
			break;
		case Constant.NETWORKUNAVAILABLE:
			retDialog = CommTools.createDialog(mContext,
					ResourceAccessor.getNetworkUnavailableMsg(mContext),
					R.drawable.wawa_sorry, 
					"确定", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Finishing first and then starting the wireless settings screen sends
							// the user to network settings instead of back to this screen.
							mContext.finish();
							mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						} 
					});
			break;
		case Constant.NODATA:
			retDialog = CommTools.createDialog(mContext,
					"亲，很遗憾，暂无您需要的数据!",
					R.drawable.wawa_sorry, 
					"确定", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mContext.finish();
						} 
					});
			// Cancelling with the back key finishes the activity just as the button does.
			retDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mContext.finish();
				}
			});
			break;
		case Constant.EXITAPP:
			retDialog = CommTools.createDialog(mContext,
					"您确定要退出" + CommTools.getAppName(mContext) + "吗？",
					"确定", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							CommTools.exitApp(mContext);
						}
					},
					"取消", 
					mClickListener);
			// Cancel reads mClickListener when it fires, while the cancel button keeps the
			// listener that was current when the dialog was built; the cancel path forwards a null
			// dialog and which 0.
			retDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mClickListener != null ){
						mClickListener.onClick(null, 0);
					}
				}
			});
			break;
		case Constant.NOSIMCARD:
			retDialog = CommTools.createDialog(mContext,
					mContext.getString(R.string.nosimcarderror),
					R.drawable.wawa_sorry, 
					"确定", 
					mClickListener);
			retDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mClickListener != null ){
						mClickListener.onClick(null, 0);
					}
				}
			});
			break;
		}
		
		return retDialog;
	}
	
	public void onPause(){
		StatService.onPause(mContext);
		// Pages are keyed by the activity's class name.
		NetStat.onPausePage(mContext.getClass().getName());
		StatApi.ActivityOnPause(mContext);
	}
	
	public void onResume(){
		StatService.onResume(mContext);
		NetStat.onResumePage();
		StatApi.ActivityOnResume(mContext);
	}
	
	public void onStart(){
		
	}
	
	public void onStop(){
		
	}
	
	public SharedPreferences getPreference(){
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public Menu onCreateOptionsMenu(Menu menu) {
		return menu;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	public void setShowDialog(boolean showDialog){
		mShowDialog = showDialog;
	}
	
	public class BaseHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if (mShowDialog) {
				mClickListener = null;
				// A non-listener obj is ignored, so the dialog gets no extra callback.
				if (msg.obj != null && msg.obj instanceof DialogInterface.OnClickListener) {
					mClickListener = (DialogInterface.OnClickListener)msg.obj;
				}
				mContext.showDialog(msg.what);
			}
		}
	}
	
	
	public void onDestroy() {
		((CTApplication) mContext.getApplication()).removeActivityFromList(mContext);
	}
}
