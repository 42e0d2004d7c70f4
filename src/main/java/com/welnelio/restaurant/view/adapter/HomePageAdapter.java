/*
 * Supplies the six fixed entries of the home page grid from two parallel arrays, one of titles and
 * one of icon resources, inflating home_page_content_gv_item for each cell.
 */
package com.welnelio.restaurant.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;

public class HomePageAdapter extends BaseAdapter
{
	private int mResource = R.layout.home_page_content_gv_item;
	
	private Context mContext;
	
	/**
	 * Index i here pairs with index i of mContentPicArray, so both arrays must keep the same
	 * length and order.
	 */
	private String[] mContentTitleArray = {"附近", "搜索", "本地美食", "排行榜", "优惠券", "活动"};
	
	private Integer[] mContentPicArray = {R.drawable.ico_near_normal, R.drawable.ico_search_normal, R.drawable.ico_local_food_normal, R.drawable.ico_sort_normal, R.drawable.ico_sale_normal, R.drawable.ico_activity_normal};

	public HomePageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount()
	{
		// The count comes from the icon array; a shorter title array would make getView throw
		// ArrayIndexOutOfBoundsException.
		return mContentPicArray.length;
	}

	@Override
	public Object getItem(int position) 
	{
		// No data object backs a cell; callers identify an entry by its position alone.
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(mResource, null);
		
		TextView tvContentTitle = (TextView)view.findViewById(R.id.tvContentTitle);
		ImageView imgContentPic = (ImageView)view.findViewById(R.id.imgContentPic);
		
		tvContentTitle.setText(mContentTitleArray[position]);
		imgContentPic.setImageResource(mContentPicArray[position]);
		
		return view;
	}

}
