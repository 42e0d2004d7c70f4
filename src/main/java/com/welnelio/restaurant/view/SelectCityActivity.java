/*
 * Lets the user pick a city from a sectioned list or from an auto-complete box, and records the
 * choice. City rows come from AllCityDBHelper. Hot cities come from the IS_FREQUENT query opened
 * in initDBHelper. The rest are grouped by first letter, and each group starts with a header entry
 * whose city name is "-1". Both ways of choosing write the same six preference keys, copy the same
 * values into CTApplication, set RESULT_OK and finish.
 */
package com.welnelio.restaurant.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.welnelio.restaurant.view.adapter.CityListAdapter;
import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CityInfo;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.database.AllCityDBHelper;

import java.util.ArrayList;

public class SelectCityActivity extends CityListBaseActivity {
    
    /**
     * Fetched in onCreate. onPause and onResume use it with auto_text's window token.
     */
    InputMethodManager imm;
    
    /**
     * Set in initDBHelper. Every city query, including the auto-complete lookup, goes through this
     * helper, and onDestroy closes it.
     */
    private AllCityDBHelper mAllDB;
    
    /**
     * Opens the picker for a result. The int named resultCode is passed to startActivityForResult
     * as the request code, so the caller gets it back in onActivityResult. selectName must be
     * non-null because toString is called on it.
     */
    public static void launch(Activity activity, String selectName,
            int resultCode) {
        Intent from_intent = new Intent(activity, SelectCityActivity.class);
        from_intent.putExtra("selectCityName", selectName.toString());
        activity.startActivityForResult(from_intent, resultCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    
    @Override
    public void setTheContentView() {
        setContentView(R.layout.select_city);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void setListViewOnItemClickListener() {
        mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                // Header rows carry the name "-1" and have no city data, so clicks on them do
                // nothing.
                if (!"-1".equals(citylist.get(pos).getCityName())) {
                    String provinceCode = citylist.get(pos).getProvinceCode();
                    String provinceId = CommTools.getProvinceId(SelectCityActivity.this, provinceCode);
                    SharedPreferences.Editor editor = getPreference().edit();
                    editor.putString("location_city", citylist.get(pos)
                            .getCityName());
                    editor.putString("location_citycode", citylist.get(pos)
                            .getCityCode());
                    editor.putString("location_provincecode", provinceCode);
                    editor.putString("location_cityid", citylist.get(pos)
                            .getCityId());
                    editor.putString("location_provinceid", provinceId);
                    editor.putBoolean("change_city", true);
                    // commit writes synchronously, so the values are stored before finish returns
                    // control to the caller.
                    editor.commit();

                    ((CTApplication) getApplication()).setCurrentCityName(citylist.get(pos).getCityName());
                    ((CTApplication) getApplication()).setCurrentCityCode(citylist.get(pos).getCityCode());
                    ((CTApplication) getApplication()).setCurrentCityId(citylist.get(pos).getCityId());
                    ((CTApplication) getApplication()).setCurrentProvinceId(provinceId);
                    ((CTApplication) getApplication()).setCurrentProvinceCode(provinceCode);

                    // Tells the caller, via onActivityResult, that a new city was saved.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Builds the suggestion list for auto_text from citylist, so citylist must already be filled.
     */
    @Override
    public void initAutoData() {
        ArrayList<String> arrlist = new ArrayList<String>();
        // Starts at mHotCount, so the first mHotCount entries of citylist are not added as
        // suggestions.
        for (int i = mHotCount; i < citylist.size(); i++) {
            CityInfo addrInfo = citylist.get(i);
            // Header rows have no first pinyin and are skipped here, as is any city missing a name
            // or a first pinyin.
            if (null != addrInfo.getFirstPy() && null != addrInfo.getCityName()) {
                arrlist.add(addrInfo.getCityName());
                // Each city is added twice, once by name and once as "firstPy,name". Typing either
                // the pinyin initials or the name finds it. For example, "abc,Name" is matched by
                // typing "abc".
                arrlist.add(addrInfo.getFirstPy() + "," + addrInfo.getCityName());
            }
        }

        aAdapter = new ArrayAdapter<String>(SelectCityActivity.this, R.layout.auto_dropdown_item, R.id.auto_dropdown_item_text, arrlist);
    }

    @Override
    public void setAutoCompleteTextViewOnItemClickListener() {
        auto_text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int pos, long id) {
                String text = aAdapter.getItem(pos);
                String city = text;
                // A suggestion of the "firstPy,name" form is reduced to the part after the comma.
                // "abc,Name" becomes "Name", which is then trimmed and looked up by exact NAME
                // among rows whose TYPE is "2".
                if (text.contains(",")) {
                    String[] v_arr = text.split(",");
                    city = v_arr[1];
                }
                String selection = "TYPE=? AND NAME=?";
                String[] selectionArgs = new String[] { "2", city.trim() };
                Cursor cursor = mAllDB.select(null, selection, selectionArgs);
                // Only the first matching row is used. If no row matches, the click does nothing
                // and the picker stays open.
                if (cursor.moveToFirst()) {
                    // The column positions match those used by addCityFirstLetter: 0 is the city
                    // id, 1 the city code, 2 the province code and 4 the city name.
                    String provinceCode = cursor.getString(2);
                    String provinceId = CommTools.getProvinceId(SelectCityActivity.this, provinceCode);
                    SharedPreferences.Editor editor = getPreference().edit();
                    editor.putString("location_city", cursor.getString(4));
                    editor.putString("location_citycode", cursor.getString(1));
                    editor.putString("location_cityid", cursor.getString(0));
                    editor.putString("location_provincecode", provinceCode);
                    editor.putString("location_provinceid", provinceId);
                    editor.putBoolean("change_city", true);
                    editor.commit();
                    
                    ((CTApplication) getApplication()).setCurrentCityName(cursor.getString(4));
                    ((CTApplication) getApplication()).setCurrentCityCode(cursor.getString(1));
                    ((CTApplication) getApplication()).setCurrentCityId(cursor.getString(0));
                    ((CTApplication) getApplication()).setCurrentProvinceCode(provinceCode);
                    ((CTApplication) getApplication()).setCurrentProvinceId(provinceId);
                    
                    cursor.close();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }
        
    @Override
    public void setAdapter() {
        // The list must carry the id android.R.id.list in the select_city layout, or this lookup
        // returns null.
        mAllListView = (ListView) findViewById(android.R.id.list);
        
        llAdapter = new CityListAdapter(SelectCityActivity.this, citylist);
        mAllListView.setAdapter(llAdapter);
    }

    @Override
    public void setFirstletter() {
        // Element 0 is the heading for hot cities. The remaining elements are the letters used for
        // grouping.
        mCityFirstLetter = getResources()
                .getStringArray(R.array.city_first_letter);
    }
    
    @Override
    public void addCityFirstLetter() {
        if (mCityFirstLetter.length > 0) {
            // 下标从1开始，第0项留给热门城市
            for (int index = 1; index < mCityFirstLetter.length; index++) {
                String first_letter = mCityFirstLetter[index];
                String selection = "TYPE=? AND FIRST_PY like ?";
                // The LIKE pattern "letter%" matches rows whose FIRST_PY starts with that letter.
                String[] selectionArgs = new String[] { "2", first_letter + "%" };
                Cursor cursor = mAllDB.select(null, selection, selectionArgs);
                if (cursor != null) {
                    // On a fresh cursor, moveToNext moves to the first row. A letter with no
                    // matching rows therefore adds neither a header nor any cities.
                    if (cursor.moveToNext()) {
                        CityInfo addr = new CityInfo();
                        addr.setFirstLetter(first_letter);
                        addr.setCityName("-1");
                        citylist.add(addr);
                        // The first row is already current when the loop starts. Each pass reads
                        // one row and then advances, until the cursor moves past the last row.
                        while (!cursor.isAfterLast()) {
                            CityInfo citinfo = new CityInfo();
                            citinfo.setFirstPy(cursor.getString(6));
                            if (null != citinfo.getFirstPy()
                                    && citinfo.getFirstPy().length() > 0) {
                                // The first letter is taken only from a non-empty first pinyin,
                                // because substring(0, 1) would throw on an empty string.
                                citinfo.setFirstLetter(cursor.getString(6)
                                        .substring(0, 1));
                            }
                            citinfo.setCityName(cursor.getString(4));
                            citinfo.setCityCode(cursor.getString(1));
                            citinfo.setCityId(cursor.getString(0));
                            citinfo.setProvinceCode(cursor.getString(2));
                            citylist.add(citinfo);
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            }
        }
    }
    
    @Override
    public void addHotCityFirstLetter() {
        // Needs mHotCursor from initDBHelper. If that query returned null, no hot section is
        // added.
        if (mCityFirstLetter.length > 0) {
            // 第0项为热门城市的标题字母
            String hotletter = mCityFirstLetter[0];
            if (null != mHotCursor) {
                if (mHotCursor.moveToNext()) {
                    CityInfo addr3 = new CityInfo();
                    addr3.setCityName("-1");
                    addr3.setFirstLetter(hotletter);
                    citylist.add(addr3);
                    while (!mHotCursor.isAfterLast()) {
                        CityInfo citinfo = new CityInfo();
                        citinfo.setFirstPy(mHotCursor.getString(6));
                        // Hot entries get the fixed first letter "1" instead of a letter taken
                        // from their pinyin, unlike the per-letter entries.
                        citinfo.setFirstLetter("1");
                        citinfo.setCityName(mHotCursor.getString(4));
                        citinfo.setCityCode(mHotCursor.getString(1));
                        citinfo.setCityId(mHotCursor.getString(0));
                        citinfo.setProvinceCode(mHotCursor.getString(2));
                        citylist.add(citinfo);
                        mHotCursor.moveToNext();
                    }
                }
                // The cursor is closed after one pass. It cannot be read again unless initDBHelper
                // queries it anew.
                mHotCursor.close();
            }
        }
    }

    @Override
    public void initDBHelper() {

        // auto_text is bound here, not in onCreate. Both the auto-complete listener and the
        // keyboard handling in onPause and onResume depend on it.
        auto_text = (AutoCompleteTextView) findViewById(R.id.change_city_auto_text);
        mAllDB = AllCityDBHelper.getInstance(SelectCityActivity.this);
        // The ORDER BY is appended to the selection string. CAST makes the sort numeric, so a
        // SORT_VALUE of "10" comes after "9" rather than after "1".
        String selection = "IS_FREQUENT = '1' ORDER BY CAST(SORT_VALUE AS INTEGER)";
        mHotCursor = mAllDB.select(null, selection, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        imm.hideSoftInputFromInputMethod(auto_text.getWindowToken(), 0);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        auto_text.requestFocus();
        // Focus is requested first so the soft keyboard opens on the auto-complete box.
        imm.showSoftInputFromInputMethod(auto_text.getWindowToken(), 0);
    }
    
    @Override
    public void onDestroy() {
        // mAllDB is set only in initDBHelper, so it can still be null here.
        if (null != mAllDB) {
            mAllDB.close();
        }
        super.onDestroy();
    }
}
