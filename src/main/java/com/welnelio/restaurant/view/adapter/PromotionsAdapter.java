/*
 * Renders PromotionsInfo items as promotion rows. Each getView inflates a new
 * promotions_list_item, sets the title and a validity range, and loads the promotion picture
 * through the shared ImageLoader from the restaurant_image_url endpoint. The context is cast to
 * Activity and its application to CTApplication for the province code, so an Activity context is
 * required. The activity_image drawable is passed to the loader and is also shown when there is no
 * image id.
 */
package com.welnelio.restaurant.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.welnelio.restaurant.view.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.ImageLoader;
import com.welnelio.restaurant.view.comm.PromotionsInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * <p>促销活动列表适配器</p>
 * <p>该类主要是用于在List中加入图片控件</p>
 * <p>实现方式：重载ArrayAdapter类，并且重载getView()</p>
 */
public class PromotionsAdapter extends ArrayAdapter<PromotionsInfo> {
	private int mResource = R.layout.promotions_list_item;
	private List<PromotionsInfo> mPromotionsList = null;
	private Context mContext = null;
	private ImageLoader mImageLoader = null;
	
	/**
	 * <p>构造函数</p>
	 * @param context
	 * @param promotionsList
	 */
	public PromotionsAdapter(Context context, List<PromotionsInfo> promotionsList) {
		super(context, 0, promotionsList);
		
		mPromotionsList = promotionsList;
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
		ImageView imgPromotionsPic = (ImageView)view.findViewById(R.id.imgPromotionsPic);
		TextView tvPromotionsTitle = (TextView)view.findViewById(R.id.tvPromotionsTitle);
		TextView tvPromotionsValidate = (TextView)view.findViewById(R.id.tvPromotionsValidate);
		
		// A position past the end of the list returns the layout as inflated.
		if (mPromotionsList.size() > position)
		{
			// 获取促销活动数据
			PromotionsInfo promo = mPromotionsList.get(position);
			
			// 显示促销活动数据
			if (null != promo)
			{
				// 促销活动标题
				if (null != promo.getTitle())
				{
					tvPromotionsTitle.setText(promo.getTitle());
				}
				else
				{
					tvPromotionsTitle.setText("");
				}
				
				// 促销活动有效期限
				if (null != promo.getStartDate()
						&& null != promo.getEndDate())
				{
					// Keeps the first 10 characters of each date, e.g. a "yyyy-MM-dd HH:mm:ss"
					// value keeps its "yyyy-MM-dd" part. A value shorter than 10 characters throws
					// StringIndexOutOfBoundsException.
					tvPromotionsValidate.setText(promo.getStartDate().substring(0, 10) + " 至 " + promo.getEndDate().substring(0, 10));
				}
				else
				{
					tvPromotionsValidate.setText("");
				}
				
				
				// 促销活动图片
				if (null != promo.getImageId())
				{
					// 组装URL内容
					HashMap<String, String> hashReq = new HashMap<String, String>(); 

					hashReq.put("version", "1.0");
					hashReq.put("id", promo.getImageId());
					hashReq.put("width", "100");
					hashReq.put("height", "100");
					hashReq.put("mode", "1");
					hashReq.put("provinceCode", ((CTApplication)((Activity) mContext).getApplication()).getCurrentProvinceCode());
					
					String sPromotionsPic = mContext.getString(R.string.restaurant_image_url) 
							+ "?method=getById&req="
							+ URLEncoder.encode(CommTools.getJSONObjectString(hashReq).toString());
			        imgPromotionsPic.setTag(sPromotionsPic);
			        // This overload also passes R.drawable.activity_image, the same drawable set
			        // below when no image id exists.
			        mImageLoader.DisplayImage(sPromotionsPic,(Activity) mContext, imgPromotionsPic, R.drawable.activity_image, null);
				}
				else
				{
					// 如果不存在图片，直接显示默认图片
					imgPromotionsPic.setImageResource(R.drawable.activity_image);
				}
			}
		}
		return view;
	}
}
