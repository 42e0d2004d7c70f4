/*
 * Renders LocalFoodInfo items as rows of the local food list. Each getView inflates a new
 * local_food_list_item, fills name and introduction, and loads a picture through the shared
 * ImageLoader using a URL built from the image id. It also wires the "more" text to open
 * LocalFoodDetailDescActivity for that item. The context is cast to Activity and its application
 * to CTApplication for the current province code, so it must be an Activity.
 */
package com.welnelio.restaurant.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.view.LocalFoodDetailDescActivity;
import com.welnelio.restaurant.view.R;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.ImageLoader;
import com.welnelio.restaurant.view.comm.LocalFoodInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * <p>本地美食列表适配器</p>
 * <p>该类主要是用于在List中加入图片控件</p>
 * <p>实现方式：重载ArrayAdapter类，并且重载getView()</p>
 */
public class LocalFoodAdapter extends ArrayAdapter<LocalFoodInfo> {
	private int mResource = R.layout.local_food_list_item;
	private List<LocalFoodInfo> mLocalFoodList = null;
	private Context mContext = null;
	/**
	 * Created and cleared once in the constructor, then shared by every row.
	 */
	private ImageLoader mImageLoader = null;
	
	/**
	 * <p>构造函数</p>
	 * @param context
	 * @param localFoodList
	 */
	public LocalFoodAdapter(Context context, List<LocalFoodInfo> localFoodList) {
		super(context, 0, localFoodList);
		
		mLocalFoodList = localFoodList;
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
		mImageLoader.clearCache();
	}
	
	/**
	 * <p>必须重载此方法</p>
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(mResource, null);
		
		// 定义View中的组件内容
		ImageView imgLocalFoodPic = (ImageView)view.findViewById(R.id.imgPic);
		TextView tvLocalFoodName = (TextView)view.findViewById(R.id.tvName);
		TextView tvLoalFoodDesc = (TextView)view.findViewById(R.id.tvDesc);
		TextView tvLocalFoodDescMore = (TextView)view.findViewById(R.id.tvDescMore);
		
		// A position past the end of the list returns the layout with no data and no click
		// handler.
		if (mLocalFoodList.size() > position)
		{
			// 获取本地美食数据
			LocalFoodInfo localFood = mLocalFoodList.get(position);
			
			// 显示本地美食数据
			if (null != localFood)
			{
				// 本地美食名称
				tvLocalFoodName.setText(localFood.getName());
				
				// 本地美食简介
				tvLoalFoodDesc.setText(localFood.getIntroduce());
				
				// 本地美食图片
				if (null != localFood.getImageId())
				{
					// 组装URL内容
					HashMap<String, String> hashReq = new HashMap<String, String>(); 

					hashReq.put("version", "1.0");
					hashReq.put("id", localFood.getImageId());
					hashReq.put("width", "100");
					// Asks for a 100 by 100 image; the map becomes JSON through CommTools, is
					// URL-encoded and sent as req to the restaurant_image_url endpoint with method
					// getById.
					hashReq.put("height", "100");
					hashReq.put("mode", "1");
					hashReq.put("provinceCode", ((CTApplication)((Activity) mContext).getApplication()).getCurrentProvinceCode());
					
					String sLocalFoodPic = mContext.getString(R.string.restaurant_image_url) 
									+ "?method=getById&req="
									+ URLEncoder.encode(CommTools.getJSONObjectString(hashReq).toString());
			        imgLocalFoodPic.setTag(sLocalFoodPic);
			        mImageLoader.DisplayImage(sLocalFoodPic,(Activity) mContext, imgLocalFoodPic, null);
				}
				else
				{
					// 如果不存在图片，直接显示默认图片
					imgLocalFoodPic.setImageResource(R.drawable.default_image);
				}
				
				// 设置本地美食详细描述事件
				tvLocalFoodDescMore.setTag(localFood);
				
				tvLocalFoodDescMore.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						LocalFoodInfo localFood = (LocalFoodInfo)v.getTag();
						
						// 显示本地美食详细描述页面
						Intent descIntent = new Intent(mContext, LocalFoodDetailDescActivity.class);
						// With no tag, the detail activity still starts, only without extras.
						if (localFood != null) {
							// The detail screen receives the item only through these four extra
							// keys.
							descIntent.putExtra("LocalFoodId", localFood.getLocalFoodId());
							descIntent.putExtra("LocalFoodName", localFood.getName());
							descIntent.putExtra("LocalFoodDesc", localFood.getIntroduce());
							descIntent.putExtra("LocalFoodImageId", localFood.getImageId());
						}
						mContext.startActivity(descIntent);
					}
				});
			}
		}
		return view;
	}
}
