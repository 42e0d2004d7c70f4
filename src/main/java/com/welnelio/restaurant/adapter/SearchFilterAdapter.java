/*
 * Plain ArrayAdapter of strings that puts each string into the given text view id inside the given
 * row layout.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class SearchFilterAdapter extends ArrayAdapter<String> {

	public SearchFilterAdapter(Context context, int resource,
			int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
