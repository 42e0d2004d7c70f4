/*
 * Shows restaurant search results as numbered markers on a map, one page at a time, with a filter
 * panel for nearby cuisine, keyword and business-area searches. onCreate reads the filter state
 * and page from the Intent, starts GetFilterDataTask to fill the filter grids, prepares the
 * locator and calls startSearch. startSearch picks the map centre and either asks the locator for
 * a position (nearby search with none known) or runs GetDataTask, which queries the server and
 * plots the page. Pager arrows, grid taps, keyword search and picker results all clear or set the
 * shared filter fields and call startSearch again; onRightClick hands the same state to a list
 * screen.
 */
package com.welnelio.restaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.restaurant.adapter.BusinessAreaHotAdapter;
import com.welnelio.restaurant.adapter.CuisineHotAdapter;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.OnLocateResultListener;
import com.welnelio.restaurant.comm.StartLocate;
import com.welnelio.restaurant.entity.BusinessAreaInfo;
import com.welnelio.restaurant.entity.CityInfo;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.entity.RestaurantPoiItem;
import com.welnelio.restaurant.overlay.CompanyPoiOverlay;
import com.welnelio.restaurant.overlay.LocationPoiOverlay;
import com.welnelio.restaurant.overlay.RestaurantPoiOverlay;
import com.welnelio.restaurant.parser.RestaurantParser;
import com.welnelio.restaurant.usercontrol.SearchControl;
import com.welnelio.restaurant.usercontrol.TitleControl;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;
import com.mapabc.mapapi.core.GeoPoint;
import com.mapabc.mapapi.core.PoiItem;
import com.mapabc.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 餐厅列表 ： 地图显示界面
 * 
 */
