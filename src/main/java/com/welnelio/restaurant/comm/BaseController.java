/*
 * Extends the shared base controller with this app's exit confirmation dialog, and reports each
 * activity pause and resume to the traffic statistics. All other dialog ids fall through to the
 * base controller.
 */
package com.welnelio.restaurant.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 基础控制器，完成基础调度
 * 
 */
public class BaseController extends com.welnelio.shareModule.comm.BaseController {
	
	public BaseController(Context context, boolean isDialog) {
		super(context, isDialog);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Confirming exit clears the static subscribe flag and reports the exit to the traffic
		// statistics before closing the app; both cancel and back go to mClickListener when one is
		// set.
		case Constant.EXITAPP:
			dialog = com.welnelio.shareModule.comm.CommTools.createDialog(mContext, "您确定要退出"
					+ com.welnelio.shareModule.comm.CommTools.getAppName(mContext) + "吗？", "确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AddVip.sIsSubscribing = false;
							StatNetTrafficApi.exit(mContext);
							com.welnelio.shareModule.comm.CommTools.exitApp(mContext);
						}
					}, "取消", mClickListener);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(mClickListener != null) {
						// Back-dismissal reuses the cancel listener, passing a null dialog and 0
						// as the button.
						mClickListener.onClick(null, 0);
					}					
				}
			});

			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Each pause and resume is reported after the base controller's own handling.
	 */
	@Override
	public void onPause() {
		super.onPause();		
		StatNetTrafficApi.ActivityOnPause(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatNetTrafficApi.ActivityOnResume(mContext);
	}
}
