/*
 * Opens a full-screen map that shows one point. The name and coordinates arrive as Intent string
 * extras and become a PoiBase, which the map shows and moves to. Pause and resume go to the shared
 * map from MainInfo, while the view created here is destroyed with the activity.
 */
package com.welnelio.shareModule;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.evleria.MainInfo;
import com.evleria.base.map.ApiInterface;
import com.evleria.base.map.MapView;
import com.evleria.pubobj.PoiBase;

/**
 * 自带地图: 以 POI 显示 MapChooserActivity 传来的地点(经纬度和名称)
 */
public class AutonaviMapActivity extends BaseActivity {

	private MapView mMapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_module_autonavi_map);
		mMapView = new MapView(this);
		((ViewGroup) findViewById(R.id.restaurant_map)).addView(mMapView);

		// A missing or non-numeric coordinate extra makes Double.parseDouble throw, so the caller
		// must supply both.
		Intent intent = getIntent();
		// 地图坐标为经纬度乘以 3600000
		PoiBase poi = new PoiBase(intent.getStringExtra("Constant.intent.name"), null,
				(int) (Double.parseDouble(intent.getStringExtra("Constant.intent.gpsX")) * 3.6E06),
				(int) (Double.parseDouble(intent.getStringExtra("Constant.intent.gpsY")) * 3.6E06));
		ApiInterface api = new ApiInterface();
		api.apiShowPoi(poi, ApiInterface.PoiDrawableType.POI_SINGLE_ORANGE);
		api.MapAnimateToPoi(poi, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainInfo.GetInstance().GetMap().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MainInfo.GetInstance().GetMap().onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
