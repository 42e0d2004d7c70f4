/*
 * Wraps the Locate singleton: it notifies the before-listener, starts locating, then forwards
 * every result to the caller's listener. On failure it also offers a retry dialog whose Retry
 * button starts a relocation.
 */
package com.welnelio.restaurant.comm;

import android.content.Context;
import android.content.DialogInterface;

import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.DialogShown;

public class StartLocate {

	private Locate mLocate;

	private Context mContext;

	private OnBeforeLocateListener mOnBeforeLocateListener;

	private OnLocateResultListener mOnLocateResultListener;
	
	/**
	 * Click handler for the dialog's cancel button; stays null with the three-argument
	 * constructor.
	 */
	private DialogInterface.OnClickListener mOnNoRepeatClickListener;

	public StartLocate(Context context,
			OnBeforeLocateListener onBeforeLocateListener,
			OnLocateResultListener onLocateResultListener) {
		this.mContext = context;
		this.mOnBeforeLocateListener = onBeforeLocateListener;
		this.mOnLocateResultListener = onLocateResultListener;
	}
	
	public StartLocate(Context context,
			OnBeforeLocateListener onBeforeLocateListener,
			OnLocateResultListener onLocateResultListener,
			DialogInterface.OnClickListener onNoRepeatClickListener) {
		this(context, onBeforeLocateListener, onLocateResultListener);
		
		this.mOnNoRepeatClickListener = onNoRepeatClickListener;
	}

	public interface OnBeforeLocateListener {
		public void onBeforeLocate();
	}

	public void setLoacation(boolean isReLocate) {
		// Defaults to not preferring GPS.
		setLoacation(isReLocate, false);
	}

	public void setLoacation(boolean isReLocate, boolean isGpsFirst) {
		if (mOnBeforeLocateListener != null) {
			mOnBeforeLocateListener.onBeforeLocate();
		}

		mLocate = Locate.getInstance(mContext);
		mLocate.startLocate(new OnLocateResultListener() {

			@Override
			public void onLocateResult(boolean result,
					LocationInfo locationInfo, int type) {

				// The DialogShown cast runs only when locating failed, thanks to short-circuit &&,
				// so mContext must implement DialogShown for failures.
				if (!result && ((DialogShown) mContext).isShowDialog()) {
					CommTools.createDialog(mContext,
							"无法获取到当前位置，是否重试?",
							R.drawable.wawa_sorry, "重试",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Retry re-enters with isReLocate true and GPS-first false,
									// running the before-listener again.
									setLoacation(true);
								}
							}, "取消", mOnNoRepeatClickListener).show();
				}

				// Called on failure too, so the caller sees the failure while the dialog is shown.
				if (mOnLocateResultListener != null) {
					mOnLocateResultListener.onLocateResult(result,
							locationInfo, type);
				}
			}

		}, isReLocate, isGpsFirst);
	}

	public void cancelLocate() {
		// mLocate is set only in setLoacation, so this must follow a setLoacation call.
		mLocate.cancelLocate();
	}
	
	public void onDestroy(){
		if (mLocate != null) {
			mLocate.onDestroy();
		}
	}
}
