/*
 * Shows a single restaurant, passed in the intent as RestaurantInfo, on a map with a marker
 * labeled 1. onCreate sets the title from the restaurant's name and parses its coordinate strings
 * into mLatitude and mLongitude. It then centers and zooms the map and adds a VenueOverlay, whose
 * constructor reads those fields and the name, so it must be built after they are set. When either
 * coordinate is missing, the map gets no marker, and a dialog from onCreateDialog offers to close
 * the screen.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.RestaurantInfo;
import com.welnelio.shareModule.comm.Log;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示餐馆地图界面
 * 
 * calss RestaurantMapActivity: 显示餐馆地图界面
 * 
 */
public class RestaurantMapActivity extends BaseMapActivity {

	private RestaurantInfo mRestaurant = null; // 餐馆信息
	private MapView mMapView = null; // 地图view
	private double mLatitude, mLongitude; // 餐馆的坐标

	private final String TAG = "RestaurantMapActivity";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.setContentView(R.layout.restaurant_map);
		// 取出餐馆数据
		Intent intent = getIntent();
		mRestaurant = (RestaurantInfo) intent
				.getSerializableExtra("RestaurantInfo");

		mMapView = (MapView) findViewById(R.id.restaurant_map);
		// 更换标题
		updateTitle();

		// With no RestaurantInfo extra, the map keeps the default title and gets no center, zoom
		// or marker.
		if (mRestaurant != null) {
			try {
				String gpsY, gpsX;
				
				gpsY = mRestaurant.getGpsY();// 纬度
				gpsX = mRestaurant.getGpsX();// 经度
				Log.v(TAG, "latitude=" + gpsY + ",longitude" + gpsX);
				if (gpsX != null && gpsY != null) {
					mLatitude = Double.valueOf(gpsY);
					mLongitude = Double.valueOf(gpsX);
				} else {
					// 没有经纬度时提示
					if(mShowDialog){
						// showDialog leads to onCreateDialog below. The early return leaves the
						// map without zoom, center or marker, whether or not the dialog is shown.
						showDialog(Constant.NODATA);	
					}
					return;
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();

				// A coordinate that fails to parse does not stop the screen; the marker is placed
				// at 0,0 instead.
				mLatitude = 0;
				mLongitude = 0;
			}
			Log.v(TAG, "latitude=" + mLatitude + ",longitude" + mLongitude);

			mMapView.getController().setZoom(17);
			mMapView.setBuiltInZoomControls(true);
			// 默认中心点仍然是餐馆的位置
			mMapView.getController().setCenter(getPoint(mLatitude, mLongitude));

			// 在标记图片上绘制序号
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.map_model);
			// A mutable copy is needed to draw the label on it; the label is centered at x =
			// (bitmap width - text width) / 2.
			bmp = bmp.copy(Bitmap.Config.ARGB_4444, true);
			bmp.setDensity(160);
			Canvas c = new Canvas(bmp);
			Paint p = new Paint();
			int bmpHeight = this.getResources().getDimensionPixelSize(
					R.dimen.tiny_text_size);
			p.setTextSize(bmpHeight);
			String ss = "1";
			float textSize = p.measureText(ss);
			c.drawText(ss, (bmp.getWidth() - textSize) / 2,
					CommTools.dip2px(this, 13), p);

			c.save();

			Drawable drawable = new BitmapDrawable(bmp);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			VenueOverlay itemizedoverlay = new VenueOverlay(drawable);
			mMapView.getOverlays().add(itemizedoverlay);

		}// if

	}

	/**
	 * 更新系统标题餐馆名称
	 */
	private void updateTitle() {
		String strTitle = "商家地图";
		if (mRestaurant != null && mRestaurant.getName() != null
				&& !mRestaurant.getName().trim().equals("")) {
			// A name that is blank after trimming keeps the default title.
			strTitle = mRestaurant.getName().trim();
		}
		// 设置系统标题
		TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText(strTitle);
	}

	private GeoPoint getPoint(double latitude, double longitude) {
		// Truncates degrees times one million to integer microdegrees, so 31.25 becomes 31250000.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * 餐馆覆盖物实现
	 * 
	 * 
	 */
	class VenueOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;

		public VenueOverlay(Drawable marker) {
			super(marker);
			this.marker = marker;
			items.add(new OverlayItem(getPoint(mLatitude, mLongitude), "",
					mRestaurant.getName()));
			// The item's snippet is the restaurant's name, which onTap shows as a toast.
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
			boundCenterBottom(marker);
		}

		/**
		 * 点击事件
		 */
		@Override
		protected boolean onTap(int index) {

			// The toast appears only when the inherited mShowDialog flag is set.
			if (mShowDialog) {
				Toast.makeText(RestaurantMapActivity.this,
						items.get(index).getSnippet(), Toast.LENGTH_SHORT).show();
			}

			return true;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		// 餐馆没有经纬度，确定后关闭界面
		case Constant.NODATA:
			builder = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("对不起，该商家没有经纬度")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Pressing OK closes the whole screen, not just the dialog.
									RestaurantMapActivity.this.finish();
								}
							});
			dialog = builder.create();

			break;
		default:
			// Other ids are left to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

}// end class RestaurantMapActivity
