/*
 * Search screen that lets the user type a keyword, pick a district and a cuisine from dialogs and
 * choose a booking filter, then opens SearchResultActivity with those choices as extras. On
 * creation it loads the local district and cuisine arrays and lists through CommTools, and starts
 * a background task that fetches hot districts and cuisines over HTTP. When the task finishes, the
 * loading view is hidden and up to three names of each kind are shown. Tapping a hot name maps its
 * id to a position in the local list and searches at once, while the "more" links open the full
 * list and search on the row picked. The chosen district and cuisine positions live in fields that
 * the dialogs write and the search button reads.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.CuisineInfo;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.DistrictInfo;
import com.welnelio.restaurant.view.parser.AreaParser;
import com.welnelio.restaurant.view.parser.CuisineParser;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.statapi.StatApi;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click and checked-change listener, so every tappable view goes through onClick
 * and the three booking radio buttons go through onCheckedChanged.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Labels for the selection dialogs; the position of the row picked is what becomes
	 * mCurrentDistrictIndex or mCurrentCuisineIndex.
	 */
	private String[] mDistrictArray, mCuisineArray;
	/**
	 * The local lists map a hot entry's id to a search index; the hot lists stay null until a
	 * background fetch yields a non-empty result.
	 */
	private List<DistrictInfo> mDistrictList, mHotDistrictList;
	private List<CuisineInfo> mCuisineList, mHotCuisineList;

	/**
	 * Positions chosen in the district and cuisine dialogs; both start at 0 and are sent unchanged
	 * as search extras.
	 */
	private int mCurrentDistrictIndex, mCurrentCuisineIndex;
	private EditText mTxtKeyword;
	private TextView mTvDistrict, mTvCuisine;
	private View mViewDistrict, mViewCuisine;
	private RadioButton mRdoNone, mRdoYes, mRdoNo;
	private View mViewSearch;

	/**
	 * Three slots per row, so at most three hot names are shown; only slots that
	 * showHotDistrictAndCuisine fills are made visible by it.
	 */
	private TextView[] mTvHotDistrictArray = new TextView[3];
	private TextView[] mTvHotCuisineArray = new TextView[3];
	private TextView mTvHotDistrictMore, mTvHotCuisineMore;

	/**
	 * Upper limit on the summed character length of the hot names shown in one row.
	 */
	private final int HOT_MESSAGE_LENGTH = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		mTxtKeyword = (EditText) findViewById(R.id.txtKeyword);
		mViewDistrict = findViewById(R.id.layoutDistrict);
		mViewCuisine = findViewById(R.id.layoutCuisine);
		mTvDistrict = (TextView) findViewById(R.id.tvDistrict);
		mTvCuisine = (TextView) findViewById(R.id.tvCuisine);

		mRdoNone = (RadioButton) findViewById(R.id.rdoNone);
		mRdoYes = (RadioButton) findViewById(R.id.rdoYes);
		mRdoNo = (RadioButton) findViewById(R.id.rdoNo);

		mViewSearch = findViewById(R.id.layoutSearch);

		mTvHotDistrictArray[0] = (TextView) findViewById(R.id.tvHotDistrict1);
		mTvHotDistrictArray[1] = (TextView) findViewById(R.id.tvHotDistrict2);
		mTvHotDistrictArray[2] = (TextView) findViewById(R.id.tvHotDistrict3);

		mTvHotCuisineArray[0] = (TextView) findViewById(R.id.tvHotCuisine1);
		mTvHotCuisineArray[1] = (TextView) findViewById(R.id.tvHotCuisine2);
		mTvHotCuisineArray[2] = (TextView) findViewById(R.id.tvHotCuisine3);

		mTvHotDistrictMore = (TextView) findViewById(R.id.tvHotDistrictMore);
		mTvHotCuisineMore = (TextView) findViewById(R.id.tvHotCuisineMore);

		mViewDistrict.setOnClickListener(this);
		mViewCuisine.setOnClickListener(this);
		mRdoNone.setOnCheckedChangeListener(this);
		mRdoYes.setOnCheckedChangeListener(this);
		mRdoNo.setOnCheckedChangeListener(this);
		mViewSearch.setOnClickListener(this);

		// Each hot slot is wired before any data arrives; onClick reads the hot list entry at the
		// slot's position.
		for (TextView tvHotDistrict : mTvHotDistrictArray) {
			tvHotDistrict.setOnClickListener(this);
		}

		for (TextView tvHotCuisine : mTvHotCuisineArray) {
			tvHotCuisine.setOnClickListener(this);
		}

		mTvHotDistrictMore.setOnClickListener(this);
		mTvHotCuisineMore.setOnClickListener(this);

		mDistrictArray = CommTools.getDistrictArray(this);
		mCuisineArray = CommTools.getCuisineArray(this);

		mDistrictList = CommTools.getDistrictList(this);
		mCuisineList = CommTools.getCuisineList(this);

		// Runs both network requests off the UI thread; the hot rows are filled only after the
		// task finishes.
		new GetHotRestaurantInfoTask().execute();

	}

	/**
	 * Maps the radio choice to the bookStatus extra: yes gives 1, no gives 0, and none or nothing
	 * checked gives -1.
	 */
	private int getBookstatus() {
		int bookStatus = -1;
		if (mRdoYes.isChecked()) {
			bookStatus = 1;
		} else if (mRdoNo.isChecked()) {
			bookStatus = 0;
		}
		return bookStatus;
	}

	/**
	 * doInBackground writes the hot list fields on a worker thread, and onPostExecute reads them
	 * on the UI thread once both requests have returned or failed.
	 */
	private class GetHotRestaurantInfoTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getHotDistrict();
			getHotCuisine();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			findViewById(R.id.layoutLoading).setVisibility(View.GONE);
			showHotDistrictAndCuisine();
			findViewById(R.id.layoutHotDistrict).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutHotCuisine).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts a search for page 1 with size 4 for the current city and province, sending the request
	 * map as a JSON string under the req key. Any exception from the request or the parsing is
	 * printed and leaves mHotDistrictList as it was, and an empty or missing list is ignored, so
	 * the field is only ever replaced by a non-empty list.
	 */
	private void getHotDistrict() {
		String url = this.getString(R.string.hot_district_url);
		HashMap<String, String> hashParams = new HashMap<String, String>();
		hashParams.put("method", "search");
		HashMap<String, String> hashReq = new HashMap<String, String>();
		hashReq.put("version", "1.0");
		hashReq.put("cityId", ((CTApplication) getApplication())
				.getCurrentCityId());
		hashReq.put("pageIndex", "1");
		hashReq.put("pageSize", "4");
		hashReq.put("provinceCode", ((CTApplication) getApplication())
				.getCurrentProvinceCode());

		hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());
		DataSet<DistrictInfo> dataSet = null;
		try {
			String result = HttpHelper.doRequestForString(this, url,
					0, hashParams);
			dataSet = AreaParser.parseDistrictList(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dataSet != null) {
			if (dataSet != null && dataSet.getList() != null
					&& dataSet.getList().size() > 0) {
				mHotDistrictList = dataSet.getList();
			}
		}
	}

	/**
	 * Same request shape as getHotDistrict, sent to the cuisine URL and parsed with CuisineParser;
	 * only a non-empty result replaces mHotCuisineList.
	 */
	private void getHotCuisine() {
		String url = this.getString(R.string.hot_cuisine_url);
		HashMap<String, String> hashParams = new HashMap<String, String>();
		hashParams.put("method", "search");
		HashMap<String, String> hashReq = new HashMap<String, String>();
		hashReq.put("version", "1.0");
		hashReq.put("cityId", ((CTApplication) getApplication())
				.getCurrentCityId());
		hashReq.put("pageIndex", "1");
		hashReq.put("pageSize", "4");
		hashReq.put("provinceCode", ((CTApplication) getApplication())
				.getCurrentProvinceCode());

		hashParams.put("req", CommTools.getJSONObjectString(hashReq).toString());
		DataSet<CuisineInfo> dataSet = null;
		try {
			String result = HttpHelper.doRequestForString(this, url,
					0, hashParams);
			dataSet = CuisineParser.parseHotCuisineList(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dataSet != null) {
			if (dataSet != null && dataSet.getList() != null
					&& dataSet.getList().size() > 0) {
				mHotCuisineList = dataSet.getList();
			}
		}
	}

	/**
	 * Fills up to three slots per row in list order, stopping before the first name that would
	 * push the running length past HOT_MESSAGE_LENGTH. For example, names of 6, 5 and 6 characters
	 * give running totals of 6, 11 and 17; 17 exceeds 15, so only two slots are filled and the
	 * third keeps its layout state.
	 */
	private void showHotDistrictAndCuisine() {
		int hotDistrictCount;
		if (mHotDistrictList != null) {
			hotDistrictCount = mHotDistrictList.size();
			if (hotDistrictCount > 0) {
				if (hotDistrictCount > 3)
					hotDistrictCount = 3;
				int hotDistrictLength = 0;
				for (int i = 0; i < hotDistrictCount; i++) {
					DistrictInfo districtInfo = mHotDistrictList.get(i);
					String districtName = districtInfo.getDistrictName();
					hotDistrictLength += districtName.length();
					if (hotDistrictLength > HOT_MESSAGE_LENGTH) {
						break;
					}
					mTvHotDistrictArray[i].setText(districtName);
					mTvHotDistrictArray[i].setVisibility(View.VISIBLE);
				}
			}
		}
		int hotCuisineCount;
		if (mHotCuisineList != null) {
			hotCuisineCount = mHotCuisineList.size();
			if (hotCuisineCount > 0) {
				if (hotCuisineCount > 3)
					hotCuisineCount = 3;
				int hotCuisineLength = 0;
				for (int i = 0; i < hotCuisineCount; i++) {
					CuisineInfo cuisineInfo = mHotCuisineList.get(i);
					String cuisineName = cuisineInfo.getCuisineFirstName();
					hotCuisineLength += cuisineName.length();
					if (hotCuisineLength > HOT_MESSAGE_LENGTH) {
						break;
					}
					mTvHotCuisineArray[i].setText(cuisineName);
					mTvHotCuisineArray[i].setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Starts a results search with only district and cuisine positions; unlike the search button,
	 * it adds no keyword or bookStatus extras.
	 */
	private void startSearch(int districtIndex, int cuisineIndex) {
		Intent searchIntent = new Intent(this, SearchResultActivity.class);
		searchIntent.putExtra("districtIndex", districtIndex);
		searchIntent.putExtra("cuisineIndex", cuisineIndex);
		startActivity(searchIntent);
	}

	@Override
	public void onClick(View v) {
		 String districtIds;
		 String cuisineIds;
		switch (v.getId()) {
		case R.id.layoutDistrict:
			if (mDistrictArray != null && mDistrictArray.length != 0
					&& mShowDialog) {
				new AlertDialog.Builder(this)
						.setTitle("选择区域")
						.setItems(mDistrictArray,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Only a different row updates the field and label;
										// picking the current row just closes the dialog.
										if (whichButton != mCurrentDistrictIndex) {
											mCurrentDistrictIndex = whichButton;
											mTvDistrict
													.setText(mDistrictArray[whichButton]);
										}

										dialog.dismiss();
									}
								}).show();
			}
			break;
		case R.id.layoutCuisine:
			if (mCuisineArray != null && mCuisineArray.length != 0
					&& mShowDialog) {
				new AlertDialog.Builder(this)
						.setTitle("选择菜系")
						.setItems(mCuisineArray,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (whichButton != mCurrentCuisineIndex) {
											mCurrentCuisineIndex = whichButton;
											mTvCuisine
													.setText(mCuisineArray[whichButton]);
										}

										dialog.dismiss();
									}
								}).show();
			}
			break;
		// Sends the trimmed keyword together with the current selections and the booking filter.
		case R.id.layoutSearch:
			StatApi.onEvent(this, "SearchButton");
			Intent searchIntent = new Intent(this, SearchResultActivity.class);
			searchIntent.putExtra("searchKeyword", mTxtKeyword.getText()
					.toString().trim());
			searchIntent.putExtra("districtIndex", mCurrentDistrictIndex);
			searchIntent.putExtra("cuisineIndex", mCurrentCuisineIndex);
			searchIntent.putExtra("bookStatus", getBookstatus());
			startActivity(searchIntent);
			break;
		// Looks up the hot district's id in mDistrictList and sends its position plus one, or 0
		// when no id matches; a match at position 2, for example, searches with district index 3.
		case R.id.tvHotDistrict1:
			DistrictInfo districtInfo = mHotDistrictList.get(0);
			districtIds = districtInfo.getDistrictId();
			int districtIndex = 0;
			for (int i = 0; i < mDistrictList.size(); i++) {
				DistrictInfo d = mDistrictList.get(i);
				if (districtIds.equals(d.getDistrictId())) {
					districtIndex = i + 1;
					break;
				}
			}
			startSearch(districtIndex, 0);
			break;
		// Same lookup as the first slot, applied to the second hot district.
		case R.id.tvHotDistrict2:
			districtInfo = mHotDistrictList.get(1);
			districtIds = districtInfo.getDistrictId();
			districtIndex = 0;
			for (int i = 0; i < mDistrictList.size(); i++) {
				DistrictInfo d = mDistrictList.get(i);
				if (districtIds.equals(d.getDistrictId())) {
					districtIndex = i + 1;
					break;
				}
			}
			startSearch(districtIndex, 0);
			break;
		// Same lookup again, applied to the third hot district.
		case R.id.tvHotDistrict3:
			districtInfo = mHotDistrictList.get(2);
			districtIds = districtInfo.getDistrictId();
			districtIndex = 0;
			for (int i = 0; i < mDistrictList.size(); i++) {
				DistrictInfo d = mDistrictList.get(i);
				if (districtIds.equals(d.getDistrictId())) {
					districtIndex = i + 1;
					break;
				}
			}
			startSearch(districtIndex, 0);
			break;
		// Unlike the layoutDistrict dialog, picking a row starts a search at once with the raw row
		// position and leaves mCurrentDistrictIndex unchanged.
		case R.id.tvHotDistrictMore:
			if (mDistrictArray != null && mDistrictArray.length != 0
					&& mShowDialog) {
				new AlertDialog.Builder(this)
						.setTitle("选择区域")
						.setItems(mDistrictArray,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										startSearch(whichButton, 0);
										dialog.dismiss();
									}
								}).show();
			}
			break;
		// Same id lookup as for hot districts, matched on the first-level cuisine id; the result
		// is sent as the cuisine index, with district 0.
		case R.id.tvHotCuisine1:
			CuisineInfo cuisineInfo = mHotCuisineList.get(0);
			cuisineIds = cuisineInfo.getCuisineFirstId();
			int cuisineIndex = 0;
			for (int i = 0; i < mCuisineList.size(); i++) {
				CuisineInfo c = mCuisineList.get(i);
				if (cuisineIds.equals(c.getCuisineFirstId())) {
					cuisineIndex = i + 1;
					break;
				}
			}
			startSearch(0, cuisineIndex);
			break;
		case R.id.tvHotCuisine2:
			cuisineInfo = mHotCuisineList.get(1);
			cuisineIds = cuisineInfo.getCuisineFirstId();
			cuisineIndex = 0;
			for (int i = 0; i < mCuisineList.size(); i++) {
				CuisineInfo c = mCuisineList.get(i);
				if (cuisineIds.equals(c.getCuisineFirstId())) {
					cuisineIndex = i + 1;
					break;
				}
			}
			startSearch(0, cuisineIndex);
			break;
		case R.id.tvHotCuisine3:
			cuisineInfo = mHotCuisineList.get(2);
			cuisineIds = cuisineInfo.getCuisineFirstId();
			cuisineIndex = 0;
			for (int i = 0; i < mCuisineList.size(); i++) {
				CuisineInfo c = mCuisineList.get(i);
				if (cuisineIds.equals(c.getCuisineFirstId())) {
					cuisineIndex = i + 1;
					break;
				}
			}
			startSearch(0, cuisineIndex);
			break;
		// Searches directly on the picked row position, as the district "more" dialog does.
		case R.id.tvHotCuisineMore:
			if (mCuisineArray != null && mCuisineArray.length != 0
					&& mShowDialog) {
				new AlertDialog.Builder(this)
						.setTitle("选择菜系")
						.setItems(mCuisineArray,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										startSearch(0, whichButton);
										dialog.dismiss();
									}
								}).show();
			}
			break;
		}
	}

	/**
	 * Keeps the three radio buttons mutually exclusive by hand: checking one unchecks the other
	 * two.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the others calls back here with isChecked false, which this test ignores, so
		// the handler does not recurse.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rdoNone:
				mRdoYes.setChecked(false);
				mRdoNo.setChecked(false);
				break;
			case R.id.rdoYes:
				mRdoNone.setChecked(false);
				mRdoNo.setChecked(false);
				break;
			case R.id.rdoNo:
				mRdoNone.setChecked(false);
				mRdoYes.setChecked(false);
				break;
			}

		}
	}

}
