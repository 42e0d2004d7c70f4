/*
 * Wraps a keyword field, a search icon and a history list loaded from SearchHistoryDBHelper.
 * Typing filters the list through the adapter. The Enter key, the icon or a tapped history row
 * each lead to startSearch, which stores a non-empty keyword with the current time, rebuilds the
 * list and reports the keyword to the OnSearchClickListener. refreshData always adds one extra row
 * after the stored keywords: a clear label when history exists, or a none label when it is empty.
 * The list is shown only while the keyword field has focus.
 */
package com.welnelio.restaurant.usercontrol;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welnelio.restaurant.adapter.SearchFilterAdapter;
import com.welnelio.restaurant.database.SearchHistoryDBHelper;
import com.welnelio.restaurant.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchControl extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Row texts added by refreshData. Clicks compare row text against these values, so a stored
     * keyword equal to one of them is handled as that row.
     */
    private final String SEARCH_HISTORY_CLEAR = "清空搜索记录";
    private final String SEARCH_HISTORY_NONE = "没有搜索记录";
    private Context mContext;
    private EditText mEtKeyword;
    private ImageView mImgSearch;
    private ListView mLv;
    private SearchHistoryDBHelper mDB;
    private SearchFilterAdapter mAdapter;
    /**
     * Number of stored keywords from the last refreshData, not counting the extra label row.
     */
    private int mDataCount;

    public SearchControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_control, this,
                true);
        mContext = context;
        mDB = SearchHistoryDBHelper.getInstance(mContext);
        mEtKeyword = (EditText) findViewById(R.id.etKeyword);
        mImgSearch = (ImageView) findViewById(R.id.imgSearch);

        mLv = (ListView) findViewById(R.id.lv);

        mImgSearch.setOnClickListener(this);
        mEtKeyword.setOnFocusChangeListener(this);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (parent != null && parent.getAdapter() != null
                        && parent.getAdapter().getItem(position) != null) {
                    // Three cases: the clear row deletes all history and reloads; the none row
                    // does nothing; any other row is copied into the field with the cursor at its
                    // end and then searched, which passes it to insert again with a new time.
                    String loadItem = (String) parent.getAdapter().getItem(position);
                    if (loadItem.equals(SEARCH_HISTORY_CLEAR)) {
                        mDB.deleteAll();
                        refreshData();
                    } else if (!loadItem.equals(SEARCH_HISTORY_NONE)) {
                        mEtKeyword.setText(loadItem);
                        mEtKeyword.setSelection(loadItem.length());
                        startSearch(view);
                    }
                }
            }
        });
        mEtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Relies on mAdapter from refreshData, which the constructor calls before any text
                // can change. Each refresh replaces the adapter, so the filter applies to the
                // newest one.
                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtKeyword.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key release only and consumes it, so one Enter press searches once; key
                // down and all other keys pass on to the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    startSearch(v);
                    return true;
                }
                return false;
            }
            
        });
        
        refreshData();
    }

    public interface OnSearchClickListener {
        public void onSearchClick(View v, String filterString);
    };

    private OnSearchClickListener mOnSearchClickListener;

    public OnSearchClickListener getOnSearchClickListener() {
        return mOnSearchClickListener;
    }

    /**
     * With no listener set, searches still record history but report nothing.
     */
    public void setOnSearchClickListener(OnSearchClickListener mOnSearchClickListener) {
        this.mOnSearchClickListener = mOnSearchClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSearch:
                startSearch(v);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etKeyword:
                if(hasFocus)
                    mLv.setVisibility(View.VISIBLE);
                else
                    mLv.setVisibility(View.GONE);
                    
                break;
        }
    }

    private void refreshData() {
        Cursor c = mDB.select();

        List<String> data = new ArrayList<String>();
        if (c != null && c.getCount() > 0) {
            // Example: three stored keywords give mDataCount 3 and four rows ending with the clear
            // label, while an empty table gives mDataCount 0 and the single none row.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                data.add(c.getString(SearchHistoryDBHelper.KEYWORD_INDEX));// keyword;
                c.moveToNext();
            }
            c.close();
        }

        mDataCount = data.size();
        if (mDataCount == 0) {
            data.add(SEARCH_HISTORY_NONE);
        } else {
            data.add(SEARCH_HISTORY_CLEAR);
        }
        mAdapter = new SearchFilterAdapter(mContext, R.layout.search_control_list_item,
                android.R.id.text1, data);

        mLv.setAdapter(mAdapter);
    }

    private void startSearch(View v) {
        // An empty keyword is neither stored nor reloaded, but the listener is still called with
        // the empty string.
        if (mEtKeyword.getText() != null) {

            String keyword = mEtKeyword.getText().toString();
            if (!keyword.equals("")) {
                keyword = mEtKeyword.getText().toString();
                mDB.insert(keyword, null, Calendar.getInstance()
                        .getTimeInMillis());
                refreshData();
            }
            if (mOnSearchClickListener != null)
                mOnSearchClickListener.onSearchClick(v, keyword);
        }
    }
}
