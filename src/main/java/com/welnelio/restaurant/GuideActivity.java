/*
 * Shows a four-page guide with matching indicator dots, titled with the app name, through
 * HelpViewFlowActivity. Both the finish and interregnum callbacks return RESULT_OK, while
 * theApplicationExit returns RESULT_CANCELED, so the caller can tell an exit apart from a
 * completed or interrupted guide.
 */
package com.welnelio.restaurant;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.HelpViewFlowActivity;

public class GuideActivity extends HelpViewFlowActivity{

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 帮助图片
		int[] helpImageArray = new int[] { R.drawable.guideline_1,
				R.drawable.guideline_2, R.drawable.guideline_3,
				R.drawable.guideline_4 };
		// 引导点
		int[] helpPointImageArray = new int[] {
				R.drawable.point_1, 
				R.drawable.point_2,
				R.drawable.point_3, 
				R.drawable.point_4 };
		setHelpData(CommTools.getAppName(this), helpImageArray,
				helpPointImageArray);
	}
	/**
	 * Does nothing; there is no work to run for this guide.
	 */
	public void theTreadRun() {
	}

	public void TreadIsFinish() {
		setResult(RESULT_OK);
		finish();
	}

	public void TreadIsInterregnum() {
		setResult(RESULT_OK);
		finish();
	}

	public void theApplicationExit() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public View getCustomAdapterView(int layout, int position,
			View convertView, ViewGroup parent) {
		// Returns null, so no custom item view is supplied.
		return null;
	}
}
