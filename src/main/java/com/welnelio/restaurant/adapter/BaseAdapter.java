/*
 * Generic list adapter over a list the caller owns: it inflates one layout resource per row and
 * reuses recycled row views. Subclasses call super.getView to get the row and then fill its
 * widgets from mDataList.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected Context mContext;
	/**
	 * Stored by reference, so the caller's changes show after notifyDataSetChanged. It may be
	 * null.
	 */
	protected List<T> mDataList;
	private int mLayoutRes;

	public BaseAdapter(Context context, int layoutRes, List<T> dataList) {
		mContext = context;
		mLayoutRes = layoutRes;
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// parent supplies layout params only; attachToRoot is false because the list view adds
			// the row itself.
			convertView = LayoutInflater.from(mContext).inflate(mLayoutRes,
					parent, false);
		}
		return convertView;
	}
}
