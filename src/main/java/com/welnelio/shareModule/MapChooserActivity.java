/*
 * Opens a map at a given point, using either the map app remembered in preferences or one picked
 * from the installed supported map apps plus a built-in map screen. onCreate reads the coordinates
 * and name from the intent and tries the saved package through startMapActivty. Only when nothing
 * is saved or that launch fails does it build the list of rows, which it then shows or, if it has
 * one row, launches directly. startMapActivty either starts AutonaviMapActivity for the virtual
 * package or builds a URI for a real package, and clears the saved choice if no activity handles
 * it. getMapType, setMapType and clearDefaults share one preference key, where an empty string
 * means nothing is saved.
 */
package com.welnelio.shareModule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.shareModule.adapter.CreateChooserAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapChooserActivity extends BaseActivity {


	/**
	 * Each row holds the keys AppIcon, AppLabel and AppPackageName, which the click listener and
	 * the single-row branch read back by position.
	 */
	private List<HashMap<String, Object>> mChooserList;
	private ListView mLvChooser;
	private TextView mTvTitle;
	private CheckBox mChkRemember;
	/**
	 * Set during the package scan; decides whether the built-in map row is added.
	 */
	private boolean mHasAutonaviMap = false;
	private String mGpsX;
	private String mGpsY;
	private String mName;
	private TextView mTvNotice;

	// 需要支持的地图软件，当前只支持Google地图和百度地图和高德地图
	private final String[] SUPPORT_MAP_PACKAGES = { "com.google.android.apps.maps", 
			"com.baidu.BaiduMap","com.autonavi.minimap" };

	// 内置地图虚拟包名
	private final String[] INTERNAL_MAP_PACKAGES_VIRTUAL = { "com.welnelio.shareModule.internal.map1" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_module_map_chooser);

		Intent intent = getIntent();
		String title = intent.getStringExtra(Intent.EXTRA_TITLE);
		String notice = intent.getStringExtra(Intent.EXTRA_TEXT);
		// These strings are passed on unchanged, into the built-in map's extras or concatenated
		// into a map URI.
		mGpsX = intent.getStringExtra("Constant.intent.gpsX");
		mGpsY = intent.getStringExtra("Constant.intent.gpsY");
		mName = intent.getStringExtra("Constant.intent.name");

		mLvChooser = (ListView) this.findViewById(R.id.lvChooser);
		mTvTitle = (TextView) this.findViewById(R.id.tvTitle);
		mChkRemember = (CheckBox) this.findViewById(R.id.chkRemember);
		mTvNotice = (TextView) this.findViewById(R.id.tvNotice);

		if (title != null) {
			mTvTitle.setText(title);
		}
		
		if (notice != null) {
			mTvNotice.setText(notice);
		}else {
			mTvNotice.setText("");
		}

		// The || short-circuits, so the saved package is launched only when it is non-empty; a
		// false return means its launch failed and the saved choice was cleared, so the chooser is
		// built instead.
		String mapType = getMapType();
		//如果以前设置过地图软件，则直接打开，否则由用户进行选择。
		if (mapType == null || mapType.equals("")
				|| (startMapActivty(mapType) == false)) {
			mChooserList = new ArrayList<HashMap<String, Object>>();
			final PackageManager pm = getPackageManager();
			// 根据支持的软件包名称列表来寻找匹配的地图app
			List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
			for (PackageInfo pkgInfo : packageInfoList) {
				for (String pkgName : SUPPORT_MAP_PACKAGES) {
					if (pkgName.equals(pkgInfo.applicationInfo.packageName)) {
						HashMap<String, Object> activityInfoMap = new HashMap<String, Object>();
						activityInfoMap.put("AppIcon", pm
								.getApplicationIcon(pkgInfo.applicationInfo));
						activityInfoMap.put("AppLabel", pm
								.getApplicationLabel(pkgInfo.applicationInfo)
								.toString());
						activityInfoMap.put("AppPackageName",pkgInfo.applicationInfo.packageName);
						mChooserList.add(activityInfoMap);

						// Relies on index 2 of SUPPORT_MAP_PACKAGES being the package that the
						// built-in map replaces, so the array order must not change.
						if (pkgName.equals(SUPPORT_MAP_PACKAGES[2])) {
							mHasAutonaviMap = true;
						}
					}
				}
			}

			// 如果系统中没有安装高德地图，则显示自带地图
			if (!mHasAutonaviMap) {
				// Added only when that package is absent, so the list always ends up with at least
				// one row and the size checks below never see zero.
				HashMap<String, Object> activityInfoMap = new HashMap<String, Object>();
				activityInfoMap.put("AppIcon", getResources().getDrawable(R.drawable.comm_module_ico_map_hb));
				activityInfoMap.put("AppLabel", "高德地图");
				activityInfoMap.put("AppPackageName", INTERNAL_MAP_PACKAGES_VIRTUAL[0]);
				mChooserList.add(activityInfoMap);
			}
			
			//如果超过一个可用地图，则显示地图列表给用户选择
			if (mChooserList.size() > 1) {
				CreateChooserAdapter adapter = new CreateChooserAdapter(
						MapChooserActivity.this, mChooserList);
				mLvChooser.setAdapter(adapter);
				mLvChooser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						String pkgName = (String) mChooserList.get(position)
								.get("AppPackageName");
						// The choice is saved before launching, and for a real package it is saved
						// even if the launch then fails.
						if (mChkRemember.isChecked()) {
							setMapType(pkgName);
						}
						startMapActivty(pkgName);
						finish();
					}
		
				});
			}else if(mChooserList.size() == 1){//如果正好有一个地图软件，则直接打开。
				// With one row there is nothing to choose, so it is launched directly and the
				// activity closes.
				startMapActivty((String) mChooserList.get(0)
						.get("AppPackageName"));
				finish();
			}
		} else {
			// The saved package launched successfully, so no chooser is needed.
			finish();
		}
		
		mChkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The notice is shown only while the box is checked and the notice text is
				// non-empty.
				if (isChecked && !mTvNotice.getText().equals("")) {
					mTvNotice.setVisibility(View.VISIBLE);
				}else {
					mTvNotice.setVisibility(View.GONE);
				}
				
				
			}
		});
	}

	/**
	 * Returns false only when Android finds no activity for a real package; the built-in map
	 * branch always returns true.
	 */
	private boolean  startMapActivty(String pkgName) {
		boolean result = true;
		if (pkgName.equals(INTERNAL_MAP_PACKAGES_VIRTUAL[0])) {
			// 打开自带地图
			Intent mapIntent = new Intent(MapChooserActivity.this,
					AutonaviMapActivity.class);
			mapIntent.putExtra("Constant.intent.gpsX", mGpsX);
			mapIntent.putExtra("Constant.intent.gpsY", mGpsY);
			mapIntent.putExtra("Constant.intent.name", mName);
			startActivity(mapIntent);
		} else {
			Uri mapUri = null;
			// Both the Google and geo URIs put mGpsY before mGpsX, and the name is appended inside
			// the query.
			if (pkgName.equals(SUPPORT_MAP_PACKAGES[0])) {
				// google地图
				mapUri = Uri.parse("http://maps.google.cn/maps?hl=zh&mrt=loc&q="
						+ mGpsY + "," + mGpsX + "(" + mName + ")");
			} else if (pkgName.equals(SUPPORT_MAP_PACKAGES[1])) {
				// 百度地图
				mapUri = Uri.parse("geo:" + mGpsY + "," + mGpsX + "?q=("
						+ mName + ")");
			}else if (pkgName.equals(SUPPORT_MAP_PACKAGES[2])) {
				// 高德地图
				mapUri = Uri.parse("geo:" + mGpsY + "," + mGpsX + "," + mName);
			}
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
			// setPackage limits the view intent to the chosen app, so a missing or uninstalled app
			// raises ActivityNotFoundException rather than showing a system chooser.
			mapIntent.setPackage(pkgName);
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			try {
				startActivity(mapIntent);
			} catch (ActivityNotFoundException e) {
				// Clearing the saved choice here means the next lookup returns an empty string, so
				// the user is asked again instead of retrying a broken package.
				result = false;
				clearDefaults(this);
			}
		}
		
		return result;
	}

	// 得到缓存中的地图软件类型
	private String getMapType() {
		SharedPreferences preferences = getSharedPreferences("map_type", MODE_PRIVATE);
		// Returns an empty string when nothing has been saved, which onCreate treats the same as a
		// cleared choice.
		return preferences.getString("map_pkg_name", "");
	}

	// 将地图软件类型写入到缓存中
	private void setMapType(String map) {
		SharedPreferences preferences = getSharedPreferences("map_type", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("map_pkg_name", map);
		// commit writes synchronously, so the saved choice is stored before the activity finishes.
		editor.commit();
	}
	
	/**
     * 清除已经保存的地图
     */
	public static void clearDefaults(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"map_type", Context.MODE_PRIVATE).edit();
		// Writes an empty string instead of removing the key, matching the empty-string check in
		// onCreate.
		editor.putString("map_pkg_name", "");
		editor.commit();
	}
}
