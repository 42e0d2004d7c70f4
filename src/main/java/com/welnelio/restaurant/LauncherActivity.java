/*
 * Runs the start-up screen that makes sure a city, its reference data and its local databases are
 * ready before opening the search home page. onCreate sets up statistics and detects a first open
 * by comparing the saved and current version names. It reads where it was started from and takes
 * any location passed in. It copies the bundled city database, then shows the guide or calls
 * initData, which needs a saved city and the network before starting SetDefaultValuesTask. That
 * task runs the fetch and download steps in order on a worker thread, and each step runs only
 * while the shared mLoadDataSuccess flag is still true. Failures send dialog ids to mHandler, and
 * writeRefreshFlag leaves a full refresh pending for the next start.
 */
package com.welnelio.restaurant;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;

import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.comm.Locate;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.comm.OnLocateResultListener;
import com.welnelio.restaurant.comm.StatNetTrafficApi;
import com.welnelio.restaurant.database.BusinessAreaDBHelper;
import com.welnelio.restaurant.database.CityDBHelper;
import com.welnelio.restaurant.database.CuisineDBHelper;
import com.welnelio.restaurant.entity.CuisineInfo;
import com.welnelio.restaurant.entity.DataSet;
import com.welnelio.restaurant.entity.DataVersionInfo;
import com.welnelio.restaurant.entity.FirstDataInfo;
import com.welnelio.restaurant.entity.LocationInfo;
import com.welnelio.restaurant.entity.SysConfigDictInfo;
import com.welnelio.restaurant.parser.CuisineParser;
import com.welnelio.restaurant.parser.LocationParser;
import com.welnelio.restaurant.parser.ProdApiParser;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.comm.ResourceAccessor;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;

