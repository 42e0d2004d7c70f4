/*
 * Calendar picker that returns the chosen date string to its caller under the "date" extra with
 * RESULT_OK, then closes.
 */
package com.welnelio.restaurant.view;

import android.content.Intent;
import android.os.Bundle;

import com.welnelio.calendar.MyCalendar;

public class SelectCalendarActivity extends MyCalendar {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

	}

	@Override
	public void setAction(String result) {
		Intent intent = getIntent();
		intent.putExtra("date", result);
		setResult(RESULT_OK, intent);
		finish();

	}
}
