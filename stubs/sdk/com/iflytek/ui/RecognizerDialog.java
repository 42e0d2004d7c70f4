/*
 * Stand-in for the iFlytek speech SDK's recognizer dialog (com.iflytek.ui.RecognizerDialog), which can't be had
 * here: a plain dialog that recognises nothing itself. A recognised text reaches the code only when something
 * (a test) hands results to the listener the code set (getListener()).
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;

public class RecognizerDialog extends Dialog {

	private RecognizerDialogListener mListener;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("语音识别");
	}

	/**
	 * Ignores its arguments, while the SDK's dialog sets its recognition engine from them.
	 */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	public RecognizerDialogListener getListener() {
		return mListener;
	}
}
