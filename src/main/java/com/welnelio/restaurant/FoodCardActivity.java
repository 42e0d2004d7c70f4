/*
 * Lists food cards near a centre point. onCreate fetches the notice banner in the background, then
 * searches either at once with the application's stored position or after a one-shot locate
 * callback sets mCenterPOI. updateSearchParams adds the city, the centre and the sort choice to
 * each request; getDataSet sends the request and parses the reply; updateData fills in each card's
 * distance in metres. Changing the sort in the dialog reruns the search with 1.
 */
package com.welnelio.restaurant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.DistanceTwoPoint;
import com.welnelio.restaurant.comm.OnLocateResultListener;
import com.welnelio.restaurant.comm.StartLocate;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.FoodCardInfo;
import com.welnelio.restaurant.entity.FoodCardNoticeInfo;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.parser.FoodCardParser;
import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;

import java.util.HashMap;

/**
 * 美食卡（导航第3项）：当前位置附近的美食卡
 */
public class FoodCardActivity extends FoodCardListActivity implements View.OnClickListener {

	private Button mBtnSort;
	private TextView mTvNotice;
	private String[] mSortArray;// 排序选项
	private int mCurrentSortIndex = 0;// 0:按距离；1:按折扣
	private LocationInfo mCenterPOI;// 中心点
	private StartLocate mStartLocate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_card);
		mTc = (TitleControl) findViewById(R.id.tc);
		mTvNotice = (TextView) findViewById(R.id.tvNotice);
		mSortArray = getResources().getStringArray(R.array.food_card_sort_items);
		mBtnSort = (Button) findViewById(R.id.btnSort);
		mBtnSort.setText(mSortArray[mCurrentSortIndex]);
		mBtnSort.setOnClickListener(this);

		new GetNoticeTask().execute();

		mCenterPOI = ((CTApplication) getApplication()).getPosition();
		if (mCenterPOI == null) {
			// 先定位；定位失败时不带位置搜索
			mStartLocate = new StartLocate(mContext, null, new OnLocateResultListener() {
				@Override
				public void onLocateResult(boolean isSuccess, LocationInfo pointInfo, int errorCode) {
					// Whatever pointInfo arrives becomes the centre, and the search starts
					// whatever the outcome.
					mCenterPOI = pointInfo;
					startSearch(1);
				}
			});
			mStartLocate.setLoacation(false);
		} else {
			startSearch(1);
		}
	}

	@Override
	protected void updateSearchParams(HashMap<String, String> hashParams) {
		hashParams.put("version", "1.0");
		hashParams.put("method", "searchFoodCards");
		hashParams.put("cityId", ((CTApplication) getApplication()).getCurrentCityId());
		hashParams.put("resultFieldes", getString(R.string.food_card_list_item_fields));
		// With no centre, the request carries no coordinates.
		if (mCenterPOI != null) {
			hashParams.put("longitude", mCenterPOI.getLongitude() + "");
			hashParams.put("latitude", mCenterPOI.getLatitude() + "");
		}
		// The sort is sent as a key name with value 0: orderByDistance for index 0,
		// orderByDiscount otherwise.
		hashParams.put(mCurrentSortIndex == 0 ? "orderByDistance" : "orderByDiscount", "0");
	}

	@Override
	protected DataSet<FoodCardInfo> getDataSet(HashMap<String, String> hashParams) throws Exception {
		String result = mSendRequestJson.executeForString(getString(R.string.food_card_url), hashParams);
		return FoodCardParser.parseFoodCardList(result);
	}

	@Override
	protected void updateData(DataSet<FoodCardInfo> dataSet) {
		// Without a centre, no distances are computed and the cards keep whatever the parser set.
		if (mCenterPOI == null) {
			return;
		}
		for (FoodCardInfo card : dataSet.getList()) {
			// Cards missing either coordinate are skipped; GpsY goes in the latitude slot and GpsX
			// in the longitude slot, matching the centre's order.
			if (!StringUtil.isEmpty(card.getGpsX()) && !StringUtil.isEmpty(card.getGpsY())) {
				double distanceKm = DistanceTwoPoint.calc(mCenterPOI.getLatitude(), mCenterPOI.getLongitude(),
						Double.parseDouble(card.getGpsY()), Double.parseDouble(card.getGpsX()));
				// Kilometres are rounded up to whole metres, so 1.2341 km gives 1235.
				card.setDistance((int) Math.ceil(distanceKm * 1000));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSort:
			// The sort dialog opens only when mShowDialog is true.
			if (mShowDialog) {
				new AlertDialog.Builder(mContext).setTitle("选择排序")
						.setSingleChoiceItems(mSortArray, mCurrentSortIndex, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Choosing the current option only closes the dialog; a new option
								// updates the button text and restarts the search.
								if (whichButton != mCurrentSortIndex) {
									mCurrentSortIndex = whichButton;
									mBtnSort.setText(mSortArray[whichButton]);
									startSearch(1);
								}
								dialog.dismiss();
							}
						}).show();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// mStartLocate exists only when onCreate had to locate, hence the null check.
		if (mStartLocate != null) {
			mStartLocate.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 美食卡公告
	 */
	private class GetNoticeTask extends AsyncTask<Void, Void, DataSet<FoodCardNoticeInfo>> {

		@Override
		protected DataSet<FoodCardNoticeInfo> doInBackground(Void... params) {
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("version", "1.0");
			hashParams.put("method", "getFoodCardNotice");
			hashParams.put("cityId", ((CTApplication) getApplication()).getCurrentCityId());
			try {
				String result = mSendRequestJson.executeForString(getString(R.string.card_notice_url), hashParams);
				return FoodCardParser.parseFoodCardNotice(result);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(DataSet<FoodCardNoticeInfo> result) {
			super.onPostExecute(result);
			// Only the first notice is shown, and only when its message is non-empty; otherwise
			// the view keeps its layout visibility.
			if (result != null && result.getList() != null && result.getList().size() > 0
					&& !StringUtil.isEmpty(result.getList().get(0).getMessage())) {
				mTvNotice.setText(result.getList().get(0).getMessage());
				mTvNotice.setVisibility(View.VISIBLE);
			}
		}
	}
}