public class LauncherActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult and dispatched in onActivityResult.
	 */
	private static final int SELECT_CITY_ID = 100;
	private static final int HELP_ID = 101;
	private static final int NET_SETTING_ID = 102;

	/**
	 * Where the launcher was opened from, taken from the "Source" extra. Only SOURCE_NEARBY
	 * changes what onPostExecute opens after the home page.
	 */
	private static final int SOURCE_START = 0;
	private static final int SOURCE_HOME_PAGE = 1;
	private static final int SOURCE_NEARBY = 2;
	private static final int SOURCE_MORE = 3;

	/**
	 * Obtained in a field initializer, so it exists before onCreate runs. It is closed in both
	 * onDestroy and onCancelled.
	 */
	private CuisineDBHelper mCuisineDB = CuisineDBHelper
			.getInstance(LauncherActivity.this);
	private BusinessAreaDBHelper mBusinessAreaDB;
	/**
	 * Versions reported by the server through getFirstData or getRunData. The task compares them
	 * with the values saved in preferences to decide which downloads to run.
	 */
	private long mCuisineDataVersion;
	private long mCityDbVersion;
	private long mBusinessAreaDbVersion;
	private String mLastOpenVersion;
	private String mCurrentVersionName;
	private Locate mLocate;
	private LocationInfo mLocationInfo;
	/**
	 * Reset to true in onPreExecute. Any failing step sets it to false, and every later step
	 * checks it first, so the first failure stops the rest of the chain.
	 */
	private boolean mLoadDataSuccess = true;
	private boolean refreshData = false;
	/**
	 * Static and public, so it can be read outside this activity. It is loaded from the
	 * "change_city" preference in onPreExecute.
	 */
	public static boolean sIsChangeCity = false;
	private int mStartFrom;
	/**
	 * True when no version was saved or the saved one differs from the running one. It triggers
	 * the guide, the bundled database copy and the full getFirstData path.
	 */
	private boolean mIsFirstOpen = false;

	private final String CITY_DB_FILE_NAME = "restaurant_city.db";
	/**
	 * refreshCityDatabase downloads into the .tmp file, moves the live file to .bak and then
	 * renames .tmp into place.
	 */
	private final String TMP_CITY_DB_FILE_NAME = "restaurant_city.db.tmp";
	private final String BAK_CITY_DB_FILE_NAME = "restaurant_city.db.bak";
	/**
	 * Saved as city_db_version after the bundled database is copied. A different
	 * LOCATION_DATA_VERSION from the server later triggers a download.
	 */
	private final long CITY_DB_FILE_VERSION = 2L;
	private final String BUSINESS_AREA_DB_FILE_NAME = "restaurant_business_area.db";
	private final String TAG = "LauncherAppActivity";

	/**
	 * Kept so onDestroy can cancel a run that is still in progress.
	 */
	private SetDefaultValuesTask mSetDefaultValueTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);

		// 清除后台更新的安装包
		CommTools.clearCacheApk(this);
		// 开启网络统计
		NetStat.init(getApplicationContext(),
				Short.parseShort(getString(R.string.app_stat_product_id)), 0);
		NetStat.onError(mContext);

		StatNetTrafficApi.init(mContext);

		StatApi.init(mContext);

		// The statistics user id is set only when the user is logged in and user info is
		// available.
		if (LoginUtil.isLogin(mContext)
				&& LoginUtil.getUserInfo(mContext) != null) {
			StatApi.setMuid(LoginUtil.getUserInfo(mContext).muid);
		}

		// 获取上一次启动的版本号
		mLastOpenVersion = getPreference().getString(
				"last_open_version", null);
		// 获取当前版本号
		PackageInfo packageInfo;
		// If the package is not found, mCurrentVersionName stays null. A saved name such as "1.0"
		// then fails equals(null), so the start counts as a first open.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			mCurrentVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Example: saved "1.0" and running "1.1" gives a first open, and so does no saved value at
		// all.
		if (mLastOpenVersion == null
				|| !mLastOpenVersion.equals(mCurrentVersionName)) {
			// 如果从未打开应用或打开应用版本与上次打开版本不相同，说明是第一次打开应用
			mIsFirstOpen = true;
		}

		// Unknown or missing Source values keep SOURCE_START.
		mStartFrom = SOURCE_START;
		Intent intent = this.getIntent();
		String source = intent.getStringExtra("Source");
		if (source != null) {
			if (source.equals("NearbyActivity")) {
				mStartFrom = SOURCE_NEARBY;
			} else if (source.equals("SearchActivity")) {
				mStartFrom = SOURCE_HOME_PAGE;
			} else if (source.equals("MoreActivity")) {
				mStartFrom = SOURCE_MORE;
			}
		}

		// Only for a fresh start: the flag is "1" when the intent carries the launcher category,
		// such as a tap on the home icon, and "0" otherwise.
		if (mStartFrom == SOURCE_START) {
			// 判断应用是否从桌面启动
			String iconFlag = "0";
			Set<String> categories = intent.getCategories();
			if (categories != null) {
				if (categories.contains("android.intent.category.LAUNCHER"))
					iconFlag = "1";
			}
			CheckUpdate.setAppIconFlag(this, iconFlag);
		}

		// Parse errors are swallowed and leave mLocationInfo null, so initData later starts its
		// own location lookup.
		String locString = intent.getStringExtra("LOCATION");
		Log.v("chong", "locString=" + locString);
		if (locString != null && !locString.equals("")) {
			try {
				mLocationInfo = LocationParser.parseLocation(this, locString);
				if (mLocationInfo != null)
					((CTApplication) getApplication())
							.setPosition(mLocationInfo);
			} catch (Exception e) {
			}
		}
		// Runs before the guide and initData so the city database file is in place before any step
		// reads it.
		initDataBase();
		// On a first open, initData waits until the guide returns RESULT_OK in onActivityResult.
		if (mIsFirstOpen) {
			Intent help = new Intent(mContext, GuideActivity.class);
			help.putExtra("com.welnelio.shareModule.comm.isLauncher", true);
			LauncherActivity.this.startActivityForResult(help, HELP_ID);
		} else
			initData();
	}

	/**
	 * Called from onCreate, after the guide, on return from network settings, and from the retry
	 * listener of the network-unavailable dialog.
	 */
	private void initData() {
		// Without network only the NETWORKUNAVAILABLE message is sent, and no task is started.
		if (!CommTools.isNetworkAvailable(this)) {
			Message msg = new Message();
			// 网络不可用对话框
			msg.what = Constant.NETWORKUNAVAILABLE;
			mHandler.sendMessage(msg);
		} else {
			String currentCity;
  
			currentCity = getPreference().getString("location_city",
					null);
			String currentProvinceCode = getPreference().getString(
					"location_provincecode", null);
			String currentCityCode = getPreference().getString(
					"location_citycode", null);
			String currentProvinceId = getPreference().getString(
					"location_provinceid", null);
			String currentCityId = getPreference().getString(
					"location_cityid", null);
			// City name, city code and province code are required. Province id and city id may be
			// null and are still copied into the application object.
			if (currentCity == null || currentCityCode == null
					|| currentProvinceCode == null) {
				// 启动选择城市画面
				Intent selectCityIntent = new Intent(mContext,
						ChangeCityActivity.class);
				selectCityIntent.putExtra("Source", "LauncherAppActivity");
				startActivityForResult(selectCityIntent, SELECT_CITY_ID);
			} else {
				((CTApplication) getApplication())
						.setCurrentCityName(currentCity);
				((CTApplication) getApplication())
						.setCurrentCityCode(currentCityCode);
				((CTApplication) getApplication())
						.setCurrentProvinceCode(currentProvinceCode);
				((CTApplication) getApplication())
						.setCurrentProvinceId(currentProvinceId);
				((CTApplication) getApplication())
						.setCurrentCityId(currentCityId);

				// A lookup starts only when there is no usable position: null, a zero latitude or
				// longitude, or an empty address. Its callback updates the position later, and the
				// task below starts without waiting for it.
				if (mLocationInfo == null || mLocationInfo.getLatitude() == 0
						|| mLocationInfo.getLongitude() == 0
						|| mLocationInfo.getAddress() == null || mLocationInfo
						.getAddress().equals("")) {
					mLocate = Locate.getInstance(LauncherActivity.this);
					mLocate.startLocate(new OnLocateResultListener() {

						@Override
						public void onLocateResult(boolean isLocSuccess,
								LocationInfo locInfo, int locType) {
							if (isLocSuccess) {
								mLocationInfo = locInfo;
								if (mLocationInfo != null)
									((CTApplication) getApplication())
											.setPosition(mLocationInfo);
							}
						}
					}, false);
				}

				// A new task is created each time because an AsyncTask instance can be executed
				// only once.
				mSetDefaultValueTask = new SetDefaultValuesTask();
				mSetDefaultValueTask.execute();
			}
		}
	}

	/**
	 * Runs on the task's worker thread. Rows are deleted before the request, so a failed download
	 * leaves the cuisine table empty.
	 */
	private void refreshCuisineCache() throws SQLiteException {
		Log.v("LauncherAppActivity", "refreshCuisineCache");

		mCuisineDB.deleteAll();
		String url = getString(R.string.cuisine_first_url);

		HashMap<String, String> hashParams = new HashMap<String, String>();
		hashParams.put("method", "getCuisineFirst");
		hashParams.put("version", "1.0");
		hashParams.put("provinceCode",
				((CTApplication) getApplication()).getCurrentProvinceCode());

		DataSet<CuisineInfo> dataSet = null;
		try {
			// Any request or parse exception leaves dataSet null, which falls through to the
			// network-error branch.
			String result = mSendRequestJson.executeForString(url, hashParams);
			dataSet = CuisineParser.parseCuisineList(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dataSet != null && dataSet.getList() != null
				&& dataSet.getList().size() > 0) {
			for (int i = 0; i < dataSet.getList().size(); i++) {
				mCuisineDB.insert(dataSet.getList().get(i));
			}
		} else if (dataSet != null && dataSet.getResultCode() != null
				&& dataSet.getResultCode().equals("02")) {
			Message msg = new Message();
			// 当前城市无数据对话框
			msg.what = Constant.NODATA;
			mHandler.sendMessage(msg);
			mLoadDataSuccess = false;
		} else {
			writeRefreshFlag();
			Message msg = new Message();
			// 网络错误对话框
			msg.what = Constant.UNKNOWERROR;
			mHandler.sendMessage(msg);
			mLoadDataSuccess = false;
		}
		// The version is saved only on success, so the next start skips this refresh unless the
		// server reports a higher number.
		if (mLoadDataSuccess) {
			SharedPreferences.Editor editor = getPreference().edit();
			editor.putLong("cuisine_data_version", mCuisineDataVersion);
			editor.commit();
		}
	}

	/**
	 * Used on a first open, after a city change, or when a refresh is pending. One request refills
	 * the cuisine table, reads configuration values into the version fields and the application,
	 * and stores the JSON lists.
	 */
	private void getFirstData() {
		Log.v("LauncherAppActivity", "getFirstData");

		// Cuisine rows are cleared before the request, as in refreshCuisineCache.
		mCuisineDB.deleteAll();
		String url = getString(R.string.prod_api_url);

		HashMap<String, String> hashParams = new HashMap<String, String>();
		hashParams.put("method", "getFirstRunData");
		hashParams.put("version", "1.0");
		hashParams.put("cityId",
				((CTApplication) getApplication()).getCurrentCityId());
		hashParams.put("cityCode",
				((CTApplication) getApplication()).getCurrentCityCode());
		// The semicolon-separated names are the configuration keys that the loop below recognises.
		// Other keys are ignored.
		hashParams.put(
				"params",
				"CUISINE_FIRST_DATA_VERSION;LOCATION_DATA_VERSION;COMMENT_OPTIONS;BROADCAST_NOTICE_URL");

		DataSet<FirstDataInfo> dataSet = null;
		try {
			String result = mSendRequestJson.executeForString(url, hashParams);
			dataSet = ProdApiParser.parseFirstData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the first element of the returned list is used.
		if (dataSet != null && dataSet.getList() != null
				&& dataSet.getList().size() > 0) {
			List<CuisineInfo> cuisList = dataSet.getList().get(0)
					.getCuisineList();
			// An empty cuisine list sends NODATA and marks failure, but the rest of this block
			// still runs, so configuration and JSON values are still stored.
			if (cuisList != null && cuisList.size() > 0) {
				for (int i = 0; i < cuisList.size(); i++) {
					mCuisineDB.insert(cuisList.get(i));
				}
			} else {
				Message msg = new Message();
				msg.what = Constant.NODATA;
				mHandler.sendMessage(msg);
				mLoadDataSuccess = false;
			}
			List<SysConfigDictInfo> sysConfigList = dataSet.getList().get(0)
					.getSysConfigDictList();
			if (sysConfigList != null && sysConfigList.size() > 0) {
				for (SysConfigDictInfo sysConfig : sysConfigList) {
					String key = sysConfig.getDictKey();
					String value = sysConfig.getDictValue();
					if (key != null) {
						if (key.equals("CUISINE_FIRST_DATA_VERSION")) {
							mCuisineDataVersion = Long.parseLong(value);
						} else if (key.equals("LOCATION_DATA_VERSION")) {
							mCityDbVersion = Long.parseLong(value);
						} else if (key.equals("COMMENT_OPTIONS")) {
							((CTApplication) getApplication())
									.setCommentTextList(value);
						} else if (key.equals("BROADCAST_NOTICE_URL")) {
							((CTApplication) getApplication())
									.setBroadcastUrl(value);
						}
					}
				}
			}
			// The business area version comes from the separate data-version object, not from the
			// configuration list.
			DataVersionInfo dvInfo = dataSet.getList().get(0).getDataVersion();
			if (dvInfo != null)
				mBusinessAreaDbVersion = Long.parseLong(dvInfo
						.getBusinessAreaVersion());

			String existCardFlag = dataSet.getList().get(0)
					.getExistCardFlag();
			((CTApplication) getApplication()).setExistCardFlag(existCardFlag);
			
			String hotCuisineJson = dataSet.getList().get(0)
					.getHotCuisineJson();
			((CTApplication) getApplication()).setHotCuisineList(hotCuisineJson);
			
			String hotBusinessAreaJson = dataSet.getList().get(0)
					.getHotBusinessAreaJson();
			((CTApplication) getApplication()).setHotBusinessAreaList(hotBusinessAreaJson);
			
			String admobLocalJson = dataSet.getList().get(0)
					.getAdmobLocalJson();
			((CTApplication) getApplication()).setAdmobLocalList(admobLocalJson);
			
			String discountJson = dataSet.getList().get(0)
					.getDiscountJson();
			((CTApplication) getApplication()).setDiscountList(discountJson);
		} else {
			writeRefreshFlag();
			Message msg = new Message();
			msg.what = Constant.UNKNOWERROR;
			mHandler.sendMessage(msg);
			mLoadDataSuccess = false;
		}
		// The cuisine version is saved here because the table was just filled. The task's later
		// check of server version greater than saved is then false, for example 7 against 7, so
		// the cache is not fetched again.
		if (mLoadDataSuccess) {
			SharedPreferences.Editor editor = getPreference().edit();
			editor.putLong("cuisine_data_version", mCuisineDataVersion);
			editor.commit();
		}
	}

	/**
	 * The ordinary-start version of getFirstData. It calls getEachRunData, leaves the cuisine
	 * table and its saved version alone, and lets the task decide later whether the cuisine cache
	 * needs a refresh.
	 */
	private void getRunData() {
		Log.v("LauncherAppActivity", "getRunData");

		String url = getString(R.string.prod_api_url);

		HashMap<String, String> hashParams = new HashMap<String, String>();
		hashParams.put("method", "getEachRunData");
		hashParams.put("version", "1.0");
		hashParams.put("cityId",
				((CTApplication) getApplication()).getCurrentCityId());
		hashParams.put("cityCode",
				((CTApplication) getApplication()).getCurrentCityCode());
		hashParams.put(
				"params",
				"CUISINE_FIRST_DATA_VERSION;LOCATION_DATA_VERSION;COMMENT_OPTIONS;BROADCAST_NOTICE_URL");

		DataSet<FirstDataInfo> dataSet = null;
		try {
			String result = mSendRequestJson.executeForString(url, hashParams);
			dataSet = ProdApiParser.parseFirstData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Parsing mirrors getFirstData, without the cuisine list.
		if (dataSet != null && dataSet.getList() != null
				&& dataSet.getList().size() > 0) {
			List<SysConfigDictInfo> sysConfigList = dataSet.getList().get(0)
					.getSysConfigDictList();
			if (sysConfigList != null && sysConfigList.size() > 0) {
				for (SysConfigDictInfo sysConfig : sysConfigList) {
					String key = sysConfig.getDictKey();
					String value = sysConfig.getDictValue();
					if (key != null) {
						if (key.equals("CUISINE_FIRST_DATA_VERSION")) {
							mCuisineDataVersion = Long.parseLong(value);
						} else if (key.equals("LOCATION_DATA_VERSION")) {
							mCityDbVersion = Long.parseLong(value);
						} else if (key.equals("COMMENT_OPTIONS")) {
							((CTApplication) getApplication())
									.setCommentTextList(value);
						} else if (key.equals("BROADCAST_NOTICE_URL")) {
							((CTApplication) getApplication())
									.setBroadcastUrl(value);
						}
					}
				}
			}
			DataVersionInfo dvInfo = dataSet.getList().get(0).getDataVersion();
			if (dvInfo != null)
				mBusinessAreaDbVersion = Long.parseLong(dvInfo
						.getBusinessAreaVersion());
			String existCardFlag = dataSet.getList().get(0)
					.getExistCardFlag();
			((CTApplication) getApplication()).setExistCardFlag(existCardFlag);
			
			String hotCuisineJson = dataSet.getList().get(0)
					.getHotCuisineJson();
			((CTApplication) getApplication()).setHotCuisineList(hotCuisineJson);
			
			String hotBusinessAreaJson = dataSet.getList().get(0)
					.getHotBusinessAreaJson();
			((CTApplication) getApplication()).setHotBusinessAreaList(hotBusinessAreaJson);
			
			String admobLocalJson = dataSet.getList().get(0)
					.getAdmobLocalJson();
			((CTApplication) getApplication()).setAdmobLocalList(admobLocalJson);
			
			String discountJson = dataSet.getList().get(0)
					.getDiscountJson();
			((CTApplication) getApplication()).setDiscountList(discountJson);
		} else {
			// A failed or empty response sets the refresh flag, sends UNKNOWERROR and stops the
			// chain.
			writeRefreshFlag();
			Message msg = new Message();
			msg.what = Constant.UNKNOWERROR;
			mHandler.sendMessage(msg);
			mLoadDataSuccess = false;
		}
	}

	/**
	 * Downloads the city database as gzip, swaps it in, then looks up the current city code in it
	 * to refresh the saved city fields. It returns true only when that row is found.
	 */
	private boolean refreshCityDatabase() {
		Log.v("LauncherAppActivity", "refreshCityDatabase");
		boolean result = false;
		String url = getString(R.string.city_database_url);

		HashMap<String, String> hashParams = new HashMap<String, String>();
		hashParams.put("method", "download");
		hashParams.put("version", "1.0");
		hashParams.put("gzipFlag", "1");

		try {
			HttpEntity entity = mSendRequestFile.executeForEntity(url,
					hashParams);
			InputStream input = entity.getContent();
			if (input != null) {
				// The database directory is taken from the city database path, and the business
				// area download uses the same directory.
				String dbDir = getDatabasePath(CITY_DB_FILE_NAME).getParent() + "/";
				String databaseName = dbDir + TMP_CITY_DB_FILE_NAME;
				File tmpDbFile = new File(databaseName);
				// A stale temporary file is removed before writing.
				if (tmpDbFile.exists()) {
					tmpDbFile.delete();
				}
				FileOutputStream dbFos = new FileOutputStream(databaseName);
				// The body is gunzipped because gzipFlag "1" asks the server for compressed data.
				GZIPInputStream gzip = new GZIPInputStream(input);
				CommTools.CopyStream(gzip, dbFos);
				dbFos.close();
				input.close();
				gzip.close();
				// The live file is moved to the backup name before the temporary file takes the
				// live name.
				File oldDbFile = new File(dbDir
						+ CITY_DB_FILE_NAME);
				oldDbFile.renameTo(new File(dbDir
						+ BAK_CITY_DB_FILE_NAME));

				tmpDbFile.renameTo(new File(dbDir
						+ CITY_DB_FILE_NAME));
				// Cursor columns are read by index: 0 city id, 1 city code, 2 province code, 4
				// city name.
				String selection = "REGION_CODE=?";
				String[] selectionArgs = new String[1];
				selectionArgs[0] = ((CTApplication) getApplication())
						.getCurrentCityCode();
				CityDBHelper allCityDb = CityDBHelper
						.getInstance(LauncherActivity.this);
				Cursor cursor = allCityDb.select(null, selection, selectionArgs);
				if (cursor != null && cursor.moveToFirst()) {
					String provinceCode = cursor.getString(2);
					String provinceId = CommTools.getProvinceId(
							LauncherActivity.this, provinceCode);

					// Written to preferences so the next initData reads the same city as the
					// application object set below.
					SharedPreferences.Editor editor = getPreference().edit();
					editor.putString("location_city",
							cursor.getString(4));
					editor.putString("location_citycode",
							cursor.getString(1));
					editor.putString("location_cityid",
							cursor.getString(0));
					editor.putString("location_provincecode",
							provinceCode);
					editor.putString("location_provinceid", provinceId);
					editor.commit();

					((CTApplication) getApplication()).setCurrentCityName(cursor
							.getString(4));
					((CTApplication) getApplication()).setCurrentCityCode(cursor
							.getString(1));
					((CTApplication) getApplication()).setCurrentCityId(cursor
							.getString(0));
					((CTApplication) getApplication())
							.setCurrentProvinceCode(provinceCode);
					((CTApplication) getApplication())
							.setCurrentProvinceId(provinceId);

					cursor.close();
					allCityDb.close();

					result = true;
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The version is saved only when the city row was found. A missing row or any exception
		// sends UNKNOWERROR and stops the chain.
		if (result) {
			SharedPreferences.Editor editor = getPreference().edit();
			editor.putLong("city_db_version", mCityDbVersion);
			editor.commit();
		} else {
			Message msg = new Message();
			msg.what = Constant.UNKNOWERROR;
			mHandler.sendMessage(msg);
			mLoadDataSuccess = false;
		}
		return result;
	}

	/**
	 * Downloads the gzip business area database for the current city id straight over the existing
	 * file. It succeeds when a stream arrives and no exception is thrown.
	 */
	private boolean refreshBusinessAreaDatabase() {
		Log.v("LauncherAppActivity", "refreshBusinessAreaDatabase");
		boolean result = false;
		String url = getString(R.string.business_area_url);

		HashMap<String, String> hashParams = new HashMap<String, String>();
		hashParams.put("method", "download");
		hashParams.put("version", "1.0");
		hashParams.put("cityId",
				((CTApplication) getApplication()).getCurrentCityId());
		hashParams.put("gzipFlag", "1");

		try {
			HttpEntity entity = mSendRequestFile.executeForEntity(url,
					hashParams);
			InputStream input = entity.getContent();
			if (input != null) {
				String dbDir = getDatabasePath(CITY_DB_FILE_NAME).getParent() + "/";
				String databaseName = dbDir
						+ BUSINESS_AREA_DB_FILE_NAME;
				File dbFile = new File(databaseName);
				if (dbFile.exists()) {
					dbFile.delete();
				}
				FileOutputStream dbFos = new FileOutputStream(databaseName);
				GZIPInputStream gzip = new GZIPInputStream(input);
				CommTools.CopyStream(gzip, dbFos);
				dbFos.close();
				input.close();
				gzip.close();

				// The cursor is only closed, not inspected, so success does not depend on the row
				// count.
				BusinessAreaDBHelper busiDb = BusinessAreaDBHelper
						.getInstance(mContext);
				Cursor cursor = busiDb.select();
				if (cursor != null) {
					cursor.close();
				}
				busiDb.close();
				result = true;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The saved version lets the task's later version check skip a second download in the same
		// run.
		if (result) {
			SharedPreferences.Editor editor = getPreference().edit();
			editor.putLong("business_area_db_version",
					mBusinessAreaDbVersion);
			editor.commit();
		} else {
			Message msg = new Message();
			msg.what = Constant.UNKNOWERROR;
			mHandler.sendMessage(msg);
			mLoadDataSuccess = false;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_CITY_ID: // 启动选择城市画面
			// After a city is chosen, the task starts directly, without repeating initData's
			// network check or location lookup.
			if (resultCode == RESULT_OK) {
				mSetDefaultValueTask = new SetDefaultValuesTask();
				mSetDefaultValueTask.execute();
			} else {
				// If the picker is cancelled, EXITAPP is sent with a listener in obj that reopens
				// the picker.
				Constant.iSelectCityActivity = null;
				writeRefreshFlag();
				Message msg = new Message();
				msg.what = Constant.EXITAPP;

				msg.obj = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(mContext,
								ChangeCityActivity.class), SELECT_CITY_ID);
					}
				};
				mHandler.sendMessage(msg);
			}
			break;
		case HELP_ID:
			// initData runs before the version is saved, so mIsFirstOpen stays true for this run's
			// task. Saving the version makes the next start an ordinary one.
			if (resultCode == RESULT_OK) {
				initData();
				// 如果为第一次打开程序，保存当前程序版本号
				if (mIsFirstOpen) {
					SharedPreferences.Editor editor = getPreference().edit();
					editor.putString("last_open_version",
							mCurrentVersionName);
					editor.commit();
				}
			} else {
				// Declining the guide exits without loading anything.
				writeRefreshFlag();
				CommTools.exitApp(LauncherActivity.this);
			}
			break;
		// Runs regardless of the result code, so returning from settings checks the network again.
		case NET_SETTING_ID:
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling lets onCancelled set the refresh flag and close the databases.
		if (mSetDefaultValueTask != null)
			mSetDefaultValueTask.cancel(true);
		if (mCuisineDB != null)
			mCuisineDB.close();
		if (mBusinessAreaDB != null)
			mBusinessAreaDB.close();
		if (mLocate != null)
			mLocate.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back is consumed here: it keeps any refresh pending and sends EXITAPP with no listener
		// in obj.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			writeRefreshFlag();
			Message msg = new Message();
			msg.what = Constant.EXITAPP;
			mHandler.sendMessage(msg);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Builds the dialogs for the ids sent to mHandler. Network error exits on the button and on
	 * dismiss. Network unavailable opens settings, or on cancel sends EXITAPP with a retry
	 * listener. No data opens the city picker, or exits on cancel.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case Constant.UNKNOWERROR: // 网络错误
			dialog = CommTools.createDialog(mContext,
					getString(R.string.networkerror), R.drawable.wawa_sorry,
					"确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							CommTools.exitApp(mContext);
						}
					});
			// Exiting on dismiss too means every way of closing this dialog ends the app.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					CommTools.exitApp(mContext);
				}
			});
			break;
		case Constant.NETWORKUNAVAILABLE: // 网络不可用
			dialog = CommTools.createDialog(
					mContext,
					ResourceAccessor
							.getNetworkUnavailableMsg(mContext),
					R.drawable.wawa_sorry, "确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							// The result returns as NET_SETTING_ID, which re-runs initData.
							startActivityForResult(intent, NET_SETTING_ID);
						}
					});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Message msg = new Message();
					msg.what = Constant.EXITAPP;
					msg.obj = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							initData();
						}
					};
					mHandler.sendMessage(msg);
				}
			});
			break;
		case Constant.NODATA: // 当前城市无数据
			dialog = CommTools.createDialog(mContext, "亲，很遗憾，没有找到"
					+ ((CTApplication) getApplication()).getCurrentCityName()
					+ "的数据，切换到其他城市吧！", R.drawable.wawa_sorry, "切换城市",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(new Intent(mContext,
									ChangeCityActivity.class), SELECT_CITY_ID);
						}
					});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					CommTools.exitApp(mContext);
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread. doInBackground runs the network and
	 * database steps on a worker thread.
	 */
	class SetDefaultValuesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Reset so a failure from an earlier run does not block this one.
			mLoadDataSuccess = true;
			sIsChangeCity = getPreference().getBoolean(
					"change_city", false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both preference flags are cleared as soon as they are read. If loading later fails,
			// writeRefreshFlag sets refresh_data back to true because the fields still hold the
			// values read here.
			if (sIsChangeCity) {
				SharedPreferences.Editor editor = getPreference().edit();
				editor.putBoolean("change_city", false);
				editor.commit();
			}

			refreshData = getPreference().getBoolean(
					"refresh_data", false);
			if (refreshData) {
				SharedPreferences.Editor editor = getPreference().edit();
				editor.putBoolean("refresh_data", false);
				editor.commit();
			}
	      
			// Example: an ordinary start with neither flag set calls only getRunData. A city
			// change also downloads the business area database.
			if (sIsChangeCity || refreshData || mIsFirstOpen) {
				if (mLoadDataSuccess)
					getFirstData();
				if (mLoadDataSuccess)
					refreshBusinessAreaDatabase();
			} else {
				if (mLoadDataSuccess)
					getRunData();
				
			}
			// The saved value defaults to 0. After a download in the branch above, the saved and
			// server versions match, so the file is not fetched again.
			if (mBusinessAreaDbVersion != getPreference().getLong(
					"business_area_db_version", 0)) {
				if (mLoadDataSuccess)
					refreshBusinessAreaDatabase();
			}
			// After a first open the saved value is CITY_DB_FILE_VERSION, 2. A server value of 3
			// triggers the download, but a failed fetch skips it through mLoadDataSuccess.
			if (mCityDbVersion != getPreference().getLong(
					"city_db_version", 0)) {
				if (mLoadDataSuccess)
					refreshCityDatabase();
			}

			try {
				// A refresh happens only when the server version is strictly greater, or when the
				// table is empty or cannot be read into a cursor.
				if (mCuisineDataVersion > getPreference().getLong(
						"cuisine_data_version", 0)) {
					if (mLoadDataSuccess)
						refreshCuisineCache();
				} else {
					Cursor cursor = mCuisineDB.select();
					if (cursor == null || cursor.getCount() == 0) {
						if (mLoadDataSuccess)
							refreshCuisineCache();
					}
					if (cursor != null)
						cursor.close();
				}

				// Kept in a field so onDestroy and onCancelled can close it. An empty table
				// triggers a download.
				mBusinessAreaDB = BusinessAreaDBHelper
						.getInstance(mContext);
				Cursor cursor = mBusinessAreaDB.select();
				if (cursor == null || cursor.getCount() == 0) {
					if (mLoadDataSuccess)
						refreshBusinessAreaDatabase();
				}
				if (cursor != null)
					cursor.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
				mLoadDataSuccess = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The home page opens with CLEAR_TOP, then NearbyActivity on top when the start came
			// from there. The launcher then finishes.
			if (mLoadDataSuccess) {
				Intent intentHomePage = new Intent(mContext,
						SearchActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentHomePage.putExtra("Source", "LauncherAppActivity");
				LauncherActivity.this.startActivity(intentHomePage);
				switch (mStartFrom) {
				case SOURCE_NEARBY:
					Intent intentNearby = new Intent(mContext,
							NearbyActivity.class);
					LauncherActivity.this.startActivity(intentNearby);
					break;
				case SOURCE_HOME_PAGE:
					break;
				case SOURCE_MORE:
					break;
				}
				LauncherActivity.this.finish();
			} else {
				// No navigation happens here; any error dialog was sent by the step that failed.
				writeRefreshFlag();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			writeRefreshFlag();
			mCuisineDB.close();
			if (mBusinessAreaDB != null)
				mBusinessAreaDB.close();
		}

	}

	/**
	 * Writes only when this run was a city change or a pending refresh, so a failed ordinary start
	 * does not force a full fetch next time.
	 */
	private void writeRefreshFlag() {
		if (sIsChangeCity || refreshData) {
			Log.v("LauncherAppActivity", "write refresh flag");
			SharedPreferences.Editor editor = getPreference().edit();
			editor.putBoolean("refresh_data", true);
			editor.commit();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again for the new configuration.
		setContentView(R.layout.launcher);
	}

	/**
	 * 初始化拷贝数据库
	 */
	private void initDataBase() {
		try {
			// The directory is created if missing so the copy below can open its output file.
			File dbDir = getDatabasePath(CITY_DB_FILE_NAME).getParentFile();
			if (!dbDir.exists()) {
				dbDir.mkdir();
			}
			// Only on a first open is the city database replaced by the bundled raw resource and
			// its version recorded. Any exception is swallowed and leaves whatever file exists.
			if (mIsFirstOpen) {
				Log.v("LauncherAppActivity", "copy db");
				String dbDirPath = dbDir.getPath() + "/";
				String databaseName = dbDirPath + CITY_DB_FILE_NAME;
				File dbFile = new File(databaseName);
				if (dbFile.exists()) {
					dbFile.delete();
				}
				InputStream dbIn = getResources().openRawResource(
						R.raw.restaurant_city);
				FileOutputStream dbFos = new FileOutputStream(databaseName);
				// The resource is copied in 18000-byte chunks until read returns no more bytes.
				byte[] dbBuffer = new byte[18000];
				int dbCount;
				while ((dbCount = dbIn.read(dbBuffer)) > 0) {
					dbFos.write(dbBuffer, 0, dbCount);
				}
				dbFos.close();
				dbIn.close();
				SharedPreferences.Editor editor = getPreference().edit();
				editor.putLong("city_db_version",
						CITY_DB_FILE_VERSION);
				editor.commit();
			}
		} catch (Exception e1) {
		}
	}

}
