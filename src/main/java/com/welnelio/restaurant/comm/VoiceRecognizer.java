/*
 * Shows the speech library's RecognizerDialog and joins the text of every partial result into one
 * string. When recognition ends without an error, that string goes to the listener passed to
 * start.
 */
package com.welnelio.restaurant.comm;

import android.content.Context;

import com.welnelio.restaurant.view.R;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

public class VoiceRecognizer {

	private Context mContext;
	
	/**
	 * Replaced on each start call.
	 */
	private OnEndListener mOnEndListener;
	
	/**
	 * This buffer is cleared at each start() and collects the text of the current recognition.
	 */
	private StringBuilder mSbResult = new StringBuilder();
	
	public VoiceRecognizer(Context context) {
		this.mContext = context;
	}
	
	public void start(OnEndListener onEndListener){
		this.mOnEndListener = onEndListener;
		mSbResult.setLength(0);
		// The app id is read from the voice_app_id string resource.
		RecognizerDialog recDialog = new RecognizerDialog(mContext, "appid=" + mContext.getString(R.string.voice_app_id));
        recDialog.setEngine("sms", "asr_ptt=0",null);
        recDialog.setListener(new RecognizerDialogListener() {
            
            @Override
            public void onResults(ArrayList<RecognizerResult> result, boolean isLast) {
            	// Pieces are appended in arrival order across all onResults calls, whether or not
            	// isLast is set.
            	for (int i = 0; i < result.size(); i++) {
            		mSbResult.append(result.get(i).text);
            		
            	}
            }
            

            @Override
            public void onEnd(SpeechError error) {
            	// When recognition ends with an error the listener is not called at all.
            	if (error == null && mOnEndListener != null) {
            		mOnEndListener.onEnd(mSbResult.toString());
            	}
            }
            
        });
        recDialog.show();
	}
	
	
	public interface OnEndListener {
		public void onEnd(String result);
	}
}
