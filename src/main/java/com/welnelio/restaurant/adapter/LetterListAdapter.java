/*
 * Abstract list adapter over a city list: it answers count, item and id itself and hands row
 * building to the subclass through setTheView.
 */
package com.welnelio.restaurant.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welnelio.restaurant.entity.CityInfo;

import java.util.ArrayList;

public abstract class LetterListAdapter extends android.widget.BaseAdapter {
	ArrayList<CityInfo> mCitylist = null;
	Activity mActivity = null;

	/**
	 * Leaves mCitylist null, so getCount throws until a subclass assigns the list.
	 */
	public LetterListAdapter() {
	}

	public LetterListAdapter(Activity activity, ArrayList<CityInfo> l) {
		mCitylist = l;
		mActivity = activity;
	}

	public int getCount() {
		return mCitylist.size();
	}

	public Object getItem(int position) {
		return mCitylist.get(position);
	}

	/**
	 * The id is simply the row position.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return setTheView(position, convertView, parent);
	}

	public abstract View setTheView(int position, View convertView,
			ViewGroup parent);

}
