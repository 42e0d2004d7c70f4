/*
 * Startup screen that prepares the cached data the app needs, then hands off to the home page.
 * onCreate records which screen sent the launch, copies the bundled city database on first install
 * and checks the network. It then either restores the saved city from preferences and runs
 * SetDefaultValuesTask, or opens SelectCityActivity and waits for its result. The background task
 * reads server config versions and refreshes the city database, district cache and cuisine cache.
 * A refresh happens when a version is newer, a city change or refresh flag is set, or a table is
 * empty. The shared mLoadDataSuccess flag is reset before each run, and any failed step clears it
 * so later steps are skipped; failures post handler messages, and writeRefreshFlag saves
 * "refresh_data" so the next launch retries.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.restaurant.view.comm.CuisineInfo;
import com.welnelio.restaurant.view.comm.DataSet;
import com.welnelio.restaurant.view.comm.DistrictInfo;
import com.welnelio.restaurant.view.comm.LocationInfo;
import com.welnelio.restaurant.view.comm.SysConfigDictInfo;
import com.welnelio.restaurant.view.database.AllCityDBHelper;
import com.welnelio.restaurant.view.database.CuisineDBHelper;
import com.welnelio.restaurant.view.database.DistrictDBHelper;
import com.welnelio.restaurant.view.parser.AreaParser;
import com.welnelio.restaurant.view.parser.CuisineParser;
import com.welnelio.restaurant.view.parser.LocationParser;
import com.welnelio.restaurant.view.parser.SysConfigDictParser;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.comm.CheckUpdate;
import com.welnelio.shareModule.comm.Log;
import com.welnelio.shareModule.http.HttpHelper;
import com.welnelio.shareModule.utils.LoginUtil;
import com.welnelio.statapi.StatApi;
import com.eshore.network.stat.NetStat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;

public class LauncherAppActivity extends BaseActivity {

    /**
     * Values for mStartFrom, chosen from the "Source" extra in onCreate; only SOURCE_NEARBY
     * changes which activities onPostExecute starts.
     */
    private static final int    SOURCE_START         = 0;
    private static final int    SOURCE_HOME_PAGE     = 1;
    private static final int    SOURCE_NEARBY        = 2;
    private static final int    SOURCE_MORE          = 3;
    /**
     * Request code for SelectCityActivity, matched in onActivityResult to decide whether to run
     * the data task.
     */
    private static final int SELECTCITY = 1;

    private int                 mStartFrom;
    /**
     * Both helpers are obtained when the activity object is constructed, before onCreate runs, and
     * are closed in onDestroy and in the task's onCancelled.
     */
    private CuisineDBHelper     mCuisineDB         = CuisineDBHelper.getInstance(this);
    private DistrictDBHelper    mDistrictDB        = DistrictDBHelper.getInstance(this);
    private SetDefaultValuesTask
                                mSetDefaultValueTask;
    /**
     * Filled by getSysConfigDict from the server dictionary; they stay 0 if the request fails or
     * the key is absent, which makes the task's version comparisons false so no version-driven
     * refresh happens.
     */
    private long                mCuisineDataVersion;
    private long                mCityDatabaseVersion;
    private String              mOrderType;
    /**
     * Shared by all task steps: onPreExecute sets it to true, and any refresh that fails or throws
     * SQLiteException sets it to false, which skips later refreshes and decides what onPostExecute
     * does.
     */
    private boolean             mLoadDataSuccess   = true;
    /**
     * Both are set by the task from preferences; writeRefreshFlag writes "refresh_data" back only
     * when one of them was set, so a failed forced refresh is retried on the next launch.
     */
    private boolean             refreshData        = false;
    private boolean             mIsChangeCity      = false;

    /**
     * A downloaded city database is written to the .tmp name; then the live file is renamed to
     * .bak and the .tmp file takes the live name.
     */
    private final String        CITY_DB_FILE_NAME      = "restaurant_city.db";
    private final String        TMP_CITY_DB_FILE_NAME  = "restaurant_city.db.tmp";
    private final String        BAK_CITY_DB_FILE_NAME  = "restaurant_city.db.bak";
    /**
     * Saved as "city_db_version" after the bundled database is copied; the server copy is
     * downloaded only when LOCATION_DATA_VERSION is greater, e.g. server 5 against stored 4
     * downloads, and 4 against 4 does not.
     */
    private final long          CITY_DB_FILE_VERSION   = 4;

    private final String        TAG                = "LauncherAppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);

        // Logging and the two statistics libraries are set up before any other work in this
        // activity.
        Log.setApplicationInfo(getApplicationInfo());
        NetStat.init(this, (short) 6, 0);
        StatApi.init(this);

        // 判断程序运行命令来源
        mStartFrom = SOURCE_START;
        Intent it = getIntent();
        String source = it.getStringExtra("Source");
        // A missing or unrecognised Source leaves mStartFrom at SOURCE_START.
        if (source != null) {
            if (source.equals("NearbyActivity")) {
                mStartFrom = SOURCE_NEARBY;
            } else if (source.equals("HomePageActivity")) {
                mStartFrom = SOURCE_HOME_PAGE;
            } else if (source.equals("MoreActivity")) {
                mStartFrom = SOURCE_MORE;
            }
        }
        // Only a fresh start resets the login state and records the icon flag: "1" when the intent
        // carries CATEGORY_LAUNCHER, otherwise "0".
        if (mStartFrom == SOURCE_START) {
            LoginUtil.setLogin(LauncherAppActivity.this, false, false);
            String flag = "0";
            Set<String> sets = it.getCategories();
            if (sets != null) {
                boolean v = sets
                        .contains(Intent.CATEGORY_LAUNCHER);
                if (v) {
                    flag = "1";
                }
            }
            CheckUpdate.setAppIconFlag(LauncherAppActivity.this, flag);
        }
        // 获取传递过来的地理位置信息
        String locString = it.getStringExtra("LOCATION");
        Log.v("chong", "locString=" + locString);

        // The location extra is optional; parse errors are ignored, so startup goes on without
        // setting a position.
        if (locString != null && !locString.equals("")) {
            try {
                LocationInfo location = LocationParser.parseLocation(locString);
                if (location != null) {
                    ((CTApplication) getApplication()).setPosition(location);
                }
            } catch (Exception e) {
            }
        }

        // 建立数据库
        initDataBase();

        // 检测网络是否正常
        if (!CommTools.isNetworkAvailable(this)) {
            // With no network only NETWORKUNAVAILABLE is posted, and neither the data task nor the
            // city selector is started.
            Message msg = new Message();
            msg.what = Constant.NETWORKUNAVAILABLE;
            mHandler.sendMessage(msg);
        } else {
            // 检测网络正常，检测是否已选择城市
            String currentCity = getPreference().getString(
                    "location_city", null);
            String currentProvinceCode = getPreference().getString(
                    "location_provincecode", null);
            String currentCityCode = getPreference().getString(
                    "location_citycode", null);
            String currentProvinceId = getPreference().getString(
                    "location_provinceid", null);
            String currentCityId = getPreference().getString(
                    "location_cityid", null);
            // A saved city counts as chosen only when name, city code and province code are all
            // present; the two ids may still be null and are copied as they are. The refresh
            // requests use the codes.
            if (currentCity != null && currentCityCode != null
                    && currentProvinceCode != null) {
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
                // 初始化
                mSetDefaultValueTask = new SetDefaultValuesTask();
                mSetDefaultValueTask.execute();
            } else {
                // 没有选择过城市，打开城市选择界面
                Intent intent = new Intent(this, SelectCityActivity.class);
                // With no saved city, the data task starts only after SelectCityActivity returns
                // RESULT_OK.
                startActivityForResult(intent, SELECTCITY);
            }
        }
    }

    /***
     * 刷新地区缓存数据
     * 
     * @throws SQLiteException
     */
    private void refreshDistrictCache() throws SQLiteException {
        // Called on the task's background thread. The table is emptied before the request, so
        // after a failed download it stays empty, and the task's empty-table check refreshes it
        // again on a later run.
        Log.v(TAG, "refreshDistrictCache");
        mDistrictDB.deleteAll();
        String url = getString(R.string.district_url);
        // The request is sent as a "method" field plus a "req" field that holds a JSON string of
        // the version, city code and province code.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "list");
        HashMap<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("version", "1.0");
        reqMap.put("cityCode", ((CTApplication) getApplication())
                .getCurrentCityCode());
        reqMap.put("provinceCode", ((CTApplication) getApplication())
                .getCurrentProvinceCode());
        params.put("req", CommTools.getJSONObjectString(reqMap).toString());

        DataSet<DistrictInfo> set = null;
        // Any exception from the request or the parser leaves set null, which falls through to the
        // UNKNOWERROR branch.
        try {
            String result = HttpHelper.doRequestForString(this, url, 0, params);
            set = AreaParser.parseDistrictList(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (set != null && set.getList() != null && set.getList().size() > 0) {
            for (int i = 0; i < set.getList().size(); i++) {
                mDistrictDB.insert(set.getList().get(i));
            }
        } else if (set != null && set.getResultCode() != null
                && set.getResultCode().equals("02")) {
            Message msg = new Message();
            msg.what = Constant.NODATA;
            mHandler.sendMessage(msg);
            mLoadDataSuccess = false;
        } else {
            // Network errors, parse failures and empty lists with any other code all end here; the
            // refresh flag is saved, so a forced refresh is repeated next launch.
            writeRefreshFlag();
            Message msg = new Message();
            msg.what = Constant.UNKNOWERROR;
            mHandler.sendMessage(msg);
            mLoadDataSuccess = false;
        }
    }

    /***
     * 刷新美食缓存数据
     * 
     * @throws SQLiteException
     */
    private void refreshCuisineCache() throws SQLiteException {
        // Follows the same three-way pattern as refreshDistrictCache, but the request sends
        // cuisineType "1" and only the province code.
        Log.v(TAG, "refreshCuisineCache");
        mCuisineDB.deleteAll();
        String url = getString(R.string.cuisine_first_url);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "search");
        HashMap<String, String> req = new HashMap<String, String>();
        req.put("version", "1.0");
        req.put("cuisineType", "1");
        req.put("provinceCode", ((CTApplication) getApplication())
                .getCurrentProvinceCode());
        params.put("req", CommTools.getJSONObjectString(req).toString());
        DataSet<CuisineInfo> dataSet = null;
        try {
            String result = HttpHelper.doRequestForString(LauncherAppActivity.this,
                    url, 0, params);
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
            msg.what = Constant.NODATA;
            mHandler.sendMessage(msg);
            mLoadDataSuccess = false;
        } else {
            writeRefreshFlag();
            Message msg = new Message();
            msg.what = Constant.UNKNOWERROR;
            mHandler.sendMessage(msg);
            mLoadDataSuccess = false;
        }
        // The task calls this only while mLoadDataSuccess is true, so here the flag reflects this
        // call alone; storing the version makes later launches with the same server version skip
        // the download.
        if (mLoadDataSuccess) {
            Editor editor = getPreference().edit();
            editor.putLong("cuisine_data_version",
                    mCuisineDataVersion);
            editor.commit();
        }
    }

    /***
     * 获得系统配置字典列表
     */
    private void getSysConfigDict() {
        // Reports no result; on failure the version fields and mOrderType keep whatever values
        // they already had.
        String url = getString(R.string.sys_config_dict_url);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "list");
        HashMap<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("version", "1.0");
        params.put("req", CommTools.getJSONObjectString(reqMap).toString());
        try {
            String result = HttpHelper.doRequestForString(this, url, 0, params);
            DataSet<SysConfigDictInfo> set = SysConfigDictParser
                    .parseSysConfigDictList(result);
            if (set != null && set.getList() != null
                    && set.getList().size() > 0) {
                for (SysConfigDictInfo sysConfigDictInfo : set.getList()) {
                    String dictKey = sysConfigDictInfo.getDictKey();
                    String dictValue = sysConfigDictInfo.getDictValue();
                    // Entries with a null key are skipped, and keys other than the three below are
                    // ignored.
                    if (dictKey == null) {
                        continue;
                    }
                    if (dictKey
                            .equals("CUISINE_FIRST_DATA_VERSION")) {
                        // A non-numeric value makes parseLong throw, and the outer catch then
                        // stops processing the remaining entries.
                        mCuisineDataVersion = Long.parseLong(dictValue);
                    } else if (dictKey
                            .equals("LOCATION_DATA_VERSION")) {
                        mCityDatabaseVersion = Long.parseLong(dictValue);
                    } else if (dictKey
                            .equals("ORDER_DISPLAY_MODEL")) {
                        mOrderType = dictValue;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***
     * 下载更新全国城市列表数据库
     * 
     * @return 是否成功更新并读取到当前城市
     */
    private boolean refreshCityDatabase() {
        // The task ignores the returned value; success is recorded only through the saved
        // "city_db_version".
        Log.v(TAG, "refreshCityDatabase");
        boolean result = false;
        String url = getString(R.string.city_database_url);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "download");
        HashMap<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("version", "1.0");
        params.put("req", CommTools.getJSONObjectString(reqMap).toString());
        try {
            HttpEntity httpEntity = HttpHelper.doRequestForEntity(this, url, 0, params);
            InputStream inputStream = null;
            inputStream = httpEntity.getContent();
            if (inputStream != null) {
                // Temporary, backup and live files all sit in the app's databases directory, which
                // initDataBase creates if it is absent.
                String databasesPath = "/data/data/" + getPackageName()
                        + "/databases/";
                String databaseName = databasesPath + TMP_CITY_DB_FILE_NAME;
                File file = new File(databaseName);
                // A leftover temporary file from an earlier attempt is deleted before the new
                // download is written.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(
                        databaseName);
                // Copies in 18000-byte chunks until read returns no more bytes, then closes both
                // streams before the files are renamed.
                byte[] buffer = new byte[18000];
                int count = 0;
                while ((count = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.close();
                inputStream.close();

                // The live file is moved to the backup name first, so the downloaded file can take
                // the live name.
                File oldFile = new File(databasesPath + CITY_DB_FILE_NAME);
                oldFile.renameTo(new File(databasesPath
                        + BAK_CITY_DB_FILE_NAME));
                file.renameTo(new File(databasesPath + CITY_DB_FILE_NAME));

                // 获取当前城市数据
                String where = "REGION_CODE=?";
                String[] args = new String[] { ((CTApplication) getApplication())
                        .getCurrentCityCode() };
                AllCityDBHelper cityDB = AllCityDBHelper
                        .getInstance(LauncherAppActivity.this);
                Cursor cursor = cityDB.select(null, where, args);
                // If the city code is not found, preferences and application state keep their old
                // values and result stays false, so the version is not saved and the download is
                // retried next launch.
                if (cursor != null && cursor.moveToFirst()) {
                    String provinceCode = cursor.getString(2);
                    String provinceId = CommTools.getProvinceId(this,
                            provinceCode);
                    Editor editor = getPreference().edit();
                    editor.putString("location_city",
                            cursor.getString(4));
                    editor.putString("location_citycode",
                            cursor.getString(1));
                    editor.putString("location_cityid",
                            cursor.getString(0));
                    editor.putString("location_provincecode",
                            provinceCode);
                    editor.putString("location_provinceid",
                            provinceId);
                    editor.commit();
                    ((CTApplication) getApplication())
                            .setCurrentCityName(cursor.getString(4));
                    ((CTApplication) getApplication())
                            .setCurrentCityCode(cursor.getString(1));
                    ((CTApplication) getApplication())
                            .setCurrentCityId(cursor.getString(0));
                    ((CTApplication) getApplication())
                            .setCurrentProvinceCode(provinceCode);
                    ((CTApplication) getApplication())
                            .setCurrentProvinceId(provinceId);
                    cursor.close();
                    cityDB.close();
                    result = true;
                }
            }
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (Exception ie) {
            ie.printStackTrace();
        }
        // The version is saved only when the current city was found in the new database.
        if (result) {
            Editor editor = getPreference().edit();
            editor.putLong("city_db_version",
                    mCityDatabaseVersion);
            editor.commit();
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case SELECTCITY:
            // A chosen city, which the selector is expected to have saved, starts the data task
            // just as a saved city does in onCreate.
            if(resultCode == RESULT_OK){
                mSetDefaultValueTask = new SetDefaultValuesTask();
                mSetDefaultValueTask.execute();
            }else{
                // Cancelling the selector clears the static reference, saves the refresh flag and
                // posts EXITAPP; msg.obj carries a click listener that reopens SelectCityActivity.
                Constant.iSelectCityActivity = null;
                writeRefreshFlag();
                Message msg = new Message();
                msg.what = Constant.EXITAPP;
                msg.obj = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LauncherAppActivity.this, SelectCityActivity.class);
                        startActivityForResult(intent, SELECTCITY);
                    }
                };
                mHandler.sendMessage(msg);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background work if it is running; the task's onCancelled
        // then saves the refresh flag and closes the same helpers.
        if (mSetDefaultValueTask != null) {
            mSetDefaultValueTask.cancel(true);
        }
        mDistrictDB.close();
        mCuisineDB.close();
    }

    /**
     * Runs the cache refresh off the UI thread. Each step is gated on mLoadDataSuccess, and the
     * outcome is handled on the UI thread in onPostExecute.
     */
    class SetDefaultValuesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset on every run, so a task restarted after a city change is not blocked by an
            // earlier failure.
            mLoadDataSuccess = true;
            // Read on the UI thread before the background work starts; doInBackground clears the
            // stored value.
            mIsChangeCity = getPreference().getBoolean(
                    "change_city", false);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // 更改城市重置缓存标志
            if (mIsChangeCity) {
                // The preference is cleared right away, but mIsChangeCity stays true, so a failure
                // later in this run still makes writeRefreshFlag set "refresh_data".
                Editor editor = getPreference().edit();
                editor.putBoolean("change_city", false);
                editor.commit();
            }
            // 设置刷新缓存标志
            refreshData = getPreference().getBoolean(
                    "refresh_data", false);
            // The flag is consumed on every run; writeRefreshFlag writes it back if this run
            // fails.
            if (refreshData) {
                Editor editor = getPreference().edit();
                editor.putBoolean("refresh_data", false);
                editor.commit();
            }
            // 获取系统配置
            getSysConfigDict();
            // 全国城市列表数据库
            if (mCityDatabaseVersion > getPreference().getLong(
                    "city_db_version", 0)) {
                // Runs only when the server version is greater than the stored one; its failure
                // does not touch mLoadDataSuccess, so the cache refresh still goes ahead.
                refreshCityDatabase();
            }
            // 设置点餐方式
            if (mOrderType != null && !mOrderType.equals("")) {
                ((CTApplication) getApplication()).setOrderType(mOrderType);
            }
            
            try {
                // A city change or a pending refresh reloads both caches without checking them;
                // otherwise each cache is reloaded only when it is outdated or empty.
                if (mIsChangeCity || refreshData) {
                    if (mLoadDataSuccess) {
                        refreshDistrictCache();
                    }
                    // Checked again so that a failed district refresh skips the cuisine download.
                    if (mLoadDataSuccess) {
                        refreshCuisineCache();
                    }
                } else {
                    // 获得地区列表
                    Cursor districtCursor = mDistrictDB.select();
                    // The district cache has no version; it is reloaded only when the table has no
                    // rows.
                    if ((districtCursor == null || districtCursor.getCount() == 0)
                            && mLoadDataSuccess) {
                        refreshDistrictCache();
                    }
                    if (districtCursor != null) {
                        districtCursor.close();
                    }
                    // 获得美食列表缓存
                    if (mCuisineDataVersion > getPreference().getLong(
                            "cuisine_data_version", 0)) {
                        // A newer server cuisine version forces a reload even when the table
                        // already has rows.
                        if (mLoadDataSuccess) {
                            refreshCuisineCache();
                        }
                    } else {
                        // With a current version, the cuisine table is reloaded only when it has
                        // no rows.
                        Cursor cuisineCursor = mCuisineDB.select();
                        if ((cuisineCursor == null || cuisineCursor.getCount() == 0)
                                && mLoadDataSuccess) {
                            refreshCuisineCache();
                        }
                        if (cuisineCursor != null) {
                            cuisineCursor.close();
                        }
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                // A database error ends the remaining steps and is treated like a failed download.
                mLoadDataSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On success the home page is started and this activity finishes; on failure the
            // screen stays, and the error message has already been posted from the background
            // steps.
            if (mLoadDataSuccess) {
                Intent intentHomePage = new Intent(LauncherAppActivity.this,
                        HomePageActivity.class);
                // CLEAR_TOP closes any activities stacked above an existing home page, so a
                // relaunch from another screen returns to a single home page.
                intentHomePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentHomePage.putExtra("Source", "LauncherAppActivity");
                startActivity(intentHomePage);
                // Only a launch from NearbyActivity opens another screen on top of the home page;
                // every other source stops at the home page.
                switch (mStartFrom) {
                case SOURCE_NEARBY: {
                    Intent intentNearby = new Intent(LauncherAppActivity.this,
                            NearbyActivity.class);
                    startActivity(intentNearby);
                }
                    break;
                case SOURCE_HOME_PAGE:
                    break;
                case SOURCE_START:
                    break;
                case SOURCE_MORE:
                    break;
                }
                finish();
            } else {
                writeRefreshFlag();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation counts as a failed run, so a forced refresh is kept for the next
            // launch.
            writeRefreshFlag();
            mDistrictDB.close();
            mCuisineDB.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean result = false;
        // Back is consumed here: the refresh flag is saved and EXITAPP is posted instead of the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            writeRefreshFlag();
            Message message = new Message();
            message.what = Constant.EXITAPP;
            mHandler.sendMessage(message);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, msg);
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Builder builder = new AlertDialog.Builder(this);
        // Builds dialogs for the UNKNOWERROR and NODATA ids; other ids go to the superclass.
        switch (id) {
        case Constant.UNKNOWERROR:
            builder.setTitle("提示");
            builder.setMessage(getString(R.string.networkerror));
            builder.setPositiveButton("确定", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommTools.exitApp(LauncherAppActivity.this);
                }
            });
            dialog = builder.create();
            // Dismissing the error dialog by any means exits the app, as the OK button does.
            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    CommTools.exitApp(LauncherAppActivity.this);
                }
            });
            break;
        case Constant.NODATA:
            builder.setTitle("提示");
            builder.setMessage("对不起，没有找到"
                    + ((CTApplication) getApplication()).getCurrentCityName()
                    + "的数据，请切换到其他城市，谢谢！");
            // The chosen city comes back through onActivityResult, which restarts the data task.
            builder.setPositiveButton("切换城市", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(LauncherAppActivity.this,
                            SelectCityActivity.class);
                    startActivityForResult(intent, SELECTCITY);
                }
            });
            // Cancelling the no-data dialog exits the app.
            builder.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CommTools.exitApp(LauncherAppActivity.this);
                }
            });
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    private void writeRefreshFlag() {
        // Writes the flag only when this run was a forced refresh; a normal run that fails needs
        // no flag, because its own version and empty-table checks will trigger again.
        if (mIsChangeCity || refreshData) {
            Log.v(TAG, "write refresh flag");
            Editor editor = getPreference().edit();
            editor.putBoolean("refresh_data", true);
            editor.commit();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again so the screen matches the new configuration.
        setContentView(R.layout.launcher);
    }

    private void initDataBase() {
        try {
            // The databases directory is created if absent, before the bundled city database is
            // copied into it.
            File file = new File("/data/data/" + getPackageName() + "/databases/");
            if (!file.exists()) {
                file.mkdir();
            }
            // "new_setup" defaults to true, so the bundled database is copied on the first run
            // only; afterwards the flag is false and the stored version is CITY_DB_FILE_VERSION.
            Boolean mNewSetup = getPreference().getBoolean("new_setup", true);
            if (mNewSetup) {
                Log.v(TAG, "copy db");
                String databasesPath = "/data/data/" + getPackageName()
                        + "/databases/";
                String databaseName = databasesPath + CITY_DB_FILE_NAME;
                file = new File(databaseName);
                // Any existing live file is deleted so the copy starts from an empty file.
                if (file.exists()) {
                    file.delete();
                }
                InputStream inputStream = getResources().openRawResource(
                        R.raw.restaurant_city);
                FileOutputStream fileOutputStream = new FileOutputStream(
                        databaseName);
                byte[] buffer = new byte[18000];
                int count = 0;
                while ((count = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, count);
                }
                fileOutputStream.close();
                inputStream.close();
                // The flag and version are saved only after the copy finishes, so an exception
                // during the copy leaves "new_setup" true and the copy is tried again on the next
                // launch.
                Editor editor = getPreference().edit();
                editor.putBoolean("new_setup", false);
                editor.putLong("city_db_version",
                        CITY_DB_FILE_VERSION);
                editor.commit();
            }
        } catch (Exception ex) {
        }
    }
}
