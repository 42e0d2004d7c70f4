/*
 * Shows a list of restaurants passed in the starting intent as numbered markers on a map, plus the
 * user's own position when it is known. onCreate builds one VenueOverlay per restaurant with
 * usable coordinates, each holding a single item whose snippet stores the restaurant's list
 * position, or -1 for the user. Tapping a restaurant marker fills one shared popup view anchored
 * at that point, and a tap on the popup then opens the detail screen. Tapping the same marker
 * again only toggles the popup. The Source extra picks the title wording, the zoom level and
 * whether the map centers on the user.
 */
package com.welnelio.restaurant.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.restaurant.RestaurantDetailActivity;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.view.comm.RestaurantInfo;
import com.welnelio.shareModule.comm.Log;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 此Activity显示搜索到的餐馆的分布视图
 * 
 * calss RestaurantListMapActivity: 地图显示搜索到的餐馆的分布视图
 * 
 */
public class RestaurantListMapActivity extends BaseMapActivity implements
		View.OnClickListener {

	private TextView mTvTitle; // 系统标题
	private View mViewOverlayItem;// 底部点击气球弹出视图位置
	private MapView mMvSearchResult = null; // 地图显示view
	private View mViewList; // 列表界面
	private List<RestaurantInfo> mRestaurantList; // 搜索到的餐馆列表
	private LocationInfo mLocationInfo; // 用户定位信息

	/**
	 * Set from the first restaurant with usable coordinates and used as the initial map center; it
	 * stays null if no restaurant qualifies.
	 */
	private GeoPoint mCenterPoint;// 重心点

	private final int SOURCE_SEARCH_RESULT = 0;// 搜索结果列表显示地图
	private final int SOURCE_NEARBY = 1;// 附近商户列表显示地图

	private int mStartFrom;// 此界面由那个模块启动的

	private final String TAG = "RestaurantListMapActivity";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setContentView(R.layout.restaurant_list_map);

		// 取出数据
		Intent intent = getIntent();
		mRestaurantList = (ArrayList<RestaurantInfo>) intent
				.getSerializableExtra("RestaurantList");
		mLocationInfo = (LocationInfo) intent
				.getSerializableExtra("LocationInfo");

		// Nearby mode is chosen only when the Source extra is exactly "NearbyActivity"; any other
		// or missing value means search-result mode.
		if (intent.getStringExtra("Source") != null
				&& intent.getStringExtra("Source").equals("NearbyActivity")) {
			mStartFrom = SOURCE_NEARBY;// 表示从附近商户列表点击地图
		} else {
			mStartFrom = SOURCE_SEARCH_RESULT;// 表示从搜索商户列表点击地图
		}

		mMvSearchResult = (MapView) findViewById(R.id.mvSearchResult);
		mViewList = findViewById(R.id.layoutList);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);

		// 循环在地图view上添加item
		if (mRestaurantList != null && mRestaurantList.size() > 0) {
			for (int i = 0; i < mRestaurantList.size(); i++) {
				RestaurantInfo res = mRestaurantList.get(i);
				// Null entries and entries lacking either coordinate get no marker, but the loop
				// index still advances, so marker numbers and stored indexes keep matching
				// positions in mRestaurantList; if the second entry is skipped, the third is still
				// labeled 3 and stores index 2.
				if (res == null || res.getGpsX() == null
						|| res.getGpsY() == null) {
					continue;
				}
				// Any exception in this block, such as a coordinate string that does not parse, is
				// caught below and skips only this restaurant.
				try {
					double gpsY = Double.valueOf(res.getGpsY());
					double gpsX = Double.valueOf(res.getGpsX());
					// gpsY is used as latitude and gpsX as longitude; zero or negative values are
					// treated as missing.
					if (gpsY > 0 && gpsX > 0) {
						Bitmap bmp = BitmapFactory
								.decodeResource(getResources(),
										R.drawable.map_model);
						// The decoded bitmap is copied as mutable so the Canvas below can draw the
						// number onto it, and each marker gets its own copy.
						bmp = bmp.copy(Bitmap.Config.ARGB_4444, true);
						bmp.setDensity(160);
						Canvas c = new Canvas(bmp);
						Paint p = new Paint();
						int bmpHeight = this.getResources()
								.getDimensionPixelSize(R.dimen.tiny_text_size);
						p.setTextSize(bmpHeight);
						String ss = i + 1 + "";
						float textSize = p.measureText(ss);
						// Centers the number horizontally: with a 40-pixel-wide bitmap and text 10
						// pixels wide, x is 15; the baseline sits 13 dp from the top.
						c.drawText(ss, (bmp.getWidth() - textSize) / 2,
								CommTools.dip2px(this, 13), p);
						c.save();
						Drawable drawable = new BitmapDrawable(bmp);
						drawable.setBounds(0, 0,
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						VenueOverlay itemizedoverlay = new VenueOverlay(
								drawable, gpsY, gpsX, i);
						mMvSearchResult.getOverlays().add(itemizedoverlay);
						if (mCenterPoint == null) {
							mCenterPoint = getPoint(gpsY, gpsX);
						}
						Log.v(TAG, "gpsY=" + gpsY + ",gpsX=" + gpsX);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}// for

			mMvSearchResult.getController().setCenter(mCenterPoint);

		}// if

		mMvSearchResult.setBuiltInZoomControls(true);

		// Counted before the user-location overlay is added, so the count in the title leaves that
		// marker out.
		int totalItems = mMvSearchResult.getOverlays().size();// 覆盖物数量

		// 设置系统标题,商户数量
		if (mStartFrom == SOURCE_NEARBY) {
			mTvTitle.setText("附近【" + totalItems + "户商家】");
			mMvSearchResult.getController().setZoom(15);
		} else if (mStartFrom == SOURCE_SEARCH_RESULT) {
			mTvTitle.setText("搜索【" + totalItems + "户商家】");
			mMvSearchResult.getController().setZoom(13);
		}

		// The user marker is added only for a positive latitude and longitude; its index -1 is
		// what onTap uses to tell it apart from restaurants.
		if (mLocationInfo != null && mLocationInfo.getLatitude() > 0
				&& mLocationInfo.getLongitude() > 0) {
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.my_location);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			VenueOverlay itemizedoverlay = new VenueOverlay(drawable,
					mLocationInfo.getLatitude(), mLocationInfo.getLongitude(),
					-1);
			mMvSearchResult.getOverlays().add(itemizedoverlay);

			// 如果从附近商户列表点击地图模式进入，要以用户坐标为中心位置
			if (mStartFrom == SOURCE_NEARBY) {
				mMvSearchResult
						.getController()
						.setCenter(
								getPoint(mLocationInfo.getLatitude(),
										mLocationInfo.getLongitude()));
			}
		}

		// 气球弹出框,设置底部居中
		mViewOverlayItem = super.getLayoutInflater().inflate(
				R.layout.map_overlay_item, null);
		// Gravity 81 is bottom plus horizontal center. The point starts null, so the first
		// restaurant tap always goes to the branch that fills the popup.
		mMvSearchResult.addView(mViewOverlayItem, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, 81));
		mViewOverlayItem.setVisibility(View.GONE);

		// 列表按钮事件
		mViewList.setOnClickListener(this);

	}// end oncreate

	/**
	 * 获取GeoPoint
	 */
	private GeoPoint getPoint(double latitude, double longitude) {
		// Converts degrees to the integer microdegrees GeoPoint takes, truncating any remaining
		// fraction: 116.5 becomes 116500000.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/**
	 * 不显示路线
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * 列表按钮点击事件，返回上一个界面
	 */
	@Override
	public void onClick(View v) {
		this.finish();// 关闭就行

	}

	/**
	 * 餐馆覆盖物实现
	 * 
	 * 
	 */
	class VenueOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Each overlay holds exactly one item, added in the constructor, so the index onTap
		 * receives is always 0.
		 */
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;

		public VenueOverlay(Drawable marker, double gpsY, double gpsX,
				int restaurantIndex) {
			super(marker);
			this.marker = marker;
			// snippet保存餐馆序号，-1表示用户当前位置
			items.add(new OverlayItem(getPoint(gpsY, gpsX), "", ""
					+ restaurantIndex));
			// populate must run after the item is added, because the base class reads items
			// through size and createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}

		/*
		 * 标记图标底部居中对齐坐标点
		 */
		@Override
		public void draw(android.graphics.Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// Re-anchors the marker so that its bottom center sits on the coordinate.
			boundCenterBottom(marker);
		}

		/**
		 * 点击事件
		 */
		@Override
		protected boolean onTap(int index) {
			OverlayItem item = items.get(index);
			// 如果为当前用户定位信息
			if (item.getSnippet().equals("-1")) {
				if (mShowDialog) {
					Toast.makeText(RestaurantListMapActivity.this, "我的当前位置",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// The popup's layout params carry the point it is anchored to, which identifies
				// the restaurant whose details it currently shows.
				MapView.LayoutParams geoLP = (MapView.LayoutParams) mViewOverlayItem
						.getLayoutParams();
				// 如果点击当前menu执行关闭
				if (geoLP.point != null && geoLP.point.equals(item.getPoint())) {
					// Tapping the marker that the popup already belongs to only toggles its
					// visibility and does not refill it.
					if (mViewOverlayItem.getVisibility() == View.VISIBLE) {
						mViewOverlayItem.setVisibility(View.GONE);
					} else {
						mViewOverlayItem.setVisibility(View.VISIBLE);
					}

				}
				// 弹出当前menu，并切换为index对应内容
				else {
					geoLP.point = item.getPoint();
					// Restores the list position that was stored as the snippet, and uses it to
					// look up the restaurant.
					final int restaurantIndex = Integer.parseInt(item
							.getSnippet());
					final RestaurantInfo res = mRestaurantList
							.get(restaurantIndex);
					Log.v("chong", "00=" + restaurantIndex);

					TextView tvName, tvCuisine, tvPrice, tvAddress;
					ImageView imgStar;
					View viewMain;
					tvName = (TextView) mViewOverlayItem
							.findViewById(R.id.tvName);
					imgStar = (ImageView) mViewOverlayItem
							.findViewById(R.id.imgStar);
					tvCuisine = (TextView) mViewOverlayItem
							.findViewById(R.id.tvCuisine);
					tvPrice = (TextView) mViewOverlayItem
							.findViewById(R.id.tvPrice);
					tvAddress = (TextView) mViewOverlayItem
							.findViewById(R.id.tvAddress);
					viewMain = mViewOverlayItem.findViewById(R.id.layoutMain);

					// 设置listitem内容
					if (res.getName() != null && !res.getName().equals("")) {
						tvName.setText(res.getName());
						tvName.setVisibility(View.VISIBLE);
					} else {
						tvName.setVisibility(View.GONE);
					}
					// 星级
					if (res.getStarLevel() != 0) {
						// With a star level of 0 the image is not set here.
						imgStar.setImageResource(CommTools.getStar(res
								.getStarLevel()));
					}
					// 菜系
					if (res.getCuisineFirstName() != null
							&& !res.getCuisineFirstName().equals("")) {
						tvCuisine.setText(res.getCuisineFirstName());
						tvCuisine.setVisibility(View.VISIBLE);
					} else {
						tvCuisine.setVisibility(View.GONE);
					}
					// 人均
					int averagePrice = CommTools.getAveragePrice(
							res.getLowAverageCost(), res.getHigtAverageCost());
					// The average comes from the low and high costs; a result of 0 blanks the
					// price text.
					tvPrice.setText(averagePrice != 0 ? "￥" + averagePrice : "");
					// 地址
					if (res.getAddress() != null && !res.getAddress().equals("")) {
						tvAddress.setText(res.getAddress());
						tvAddress.setVisibility(View.VISIBLE);
					} else {
						tvAddress.setVisibility(View.GONE);
					}
					// 弹出当前menu，并定位到当前点击气球menu
					mMvSearchResult.updateViewLayout(mViewOverlayItem, geoLP);
					mViewOverlayItem.setVisibility(View.VISIBLE);
					// 点击进入商家商户详情界面
					viewMain.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The click target is replaced each time the popup is refilled, so it
							// opens details for the restaurant last shown, by its id.
							Intent intent = new Intent(
									RestaurantListMapActivity.this,
									RestaurantDetailActivity.class);
							intent.putExtra("RestaurantId",
									res.getRestaurantId());
							startActivity(intent);

						}
					});

				}
			}

			// Returning true marks the tap as handled.
			return true;
		}

	}

}// end class RestaurantListMapActivity
