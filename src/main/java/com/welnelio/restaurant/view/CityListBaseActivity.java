/*
 * Base for searchable city pickers: subclasses supply the layout, data and adapters through the
 * abstract hooks, and this class fixes the order they run in and adds a letter overlay and an
 * input limit. onCreate calls setTheContentView, fills citylist with hot cities followed by all
 * cities, then runs init. init expects setAdapter to have set mAllListView, initAutoData to have
 * set aAdapter, and auto_text to be assigned already. While the list scrolls, the first letter of
 * a row near the middle appears in a floating TextView that hides itself three seconds after the
 * last scroll. That overlay is attached to the window in onStart and detached in onStop.
 */
package com.welnelio.restaurant.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.restaurant.view.adapter.LetterListAdapter;
import com.welnelio.restaurant.view.comm.CityInfo;
import com.welnelio.shareModule.BaseActivity;

import java.util.ArrayList;

public abstract class CityListBaseActivity extends BaseActivity implements AbsListView.OnScrollListener {

	ListView mAllListView;
	WindowManager windowManager;
	RemoveWindow mRemoveWindow;
	Handler handler;
	TextView mDialogText;
	int selectType;
	static final int SELECT_HOT_CITY = 0;
	static final int SELECT_FLIGHT_CITY = 1;
	boolean mParse = false;
	Cursor mHotCursor;
	ArrayList<CityInfo> citylist = new ArrayList<CityInfo>();
	String[] mCityFirstLetter;
	LetterListAdapter llAdapter;
	/**
	 * Counts onScroll callbacks since onStart; the overlay appears only from the second callback
	 * on.
	 */
	int mScroll;
	/**
	 * Number of hot-city entries at the front of citylist, taken before the regular cities are
	 * appended, so it marks where those start.
	 */
	int mHotCount = 0;
	ArrayAdapter<String> aAdapter;
	AutoCompleteTextView auto_text;
	boolean mShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheContentView();
		mParse = getIntent().getBooleanExtra("listtype", false);
		initFirstLetter();
		init();
		setListViewOnItemClickListener();
		setAutoCompleteTextViewOnItemClickListener();
	}
	
	private void initFirstLetter(){
		setFirstletter();
		initDBHelper();
		addHotCityFirstLetter();
		mHotCount = citylist.size();
		addCityFirstLetter();
	}
	
	private void init(){
		mDialogText = (TextView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.city_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mRemoveWindow = new RemoveWindow();
		handler = new Handler();
		windowManager = getWindowManager();
		setAdapter();
		mAllListView.setOnScrollListener(this);
		mAllListView.setFastScrollEnabled(true);
		initAutoData();
		auto_text.setAdapter(aAdapter);
		auto_text.setThreshold(1);
		auto_text.addTextChangedListener(textWatcher);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The overlay covers the screen but is neither touchable nor focusable, so touches pass
		// through to the list beneath; the translucent pixel format lets it blend over the
		// activity.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(mDialogText, lp);
		mScroll = 0;
	}

	@Override
	public void onStop() {
		super.onStop();
		// WindowManager.removeView throws when the view is not attached, hence the catch.
		try {
			mScroll = 0;
			windowManager.removeView(mDialogText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the overlay rather than detaching it; mShowing keeps repeated timer runs from redoing
	 * the work.
	 */
	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	final class RemoveWindow implements Runnable {
		private RemoveWindow() {
		}

		public void run() {
			removeWindow();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.i("onscroll<<<<<<<<<<<<<<<<<<<<<<<<<<<", "onscroll");
		mScroll++;
		if (mScroll >= 2) {
			// Picks a row near the middle of the visible range: with firstVisibleItem 10 and 7
			// visible rows, position is 10 - 1 + 3 = 12.
			int nPosition = firstVisibleItem - 1 + visibleItemCount / 2;
			CityInfo info = (CityInfo) mAllListView.getAdapter().getItem(nPosition);
			String firstletter = info.getFirstLetter();
			Log.v("chong","firstLetter="+ firstletter);
			// A first letter containing "1" is displayed as the first entry of mCityFirstLetter
			// instead.
			if(firstletter != null && firstletter.contains("1")){
				firstletter = mCityFirstLetter[0];
			}
			if (firstletter != null) {
				Log.v("chong","firstLetter="+ firstletter);
				mShowing = true;
				mDialogText.setVisibility(View.VISIBLE);
				mDialogText.setText(firstletter);
				// Cancelling the pending hide before re-posting restarts the 3000 ms timer, so the
				// letter stays up while scrolling continues.
				handler.removeCallbacks(mRemoveWindow);
				handler.postDelayed(mRemoveWindow, 3000);
			}
		}
	}

	public abstract void initDBHelper();
	public abstract void setFirstletter();
	public abstract void addHotCityFirstLetter();
	public abstract void addCityFirstLetter();
	public abstract void setAdapter();
	public abstract void setListViewOnItemClickListener();
	public abstract void setAutoCompleteTextViewOnItemClickListener();
	public abstract void initAutoData();
	public abstract void setTheContentView();

	/**
	 * Caps the search box at 25 characters by trimming the overflow just before the cursor.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		  private CharSequence temp;
		  private int selectionStart;
		  private int selectionEnd;
		  
		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = auto_text.getSelectionStart();
		    selectionEnd = auto_text.getSelectionEnd();
		    if (temp.length() > 25) {
		     Toast.makeText(CityListBaseActivity.this,
		       "不可超过25字", Toast.LENGTH_SHORT).show();
		     // Example: if temp has 27 characters and the cursor sits at 27 (onTextChanged moves
		     // it to the end), tempSelection is 27 - 2 = 25 and the two characters from 25 to the
		     // cursor are deleted.
		     int tempSelection = selectionStart - (temp.length() - 25);
		     s.delete(tempSelection, selectionEnd);
		     auto_text.setText(s);
		     auto_text.setSelection(tempSelection);
		    }
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the cursor at the end after each edit, which the trimming arithmetic in
			// afterTextChanged relies on.
			auto_text.setSelection(auto_text.getText().length());
			}

	};
}
