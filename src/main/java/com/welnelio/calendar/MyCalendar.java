/*
 * Abstract month-grid picker. onCreate parses the incoming date; showMonth fills a GridView with
 * seven weekday headers, leading blanks and the month's day numbers. The arrow buttons shift
 * mMonth by one month, and a tap on a day cell formats that date for the subclass's setAction.
 * mMonth is the only shared state, and showMonth always moves it to day 1.
 */
package com.welnelio.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 月历：显示传入日期（extra "SelectedTime"，如"2012-6-30"）所在的月，可前后翻月；
 * 点选某天后以同样的格式交给setAction。
 */
public abstract class MyCalendar extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final String DATE_FORMAT = "yyyy-M-d";

	private Calendar mMonth = Calendar.getInstance();
	private TextView mTvMonth;
	private GridView mGvDays;
	/** 当月1日在表格中的位置（前7格为星期） */
	private int mFirstDayPosition;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.calendar);

		String selected = getIntent().getStringExtra("SelectedTime");
		if (selected != null) {
			try {
				// If the extra is missing or cannot be parsed, mMonth keeps the current time.
				mMonth.setTime(new SimpleDateFormat(DATE_FORMAT).parse(selected));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		mTvMonth = (TextView) findViewById(R.id.tvMonth);
		mGvDays = (GridView) findViewById(R.id.gvDays);
		findViewById(R.id.btnPrevMonth).setOnClickListener(this);
		findViewById(R.id.btnNextMonth).setOnClickListener(this);
		mGvDays.setOnItemClickListener(this);
		showMonth();
	}

	private void showMonth() {
		// Day 1 must be set before reading DAY_OF_WEEK, so that the value is the weekday of the
		// 1st.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		// SUNDAY is 1, so a month that starts on Wednesday (4) puts day 1 at 7 + 3 = 10, after
		// three blanks.
		mFirstDayPosition = WEEK.length + mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		List<String> cells = new ArrayList<String>(Arrays.asList(WEEK));
		while (cells.size() < mFirstDayPosition) {
			cells.add("");
		}
		for (int day = 1; day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			cells.add(String.valueOf(day));
		}
		mTvMonth.setText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月");
		mGvDays.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cells));
	}

	@Override
	public void onClick(View v) {
		mMonth.add(Calendar.MONTH, v.getId() == R.id.btnNextMonth ? 1 : -1);
		showMonth();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Headers and blanks lie below mFirstDayPosition and are ignored; position 12 with a first
		// position of 10 is day 3.
		if (position >= mFirstDayPosition) {
			mMonth.set(Calendar.DAY_OF_MONTH, position - mFirstDayPosition + 1);
			setAction(new SimpleDateFormat(DATE_FORMAT).format(mMonth.getTime()));
		}
	}

	/**
	 * 选定日期后调用
	 * 
	 * @param result
	 *            所选日期，如"2012-7-5"
	 */
	public abstract void setAction(String result);
}
