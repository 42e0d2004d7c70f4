/*
 * A city picker screen that builds a sectioned city list from the city database and lets the user
 * choose a city by tapping a row, by typing into an autocomplete box, or by tapping the located
 * city. Two background tasks run in a fixed chain: the first loads the frequent cities and records
 * where that block ends, and the second appends one section per first letter, then wires the list,
 * autocomplete and click handlers. Each choice path writes the same preference keys, runs on a
 * background task behind a progress dialog, and ends in complete(), which either returns to the
 * caller or restarts the launcher screen.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.restaurant.adapter.CityListAdapter;
import com.welnelio.restaurant.adapter.LetterListAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Locate;
import com.welnelio.restaurant.comm.OnLocateResultListener;
import com.welnelio.restaurant.database.CityDBHelper;
import com.welnelio.restaurant.entity.CityInfo;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.utils.StringUtil;

import java.util.ArrayList;

/**
 * Also acts as the list's scroll listener, so scrolling shows the current section letter in a
 * floating overlay view.
 */
public class ChangeCityActivity extends BaseActivity implements AbsListView.OnScrollListener{
	private ListView mLv;
	/**
	 * Rows in display order: a header row whose city name is "-1" opens each section, followed by
	 * its cities; frequent cities come first.
	 */
	private ArrayList<CityInfo> citylist  = new ArrayList<CityInfo>();
	private Cursor mHotCursor;
	private AutoCompleteTextView auto_text ;
	private ArrayAdapter<String> aAdapter;
	private TextView mTvLocateCity;
	private LocationInfo mLocationInfo;
	private View mViewLoading;
	private CityDBHelper mAllDB;
	/**
	 * Index in citylist just past the frequent-city block, so later code can skip those rows.
	 */
	private int mHotCount = 0;
	private LetterListAdapter llAdapter;
	/**
	 * Section letters from resources; element 0 is the frequent-city header letter, and the rest
	 * are queried as pinyin prefixes.
	 */
	private String[] mCityFirstLetter ;
	private TextView mTvPopText;
	private WindowManager windowManager;
	private Handler handler = new Handler();
	/**
	 * True while the letter overlay is visible, so the delayed hide only acts once.
	 */
	private boolean mShowing = false;
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	private Locate mLocate;
	/**
	 * Counts scroll callbacks since the last start or stop; the overlay is only shown from the
	 * second callback on.
	 */
	private int mScroll = 0;
	private String mSource;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_city);
		mSource = this.getIntent().getStringExtra("Source");
		mTvLocateCity = (TextView) findViewById(R.id.tvLocateCity);
		mLv = (ListView) findViewById(android.R.id.list);
		mViewLoading = findViewById(R.id.layoutLoading);
		mLocationInfo = ((CTApplication)getApplication()).getPosition();
		// The cached position counts as usable only if it has nonzero coordinates, an address and
		// a city name; otherwise a fresh location request runs, and the located-city button is
		// wired only if that request succeeds.
		if(mLocationInfo==null || 
				mLocationInfo.getLatitude() == 0.0 ||
				mLocationInfo.getLongitude() == 0.0 ||
				StringUtil.isEmpty(mLocationInfo.getAddress()) ||
				StringUtil.isEmpty(mLocationInfo.getCityName())){
			mLocate = Locate.getInstance(this);
			mLocate.startLocate(new OnLocateResultListener() {
				@Override
				public void onLocateResult(boolean isSuccess, LocationInfo locationInfo,
						int locateMethod) {
					if(isSuccess) {
						mLocationInfo = locationInfo;
						if(mLocationInfo !=null ){
							((CTApplication)getApplication()).setPosition(mLocationInfo);
						}
						// 设置【定位城市】按钮的值与回调函数
						setLocateCityListener();
					}	
				}
			},false);
		}else{
			// 设置【定位城市】按钮的值与回调函数
			setLocateCityListener();
		}
		windowManager = getWindowManager();
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The letter overlay is inflated without a parent because onStart attaches it directly to
		// the window manager as its own window.
		mTvPopText = (TextView) inflater.inflate(R.layout.city_position, null);
		mTvPopText.setVisibility(View.INVISIBLE);
		mCityFirstLetter = getResources().getStringArray(
				R.array.city_first_letter);
		// An empty letter array skips loading entirely, which leaves the loading view showing and
		// the list never filled.
		if(mCityFirstLetter.length>0){
			new getHotCursorTask().execute((Void[]) null);
		}
	}
	
	/**
	 * Does nothing without a non-empty city name, so the located-city view stays unclickable until
	 * a location with a name arrives.
	 */
	private void setLocateCityListener() {
		if(mLocationInfo != null && mLocationInfo.getCityName()!= null
				&& !mLocationInfo.getCityName().equals("")){
			mTvLocateCity.setText(mLocationInfo.getCityName());
			mTvLocateCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new locateCityOnClickTask().execute((Void[]) null);
				}
			});
			
		}
	}
	public void setListViewOnItemClickListener(){
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Section header rows carry the city name "-1" and are not selectable.
				if(!"-1".equals(citylist.get(position).getCityName())){
					new allCityListOnItemClickTask().execute(position);					
				}
			}
		});
	}
	
	public void setAutoCompleteTextViewOnItemClickListener(){
		auto_text.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes the adapter's current, possibly filtered, suggestions
				// rather than citylist.
				new autoCompleteTextViewOnItemClickTask().execute(position);
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		// Full-screen, translucent overlay flagged not focusable and not touchable, so touches and
		// keys still reach the list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(mTvPopText, lp);
		// Resetting the counter means the first scroll callback after the overlay is re-attached
		// does not flash a letter.
		mScroll = 0;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removal errors are caught and printed so the stop sequence still completes.
		try {
			mScroll = 0;
			windowManager.removeView(mTvPopText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		// The database helper and locator are released here because they are created in onCreate
		// and the loading task.
		if(mAllDB != null){
			mAllDB.close();
		}
		if (mLocate != null) {
			mLocate.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Posted with a delay after each scroll so the letter fades out 3000 ms after the last scroll
	 * event.
	 */
	final class RemoveWindow implements Runnable {
		
		@Override
		public void run() {
			if (mShowing) {
				mShowing = false;
				mTvPopText.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The first callback is skipped, so the letter only shows once at least two scroll
		// callbacks have arrived.
		mScroll++;
		if(mScroll>=2){
			// Picks the row near the middle of the visible range; for example first 10 and 8
			// visible gives 10+4-1=13, while first 0 and 1 visible gives -1, clamped to 0.
			if(firstVisibleItem+visibleItemCount/2-1<0){
				firstVisibleItem=0;
			}else{
				firstVisibleItem=firstVisibleItem+visibleItemCount/2-1;
			}
			String firstLetter = ((CityInfo) mLv.getAdapter().getItem(firstVisibleItem)).getFirstLetter();
			// Frequent cities carry the marker letter "1", which maps back to the frequent-section
			// header letter.
			if(firstLetter!=null && firstLetter.contains("1")){
				firstLetter = mCityFirstLetter[0];
			}
			if(firstLetter!=null){
				Log.v("chong", "firstLetter="+firstLetter);
				mShowing = true;
				mTvPopText.setVisibility(View.VISIBLE);
				mTvPopText.setText(firstLetter);
				// Cancelling the pending hide before reposting restarts the 3000 ms timer on every
				// scroll.
				handler.removeCallbacks(mRemoveWindow);
				handler.postDelayed(mRemoveWindow, 3000);
			}
		}
	}
	
	/**
	 * Must run after getHotCursorTask, because it appends after the frequent block and relies on
	 * mHotCount being set.
	 */
	private class addCityFirstLetterTask extends AsyncTask <Void, Void, Void>{
		private ArrayList<String> arrlist;
		@Override
		protected Void doInBackground(Void... arg0) {
 			// Starts at 1 because letter 0 labels the frequent section and is not a pinyin prefix.
 			for(int i=1;i< mCityFirstLetter.length ;i++){
				CityInfo addrInfo ;
				String first_letter = mCityFirstLetter[i];
				// Cursor columns used below: 0 id, 1 code, 2 province code, 4 name, 5 pinyin.
				String selection = "TYPE=? AND FIRST_PY like ?";
				String[] selectionArgs = new String[]{"2",first_letter+"%"};//"2" 城市
				Cursor cursor = mAllDB.select(null, selection, selectionArgs);
				if(cursor!=null){
					// A header row is added only when the letter has at least one city, so letters
					// with no cities produce no empty section.
					if(cursor.moveToNext()){
						addrInfo = new CityInfo();
						addrInfo.setFirstLetter(first_letter);
						addrInfo.setCityName("-1");
						citylist.add(addrInfo);
						while(!cursor.isAfterLast()){
							CityInfo city = new CityInfo();
							city.setFirstPy(cursor.getString(5));
							if(city.getFirstPy()!=null && city.getFirstPy().length()>0){
								city.setFirstLetter(cursor.getString(5).substring(0, 1));
							}
							city.setCityName(cursor.getString(4));
							city.setCityCode(cursor.getString(1));
							city.setCityId(cursor.getString(0));
							city.setProvinceCode(cursor.getString(2));
							citylist.add(city);
							cursor.moveToNext();
						}									
					}
					cursor.close();
				}
			}
			// Suggestions skip the frequent block, so frequent cities are not offered twice, and
			// header rows are dropped because their pinyin is null.
			arrlist = new ArrayList<String>();
			for (int i = mHotCount; i < citylist.size(); i++) {
				CityInfo addrInfo = citylist.get(i);
				if (addrInfo.getFirstPy() != null && addrInfo.getCityName() != null) {
					arrlist.add(addrInfo.getCityName());
					// Each city is listed twice, as its name and as "pinyin,name", so typing
					// either form matches; the click handler keeps only the part after the comma.
					arrlist.add(addrInfo.getFirstPy() + "," + addrInfo.getCityName());
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after both loads finish, so the list, autocomplete and click
			// handlers only become active once citylist is complete.
			llAdapter = new CityListAdapter(ChangeCityActivity.this, citylist);
			mLv.setAdapter(llAdapter);
			mLv.setOnScrollListener(ChangeCityActivity.this);
			mLv.setFastScrollEnabled(true);			
			aAdapter = new ArrayAdapter<String>(mContext, R.layout.auto_dropdown_item, R.id.auto_dropdown_item_text, arrlist);
			auto_text.setAdapter(aAdapter);
			// A threshold of 1 shows suggestions after the first typed character.
			auto_text.setThreshold(1);	
			// 设置城市列表的项点击监听器
			setListViewOnItemClickListener();
			setAutoCompleteTextViewOnItemClickListener();
			mViewLoading.setVisibility(View.GONE);
			mLv.setVisibility(View.VISIBLE);
		}
	}
	private class getHotCursorTask extends AsyncTask <Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			auto_text = (AutoCompleteTextView) findViewById(R.id.change_city_auto_text);
			mAllDB = CityDBHelper.getInstance(mContext);
			// The ORDER BY is placed in the selection so frequent cities sort numerically by
			// SORT_VALUE, for example 2 before 10, rather than as text.
			String selection = "IS_FREQUENT = '1' ORDER BY CAST(SORT_VALUE AS INTEGER)";
			mHotCursor = mAllDB.select(null, selection, null);
			String hotletter = mCityFirstLetter[0];
			if(mHotCursor!=null){
				if(mHotCursor.moveToNext()){
					CityInfo hotHeader = new CityInfo();
					hotHeader.setCityName("-1");
					hotHeader.setFirstLetter(hotletter);
					citylist.add(hotHeader);
					while(!mHotCursor.isAfterLast()){
						CityInfo city = new CityInfo();
						city.setFirstPy(mHotCursor.getString(5));
						// The "1" marker replaces the real first letter so scrolling through this
						// block shows the frequent-section letter instead.
						city.setFirstLetter("1");
						city.setCityName(mHotCursor.getString(4));
						city.setCityCode(mHotCursor.getString(1));
						city.setCityId(mHotCursor.getString(0));
						city.setProvinceCode(mHotCursor.getString(2));
						citylist.add(city);
						mHotCursor.moveToNext();
					}					
				}
				mHotCursor.close();
			}
			// If no frequent cities exist, this is 0 and the suggestion list starts at the first
			// letter section.
			mHotCount = citylist.size();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);		
			// Chaining here guarantees the letter sections load after the frequent block.
			new addCityFirstLetterTask().execute((Void[])null);	
		}

		
	}
	private class autoCompleteTextViewOnItemClickTask extends AsyncTask <Integer,Void,Void>{
		private int position;
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "提示", "加载中...", true, true, null);
			dialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			position = params[0];
			// Reads the suggestion from the adapter at the clicked position; a "pinyin,name" entry
			// is reduced to its name.
			String text = aAdapter.getItem(position);
			if (text.contains(",")) {
				text = text.split(",")[1];
			}
			String selection = "TYPE=? AND NAME=?";
			String[] selectionArgs = new String[]{"2",text.trim()};//"2" 城市
			Cursor cursor = mAllDB.select(null, selection, selectionArgs);
			// The city is looked up again by name among type "2" rows and the first match is used;
			// with no match, nothing is saved, but complete() still runs.
			if (cursor.moveToFirst()) {
				String provinceCode = cursor.getString(2);
				String provinceId = CommTools.getProvinceId(mContext, provinceCode);
				// Writes the same preference keys as the list path and mirrors them into the
				// application object, so both reflect the new city.
				SharedPreferences.Editor editor = getPreference().edit();
				editor.putString("location_city", cursor.getString(4));
				editor.putString("location_citycode", cursor.getString(1));
				editor.putString("location_cityid", cursor.getString(0));
				editor.putString("location_provincecode", provinceCode);
				editor.putString("location_provinceid", provinceId);
				editor.putBoolean("change_city", true);
				editor.commit();
				((CTApplication)getApplication()).setCurrentCityName(cursor.getString(4));
				((CTApplication)getApplication()).setCurrentCityCode(cursor.getString(1));
				((CTApplication)getApplication()).setCurrentCityId(cursor.getString(0));
				((CTApplication)getApplication()).setCurrentProvinceCode(provinceCode);
				((CTApplication)getApplication()).setCurrentProvinceId(provinceId);
				cursor.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			complete();
		}
	}
	
	
	
	private class allCityListOnItemClickTask extends AsyncTask <Integer,Void,Void>{
		private int position;
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "提示", "加载中...", true, true, null);
			dialog.setCancelable(true);
		}
		@Override
		protected Void doInBackground(Integer... params) {
			position = params[0];
			// The position indexes citylist directly; header rows never reach here because the
			// click handler filters them out.
			String provinceCode  = citylist.get(position).getProvinceCode();
			String provinceId =  CommTools.getProvinceId(mContext, provinceCode);
			SharedPreferences.Editor editor = getPreference().edit();
			editor.putString("location_city", citylist.get(position).getCityName());
			editor.putString("location_citycode", citylist.get(position).getCityCode());
			editor.putString("location_provincecode", provinceCode);
			editor.putString("location_cityid", citylist.get(position).getCityId());
			editor.putString("location_provinceid", provinceId);
			editor.putBoolean("change_city", true);
			editor.commit();
			((CTApplication)getApplication()).setCurrentCityName(citylist.get(position).getCityName());
			((CTApplication)getApplication()).setCurrentCityCode(citylist.get(position).getCityCode());
			((CTApplication)getApplication()).setCurrentCityId(citylist.get(position).getCityId());
			((CTApplication)getApplication()).setCurrentProvinceId(provinceId);
			((CTApplication)getApplication()).setCurrentProvinceCode(provinceCode);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			complete();
		}
		
	}
	
	/**
	 * Saves the city found for the located city code, but writes only to the default preferences
	 * and leaves the application's current-city fields unchanged.
	 */
	private class locateCityOnClickTask extends AsyncTask <Void,Void,Void>{
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(mContext, "提示", "加载中...", true, true, null);
			dialog.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// A null lookup leaves the preferences unchanged, yet onPostExecute still calls
			// complete().
			CityInfo currentCity = CommTools.getCityInfo(mContext, mLocationInfo.getCityCode());
			if(currentCity!=null){
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("location_city", currentCity.getCityName());
				editor.putString("location_citycode", currentCity.getCityCode());
				editor.putString("location_cityid", currentCity.getCityId());
				editor.putString("location_provincecode", currentCity.getProvinceCode());
				editor.putString("location_provinceid", currentCity.getProvinceId());
				editor.putBoolean("change_city", true);
				editor.commit();
			
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			complete();
		}
	}

	/**
	 * Ends every selection path: when opened from LauncherAppActivity it returns RESULT_OK to the
	 * caller; otherwise it launches LauncherActivity, forwarding the source, and then finishes all
	 * activities through CommTools.
	 */
	private void complete(){
		if(mSource != null && mSource.equals("LauncherAppActivity")){
			this.setResult(RESULT_OK);
			this.finish();
		}else{
			Intent intent = new Intent(this , LauncherActivity.class);
			// The source extra is forwarded only when it is present.
			if(mSource != null){
				intent.putExtra("Source", mSource);
			}
			startActivity(intent);
			CommTools.finishAllActivity(mContext, true);
		}
	}

}
