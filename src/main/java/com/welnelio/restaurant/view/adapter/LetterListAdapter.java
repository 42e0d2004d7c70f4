/*
 * Abstract base for adapters over a CityInfo list: count, items and ids come from mCitylist, and
 * getView hands every row to the subclass's setTheView.
 */
package com.welnelio.restaurant.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welnelio.restaurant.view.comm.CityInfo;

import java.util.ArrayList;

public abstract class LetterListAdapter extends BaseAdapter {

	/**
	 * Package-private, so subclasses in this package can set it directly; getCount dereferences
	 * it, so it must be set before the list is shown.
	 */
	ArrayList<CityInfo> mCitylist;
	
	Activity mActivity;

	public LetterListAdapter() {
	}

	public LetterListAdapter(Activity activity, ArrayList<CityInfo> list) {
		mCitylist = list;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mCitylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mCitylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setTheView(position, convertView, parent);
	}

	public abstract View setTheView(int position, View convertView,ViewGroup parent);

}