public class RestaurantMapActivity extends BaseMapActivity implements
		View.OnClickListener, TitleControl.OnRightClickListener,
		SearchControl.OnSearchClickListener, AdapterView.OnItemClickListener {

	private TitleControl mTc;
	private SearchControl mSc;
	private Button mBtnNearby; // 附近
	private Button mBtnKeyword; // 关键字搜索
	private Button mBtnBusinessArea; // 商圈
	private GridView mGvCuisine; // 菜系
	private GridView mGvBusinessArea; // 商圈
	private ImageView mImgMapArrow; // 收起过滤条件按钮

	private MapView mMapView = null;
	private LocationInfo mCenterPOI;

	/* 分页控件 */
	private ImageView mImgPagerLeft; // 向左翻页
	private ImageView mImgPagerRight; // 向右翻页
	private TextView mTvPager; // 当前页码提示
	private View mViewPager; // 分页控件容器

	/**
	 * Upper bound on rows the pager may reach: reset to MAX_ROW_INDEX on a fresh page-1 search,
	 * then lowered to the server's row count in GetDataTask.onPostExecute, never raised above it.
	 */
	private int mMaxRowIndex; // 本次搜索的总记录数
	private int mCurrentPageIndex; // 当前页签
	/**
	 * Lets startSearch tell a step back from page 2 to page 1 apart from a brand-new search, so
	 * the pager stays visible and mMaxRowIndex is kept; it is cleared after one use.
	 */
	private boolean mIsBackToPage1 = false; // 当前页签从非1页签变为1页签时为true，其余为false

	/* 过滤条件 */
	private String mCurrentKeyword; // 当前关键词
	private String mCurrentCuisineId; // 当前菜系id
	private String mCurrentBusinessAreaId; // 当前商圈id
	private String mCurrentDistrictId; // 当前区域id
	private HashMap<String, String> mSortParams; // 当前排序条件参数
	private String mCurrentDistanceValue; // 当前距离条件值

	/**
	 * Decides which list activity onRightClick opens and, for CONTENT_TYPE_NEARBY, that a radius
	 * is sent and that a missing position triggers a locate instead of a search.
	 */
	private int mContentType; // 内容类型：附近、关键字搜索、商圈
	public static final int CONTENT_TYPE_NEARBY = 0; // 附近
	public static final int CONTENT_TYPE_SEARCH = 1; // 关键字搜索
	public static final int CONTENT_TYPE_BUSINESS_AREA = 2; // 商圈

	private RestaurantPoiOverlay mPoiOverlay;

	private StartLocate mStartLocate;

	/* 菜系及商圈列表 */
	private List<CuisineInfo> mCuisineList;
	private List<BusinessAreaInfo> mBusinessAreaList;
	private CuisineHotAdapter mCuisineHotAdapter;
	private BusinessAreaHotAdapter mBusinessAreaHotAdapter;

	private GetDataTask mGetDataTask;
	private GetFilterDataTask mGetFilterDataTask;

	private View mViewFilter; // 过滤条件布局

	/**
	 * Request codes for the "more" pickers, matched again in onActivityResult.
	 */
	private final int CUISINE_MORE_ID = 1;
	private final int BUSINESS_AREA_MORE_ID = 2;
	/**
	 * Default radius sent for nearby searches when no distance value is set.
	 */
	private final int NEARBY_MAX_DISTANCE = 2000;
	/**
	 * Caps paging: with a page size of 10, 200 rows gives at most 20 pages.
	 */
	private final int MAX_ROW_INDEX = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_map);

		Intent it = getIntent();
		// Without extras the screen opens as a nearby search on page 1.
		mContentType = it.getIntExtra("content_type", CONTENT_TYPE_NEARBY);
		mCurrentPageIndex = it.getIntExtra("page_index", 1);

		/* 取得相关参数 */
		mCurrentKeyword = it.getStringExtra("search_keyword");
		mCurrentCuisineId = it.getStringExtra("cuisine_id");
		mCurrentBusinessAreaId = it.getStringExtra("business_area_id");
		mCurrentDistrictId = it.getStringExtra("district_id");
		mCurrentDistanceValue = it.getStringExtra("distance_value");
		// Null when the caller passed no sort map; every later use checks for null first.
		mSortParams = (HashMap<String, String>) it
				.getSerializableExtra("sort_params");

		mTc = (TitleControl) findViewById(R.id.tc);
		mBtnNearby = (Button) findViewById(R.id.btnNearby);
		mBtnKeyword = (Button) findViewById(R.id.btnKeyword);
		mBtnBusinessArea = (Button) findViewById(R.id.btnBusinessArea);
		mGvCuisine = (GridView) findViewById(R.id.gvnsCuisine);
		mGvBusinessArea = (GridView) findViewById(R.id.gvnsBusinessArea);
		mImgMapArrow = (ImageView) findViewById(R.id.imgMapArrow);
		mViewFilter = findViewById(R.id.layoutFilter);
		mSc = (SearchControl) findViewById(R.id.sc);
		mMapView = (MapView) findViewById(R.id.restaurant_map);
		mImgPagerLeft = (ImageView) findViewById(R.id.imgPageLeft);
		mImgPagerRight = (ImageView) findViewById(R.id.imgPageRight);
		mTvPager = (TextView) findViewById(R.id.tvPage);
		mViewPager = findViewById(R.id.layoutPage);

		mTc.setOnRightClickListener(this);

		mBtnNearby.setOnClickListener(this);
		mBtnKeyword.setOnClickListener(this);
		mBtnBusinessArea.setOnClickListener(this);
		mImgMapArrow.setOnClickListener(this);

		mSc.setOnSearchClickListener(this);

		mMapView.setBuiltInZoomControls(true);

		/* 分页控件事件 */
		mImgPagerLeft.setOnClickListener(this);
		mImgPagerRight.setOnClickListener(this);

		/* 过滤条件事件 */
		mGvCuisine.setOnItemClickListener(this);
		mGvBusinessArea.setOnItemClickListener(this);

		mGvCuisine.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGvBusinessArea.setSelector(new ColorDrawable(Color.TRANSPARENT));

		if (mGetFilterDataTask != null
				&& mGetFilterDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetFilterDataTask.cancel(true);
		}
		mGetFilterDataTask = new GetFilterDataTask();
		mGetFilterDataTask.execute();

		mMapView.getController().setZoom(15);
		// The before-locate callback only shows a toast when mShowDialog is set; a successful
		// result stores the position and restarts the search at page 1.
		mStartLocate = new StartLocate(mContext, new StartLocate.OnBeforeLocateListener() {
			
			@Override
			public void onBeforeLocate() {
				if(mShowDialog)				
				Toast.makeText(mContext, "定位中...",
						Toast.LENGTH_SHORT).show();
			}
		}, new OnLocateResultListener() {
			
			@Override
			public void onLocateResult(boolean success, LocationInfo locationInfo,
					int locateType) {
				if (success && locationInfo != null) {
					mCenterPOI = locationInfo;
					startSearch(1);
				}
			}
		});

		// The first search uses the page handed in by the caller, so returning from a list screen
		// keeps its page; startSearch then treats it as a page change and assumes 200 rows until
		// the server answers.
		startSearch(mCurrentPageIndex);
	}

	/**
	 * Centres the map on mCenterPOI at zoom 15 and adds a single "我的位置" marker through a
	 * LocationPoiOverlay; does nothing when no centre is known.
	 */
	private void setMapLocation() {
		if (mCenterPOI != null) {
			mMapView.getController().setCenter(
					getPoint(mCenterPOI.getLatitude(), mCenterPOI.getLongitude()));
			mMapView.getController().setZoom(15);
			ArrayList<PoiItem> list = new ArrayList<PoiItem>();
			GeoPoint point = getPoint(mCenterPOI.getLatitude(), mCenterPOI.getLongitude());
			PoiItem item = new PoiItem("-1", point, "我的位置",
					mCenterPOI.getAddress());
			list.add(item);

			LocationPoiOverlay overlay = new LocationPoiOverlay(mContext,
					getResources().getDrawable(R.drawable.paopao2), list);
			overlay.addToMap(mMapView);
			mMapView.invalidate();

		}
	}

	/**
	 * 开始搜索 ， 每次新搜索时传入页面索引为1
	 * 
	 * @param pageIndex
	 */
	private void startSearch(int pageIndex) {
		// Zero or negative pages are stored as page 1.
		mCurrentPageIndex = pageIndex <= 0 ? 1 : pageIndex;

		// A fresh page-1 search resets the row bound and hides the pager until results arrive; any
		// other page, or a return to page 1 via the left arrow, draws the pager at once. Example:
		// on page 2 the left arrow sets mIsBackToPage1, so startSearch(1) takes the else branch
		// and shows "第1-10条".
		if (pageIndex <= 1 && !mIsBackToPage1) {
			mMaxRowIndex = MAX_ROW_INDEX;
			mViewPager.setVisibility(View.GONE);
		} else {
			if (mMaxRowIndex == 0) {
				mMaxRowIndex = MAX_ROW_INDEX;
			}
			setPagerUI();
			mViewPager.setVisibility(View.VISIBLE);
		}

		if (mIsBackToPage1) {
			mIsBackToPage1 = false;
		}

		/* 当mStartLocate方法还没有执行的话，mCenterPOI为空，故在此设置一个初始化中心点 */
		mCenterPOI = ((CTApplication) getApplication()).getPosition();
		// A null position or one with a zero coordinate counts as unknown; the map is then centred
		// on the current city's coordinates, GpsY as latitude and GpsX as longitude, at zoom 13,
		// and unparsable values leave the map where it is.
		if (mCenterPOI == null
				|| mCenterPOI.getLatitude() == 0
				|| mCenterPOI.getLongitude() == 0) {
			CityInfo cInfo = CommTools.getCityInfo(mContext,
					((CTApplication) getApplication()).getCurrentCityCode());
			if (cInfo != null && !StringUtil.isEmpty(cInfo.getGpsX())
					&& !StringUtil.isEmpty(cInfo.getGpsY())) {
				try {
					double lat = Double.parseDouble(cInfo.getGpsY());
					double log = Double.parseDouble(cInfo.getGpsX());
					mMapView.getController().setCenter(getPoint(lat, log));
					mMapView.getController().setZoom(13);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
			// A nearby search needs a position, so it asks the locator and stops here; the search
			// is resumed by the locate callback with page 1.
			if (mContentType == CONTENT_TYPE_NEARBY) {
				mStartLocate.setLoacation(false);
				return;
			}

		} else {
			setMapLocation();
		}

		// Collapses the filter panel so the results are visible.
		mViewFilter.setVisibility(View.GONE);

		// A still-running older query is cancelled so its page cannot overwrite the new one;
		// AsyncTask does not call onPostExecute for a cancelled task.
		if (mGetDataTask != null
				&& mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetDataTask.cancel(true);
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();

	}

	/**
	 * 设置过滤参数为失效
	 */
	private void setFilterInvalid() {
		mCurrentKeyword = null;
		mCurrentCuisineId = null;
		mCurrentBusinessAreaId = null;
		mCurrentDistrictId = null;
		mCurrentDistanceValue = null;
		mSortParams = null;
	}

	/**
	 * Ceiling division of rows by page size: with PAGE_SIZE 10, 200 rows gives 199/10+1 = 20
	 * pages, 35 rows gives 4, and 0 rows gives 1 because -1/10 truncates to 0.
	 */
	private int getMaxPageIndex() {
		// 每页10条
		return (mMaxRowIndex - 1) / Constant.PAGE_SIZE + 1;
	}

	/**
	 * 设置翻页控件UI
	 */
	private void setPagerUI() {
		// Clamps the page into 1..getMaxPageIndex() before drawing, since mMaxRowIndex may have
		// just shrunk.
		if (mCurrentPageIndex > getMaxPageIndex()) {
			mCurrentPageIndex = getMaxPageIndex();
		}
		if (mCurrentPageIndex < 1) {
			mCurrentPageIndex = 1;
		}

		// INVISIBLE rather than GONE keeps the arrows' space, so the page text does not shift at
		// either end.
		if (mCurrentPageIndex <= 1) {
			mImgPagerLeft.setVisibility(View.INVISIBLE);
		} else {
			mImgPagerLeft.setVisibility(View.VISIBLE);
		}

		if (mCurrentPageIndex >= getMaxPageIndex()) {
			mImgPagerRight.setVisibility(View.INVISIBLE);
		} else {
			mImgPagerRight.setVisibility(View.VISIBLE);
		}

		// Row range of the page, cut off at the last row: page 4 with 35 rows gives 31 to 40,
		// capped to 35, shown as "第31-35条"; with 31 rows only "第31条" is shown.
		int ib = (mCurrentPageIndex - 1) * Constant.PAGE_SIZE + 1;
		int ie = mCurrentPageIndex * Constant.PAGE_SIZE;

		ie = ie > mMaxRowIndex ? mMaxRowIndex : ie;
		mTvPager.setText("第" + ib + (ie > ib ? "-" + ie : "") + "条");
	}

	/**
	 * Runs one search request off the UI thread, reading the filter fields at that moment, and
	 * plots the returned page on the UI thread.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, DataSet<RestaurantInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(mContext, "加载中...", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected DataSet<RestaurantInfo> doInBackground(Void... params) {
			DataSet<RestaurantInfo> mRestaurantList = null;

			Message msg = new Message();
			// Without a network the handler is told and null is returned, which onPostExecute
			// reports with the network-error toast.
			if (!CommTools.isNetworkAvailable(mContext)) {
				msg.what = Constant.NETWORKUNAVAILABLE;
				mHandler.sendMessage(msg);
				return mRestaurantList;
			}

			String url = getString(R.string.restaurant_url);
			HashMap<String, String> hashParams = new HashMap<String, String>();
			hashParams.put("version", "1.1");
			hashParams.put("method", "searchRestaurants");

			hashParams.put("cityCode",
					((CTApplication) getApplication()).getCurrentCityCode());

			// Each optional filter is sent only when it holds text, so cleared filters are simply
			// absent from the request.
			if (!StringUtil.isEmpty(mCurrentDistrictId)) {
				hashParams.put("districtId", mCurrentDistrictId);
			}

			if (!StringUtil.isEmpty(mCurrentKeyword)) {
				hashParams.put("keyWord", mCurrentKeyword);
			}

			if (!StringUtil.isEmpty(mCurrentCuisineId)) {
				hashParams.put("cuisineFirstId", mCurrentCuisineId);
			}

			if (!StringUtil.isEmpty(mCurrentBusinessAreaId)) {
				hashParams.put("prodBusinessAreaId", mCurrentBusinessAreaId);
			}

			if (mSortParams != null && mSortParams.size() > 0) {
				// Sort parameters are merged last, so a sort key with the same name replaces a
				// value set above.
				hashParams.putAll(mSortParams);
			}

			// Coordinates are sent only when both are non-zero; for nearby searches the default
			// radius is also written back to mCurrentDistanceValue, so later pages and the list
			// screen use the same radius.
			if (mCenterPOI != null && mCenterPOI.getLongitude() != 0
					&& mCenterPOI.getLatitude() != 0) {
				hashParams.put("longitude", mCenterPOI.getLongitude() + "");
				hashParams.put("latitude", mCenterPOI.getLatitude() + "");

				if (mContentType == CONTENT_TYPE_NEARBY) {
					if (StringUtil.isEmpty(mCurrentDistanceValue)) {
						mCurrentDistanceValue = NEARBY_MAX_DISTANCE
								+ "";
					}
					hashParams.put("radius", mCurrentDistanceValue);
				}
			}

			hashParams.put("pageSize", "10");
			hashParams.put("pageIndex", mCurrentPageIndex + "");
			hashParams.put("resultFieldes",
					getString(R.string.restaurant_list_map_item_fields));

			// Any failure in the request or the parsing sends UNKNOWERROR to the handler and
			// returns null.
			try {
				String result = mSendRequestJson.executeForString(url,
						hashParams);

				mRestaurantList = RestaurantParser.parseRestaurantList(result);

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = Constant.UNKNOWERROR;
				mHandler.sendMessage(msg);
			}

			return mRestaurantList;
		}

		@Override
		protected void onPostExecute(DataSet<RestaurantInfo> result) {
			super.onPostExecute(result);

			// Three outcomes: rows to plot; result code "02", meaning no matching data, which
			// clears old markers; anything else, including null, shows the network-error toast.
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				int totalRows = result.getRowCount();
				// Lowers the row bound to the server total, still capped at 200: a total of 35
				// leaves 35 rows and 4 pages.
				mMaxRowIndex = (mMaxRowIndex <= totalRows) ? mMaxRowIndex : totalRows;
				setPagerUI();
				mViewPager.setVisibility(View.VISIBLE);

				ArrayList<PoiItem> list = new ArrayList<PoiItem>();
				// Marker numbers count only restaurants that have coordinates, so they run 1, 2, 3
				// without gaps even when some entries are skipped.
				int index = 0;
				double latitudeMax = Double.MIN_VALUE;
				double latitudeMin = Double.MAX_VALUE;
				double longitudeMax = Double.MIN_VALUE;
				double longitudeMin = Double.MAX_VALUE;
				for (RestaurantInfo rInfo : result.getList()) {
					double latitude = 0;
					double longitude = 0;
					GeoPoint point = null;

					if (rInfo.getGpsY() != null && !rInfo.getGpsY().equals("")) {
						latitude = Double.parseDouble(rInfo.getGpsY());
					}
					if (rInfo.getGpsX() != null && !rInfo.getGpsX().equals("")) {
						longitude = Double.parseDouble(rInfo.getGpsX());
					}
					// A zero latitude or longitude is treated as missing and the restaurant gets
					// no marker.
					if (latitude != 0 && longitude != 0) {
						point = getPoint(latitude, longitude);
					}

					if (point != null) {
						index++;
						if (latitude > latitudeMax) {
							latitudeMax = latitude;
						}
						if (latitude < latitudeMin) {
							latitudeMin = latitude;
						}
						if (longitude > longitudeMax) {
							longitudeMax = longitude;
						}
						if (longitude < longitudeMin) {
							longitudeMin = longitude;
						}

						Drawable marker = addText2Marker(R.drawable.paopao1,
								index + "");
						RestaurantPoiItem item = new RestaurantPoiItem(rInfo.getRestaurantId(),
								point, rInfo.getName(), marker, rInfo.getAverageCost(),
								rInfo.getStar(), rInfo.getOpFlag(), rInfo.getBookPhoneNumber());
						list.add(item);
					}

				}

				if (list.size() > 0) {
					// Removing the previous overlay first keeps the markers of earlier pages or
					// searches off the map.
					if (mPoiOverlay != null) {
						mPoiOverlay.removeFromMap();
					}

					mPoiOverlay = new CompanyPoiOverlay(mContext, getResources()
							.getDrawable(R.drawable.paopao1), list);
					mPoiOverlay.addToMap(mMapView);
					// Opens the popup of the first plotted restaurant.
					mPoiOverlay.showPopupWindow(0);
					mMapView.invalidate();

					if (latitudeMax != Double.MIN_VALUE
							&& latitudeMin != Double.MAX_VALUE
							&& longitudeMax != Double.MIN_VALUE
							&& longitudeMin != Double.MAX_VALUE) {
						// Centres on the middle of the markers' bounding box and zooms to its size
						// in microdegrees: latitudes from 39.90 to 39.94 give a span of 40000.
						double latitudeCenter = (latitudeMin + latitudeMax) / 2;
						double longitudeCenter = (longitudeMin + longitudeMax) / 2;
						mMapView.getController().setCenter(
								getPoint(latitudeCenter, longitudeCenter));
						int latitudeSpan = (int) ((latitudeMax - latitudeMin) * 1E6);
						int longitudeSpan = (int) ((longitudeMax - longitudeMin) * 1E6);
						mMapView.getController().zoomToSpan(latitudeSpan,
								longitudeSpan);
					}
				}

			} else if (result != null && result.getResultCode() != null
					&& result.getResultCode().equals("02")) {
				if (mPoiOverlay != null) {
					mPoiOverlay.removeFromMap();
					mMapView.invalidate();
				}
				Toast.makeText(mContext, "亲，很遗憾，暂时没有找到相关数据！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, getString(R.string.networkerror),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 给marker添加文本
	 * 
	 * @param drawableId
	 *            要添加文本的drawable图片id
	 * @param text
	 *            要添加的字符串
	 */
	private Drawable addText2Marker(int drawableId, String text) {
		// Decoding and copying to a mutable ARGB_8888 bitmap lets the Canvas draw on it, because
		// bitmaps decoded from resources may be immutable.
		Bitmap bmpFlag = BitmapFactory.decodeResource(getResources(),
				drawableId).copy(Bitmap.Config.ARGB_8888, true);
		// Marking the bitmap as high density makes BitmapDrawable scale it as a high-density
		// image.
		bmpFlag.setDensity(DisplayMetrics.DENSITY_HIGH);

		Canvas c = new Canvas(bmpFlag);
		Paint mPaint = new Paint();
		int textSize = getResources().getDimensionPixelSize(com.welnelio.shareModule.R.dimen.small_text_size);
		mPaint.setTextSize(textSize);
		mPaint.setColor(getResources().getColor(com.welnelio.shareModule.R.color.text_white));
		float textWidth = mPaint.measureText(text);

		// The number is centred horizontally, with its baseline 18dp below the marker's top.
		c.drawText(text, (bmpFlag.getWidth() - textWidth) / 2,
				CommTools.dip2px(this, 18), mPaint);

		c.save();

		Drawable marker = new BitmapDrawable(getResources(), bmpFlag);
		// Explicit bounds at intrinsic size give the overlay a drawable it can position.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		return marker;
	}

	@Override
	public void onClick(View view) {
		// The three filter buttons each show one panel (cuisine grid, search box or business-area
		// grid) inside the filter layout; the arrow collapses it.
		switch (view.getId()) {
		case R.id.btnNearby:
			mGvCuisine.setVisibility(View.VISIBLE);
			mGvBusinessArea.setVisibility(View.GONE);
			mSc.setVisibility(View.GONE);
			mViewFilter.setVisibility(View.VISIBLE);
			break;
		case R.id.btnKeyword:
			mGvCuisine.setVisibility(View.GONE);
			mSc.setVisibility(View.VISIBLE);
			mGvBusinessArea.setVisibility(View.GONE);
			mViewFilter.setVisibility(View.VISIBLE);
			break;
		case R.id.btnBusinessArea:
			mGvCuisine.setVisibility(View.GONE);
			mSc.setVisibility(View.GONE);
			mGvBusinessArea.setVisibility(View.VISIBLE);
			mViewFilter.setVisibility(View.VISIBLE);
			break;
		case R.id.imgMapArrow:
			mViewFilter.setVisibility(View.GONE);
			break;
		case R.id.imgPageLeft:
			if (mCurrentPageIndex > 1) {
				// Going from page 2 to page 1 must keep the pager and row bound, which
				// mIsBackToPage1 tells startSearch.
				if (mCurrentPageIndex == 2) {
					mIsBackToPage1 = true;
				}
				startSearch(mCurrentPageIndex - 1);
			}
			break;
		case R.id.imgPageRight: // pager right
			// Moves forward only while a later page exists within mMaxRowIndex.
			if (mCurrentPageIndex < getMaxPageIndex()) {
				startSearch(mCurrentPageIndex + 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRightClick(View view) {
		// 列表按钮
		Intent it = null;
		// Picks the list screen matching the current content type; the distance is only passed on
		// for nearby searches.
		switch (mContentType) {
		case CONTENT_TYPE_BUSINESS_AREA:
			it = new Intent(mContext, BusinessAreaActivity.class);
			break;
		case CONTENT_TYPE_SEARCH:
			it = new Intent(mContext, SearchResultActivity.class);
			break;
		case CONTENT_TYPE_NEARBY:
			it = new Intent(mContext, NearbyActivity.class);
			if (!StringUtil.isEmpty(mCurrentDistanceValue)) {
				it.putExtra("distance_value", mCurrentDistanceValue);
			}
			break;
		}

		// Forwards the page and every non-empty filter so the list screen shows the same results,
		// and CLEAR_TOP reuses an existing instance of that screen in the back stack.
		if (it != null) {
			it.putExtra("Source", "RestaurantListMapActivity");
			it.putExtra("page_index", mCurrentPageIndex);

			if (!StringUtil.isEmpty(mCurrentCuisineId)) {
				it.putExtra("cuisine_id", mCurrentCuisineId);
			}
			if (!StringUtil.isEmpty(mCurrentKeyword)) {
				it.putExtra("search_keyword", mCurrentKeyword);
			}
			if (!StringUtil.isEmpty(mCurrentDistrictId)) {
				it.putExtra("district_id", mCurrentDistrictId);
			}
			if (!StringUtil.isEmpty(mCurrentBusinessAreaId)) {
				it.putExtra("business_area_id", mCurrentBusinessAreaId);
			}
			if (mSortParams != null && mSortParams.size() > 0) {
				it.putExtra("sort_params", mSortParams);
			}
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		}

	}

	@Override
	public void onSearchClick(View view, String keyword) {
		// 关键字搜索
		setFilterInvalid();
		mContentType = CONTENT_TYPE_SEARCH;
		mCurrentKeyword = keyword;
		startSearch(1);

		/* 点击搜索按钮后隐藏键盘 */
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSc.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open filter panel and only leaves the screen when it is already
		// hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mViewFilter.getVisibility() == View.VISIBLE) {
			mViewFilter.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 获取热门菜系数据的异步线程
	 * 
	 */
	private class GetFilterDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Reads the hot cuisine and business-area lists from the application off the UI
			// thread; the grids are filled in onPostExecute.
			mCuisineList = ((CTApplication) getApplication()).getHotCuisineList();
			mBusinessAreaList = ((CTApplication) getApplication()).getHotBusinessAreaList();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (mCuisineList != null && mCuisineList.size() > 0) {
				// The cuisine adapter is created once and only refreshed afterwards, while the
				// business-area adapter is rebuilt on every run.
				if (mCuisineHotAdapter == null) {
					mCuisineHotAdapter = new CuisineHotAdapter(mContext,
							mCuisineList);
					mGvCuisine.setAdapter(mCuisineHotAdapter);
				} else {
					mCuisineHotAdapter.notifyDataSetChanged();
				}
			}
			if (mBusinessAreaList != null && mBusinessAreaList.size() > 0) {

				mBusinessAreaHotAdapter = new BusinessAreaHotAdapter(mContext,
						mBusinessAreaList);
				mGvBusinessArea.setAdapter(mBusinessAreaHotAdapter);

			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = null;
		switch (parent.getId()) {
		// Id "-2" is the "more" entry and opens the full cuisine picker for a result; "-1" starts
		// a nearby search with no cuisine filter; any other id becomes the cuisine filter of a
		// nearby search.
		case R.id.gvnsCuisine:// 热门菜系点击事件处理
			CuisineInfo cInfo = mCuisineList.get(position);
			if (cInfo != null && cInfo.getCuisineFirstId() != null) {

				String cId = cInfo.getCuisineFirstId();
				if (cId.equals("-2")) {
					// 点击“更多”进入更多菜系页面
					it = new Intent(mContext, CuisineMoreActivity.class);

					startActivityForResult(it, CUISINE_MORE_ID);
				} else {
					setFilterInvalid();

					mContentType = CONTENT_TYPE_NEARBY;
					if (!cId.equals("-1")) {
						mCurrentCuisineId = cId;
					}
					startSearch(1);
				}
			}
			break;
		case R.id.gvnsBusinessArea:// 商圈按钮点击事件处理
			// Id "-2" opens the full business-area picker; any other id starts a business-area
			// search for that area.
			BusinessAreaInfo bInfo = mBusinessAreaList.get(position);
			if (bInfo != null && bInfo.getId() != null) {

				String bId = bInfo.getId();
				if (bId.equals("-2")) {
					// 点击“更多”进入更多商圈页面
					it = new Intent(mContext, BusinessAreaMoreActivity.class);

					startActivityForResult(it, BUSINESS_AREA_MORE_ID);
				} else {
					setFilterInvalid();
					mContentType = CONTENT_TYPE_BUSINESS_AREA;
					mCurrentBusinessAreaId = bId;
					startSearch(1);
				}
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A picked cuisine starts a nearby search filtered by that cuisine.
		case CUISINE_MORE_ID:
			if (resultCode == RESULT_OK && data != null) {
				setFilterInvalid();

				mContentType = CONTENT_TYPE_NEARBY;
				mCurrentCuisineId = data.getStringExtra("cuisine_id");
				startSearch(1);
			}
			break;
			
		// The picker may return a district with or without an area; with an area the screen
		// becomes a business-area search, otherwise a search type, which changes the list screen
		// opened by onRightClick.
		case BUSINESS_AREA_MORE_ID:
			if (resultCode == RESULT_OK && data != null) {
				setFilterInvalid();

				mCurrentDistrictId = data.getStringExtra("district_id");				
				mCurrentBusinessAreaId = data.getStringExtra("business_area_id");
				
				if(mCurrentBusinessAreaId != null)
					mContentType = CONTENT_TYPE_BUSINESS_AREA;
				else
					mContentType = CONTENT_TYPE_SEARCH;
				
				startSearch(1);
			}
			break;
		default:
			break;
		}
	}
}
