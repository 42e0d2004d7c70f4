/*
 * Renders CouponInfo items as coupon list rows. Each getView inflates a new coupon_list_item,
 * fills merchant name, title, cuisine, district and download count, and asks the shared
 * ImageLoader for the coupon picture through a URL built from the image id. The context is cast to
 * Activity and its application to CTApplication, which supplies the current province and city
 * codes, so the adapter needs an Activity context. The download-count block is hidden whenever
 * CommTools reports that the current city is outside business hours.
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
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.CouponInfo;
import com.welnelio.restaurant.view.comm.ImageLoader;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * <p>优惠券页面列表适配器</p>
 * <p>该类主要是用于在List中加入图片控件</p>
 * <p>实现方式：重载ArrayAdapter类，并且重载getView()</p>
 */
public class CouponAdapter extends ArrayAdapter<CouponInfo> {
	private int mResource = R.layout.coupon_list_item;
	private List<CouponInfo> mCouponList = null;
	private Context mContext = null;
	/**
	 * One loader per adapter; every row's image request goes through it.
	 */
	private ImageLoader mImageLoader = null;
	
	/**
	 * <p>构造函数</p>
	 * @param context
	 * @param couponList
	 */
	public CouponAdapter(Context context, List<CouponInfo> couponList) {
		super(context, 0, couponList);
		
		mCouponList = couponList;
		mContext = context;
		mImageLoader = new ImageLoader(mContext);
		// Clears the loader's cache right after creating it, before any row asks for an image.
		mImageLoader.clearCache();
	}
	
	/**
	 * <p>必须重载此方法</p>
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(mResource, null);
		
		// 定义View中的组件内容
		ImageView imgCouponPic = (ImageView)view.findViewById(R.id.imgCouponPic);
		TextView tvCompanyName = (TextView)view.findViewById(R.id.tvCompanyName);
		TextView tvCouponTitle = (TextView)view.findViewById(R.id.tvCouponTitle);
		TextView tvCuisine = (TextView)view.findViewById(R.id.tvCuisine);
		TextView tvDistrict = (TextView)view.findViewById(R.id.tvDistrict);
		TextView tvCouponDownloadCount = (TextView)view.findViewById(R.id.tvCouponDownloadCount);
		View viewCouponDownloadCount = view.findViewById(R.id.layoutCouponDownloadCount);
		
		// A position past the end of the list returns the row as inflated, with no data filled in.
		if (mCouponList.size() > position)
		{
			// 获取优惠券数据
			CouponInfo coupon = mCouponList.get(position);
			
			// 显示优惠券数据
			if (null != coupon)
			{
				// 商户名称
				if (null != coupon.getCompanyName())
				{
					tvCompanyName.setText(coupon.getCompanyName());
				}
				else
				{
					// A null field becomes empty text rather than leaving whatever the layout
					// holds.
					tvCompanyName.setText("");
				}
				
				// 优惠券标题
				if (null != coupon.getTemplateName())
				{
					tvCouponTitle.setText(coupon.getTemplateName());
				}
				else
				{
					tvCouponTitle.setText("");
				}
				
				// 取得菜系名称
				if (null != coupon.getCuisineFirstName())
				{
					tvCuisine.setText(coupon.getCuisineFirstName());
				}
				else
				{
					tvCuisine.setText("");
				}
				
				// 取得地区名称
				if (null != coupon.getDistrictName())
				{
					tvDistrict.setText(coupon.getDistrictName());
				}
				else
				{
					tvDistrict.setText("");
				}
				
				// 下载数
				tvCouponDownloadCount.setText(coupon.getDownloadCount() + "");
				
				// 优惠券图片
				if (null != coupon.getImageId())
				{
					// 组装URL内容
					HashMap<String, String> hashReq = new HashMap<String, String>(); 

					hashReq.put("version", "1.0");
					hashReq.put("imageId", coupon.getImageId());
					// Asks for a 100 by 80 image; the parameters become JSON through CommTools,
					// are URL-encoded and sent as the req query parameter to the coupon_image_url
					// endpoint with method getCouponImg.
					hashReq.put("width", "100");
					hashReq.put("height", "80");
					hashReq.put("mode", "1");
					hashReq.put("provinceCode", ((CTApplication)((Activity) mContext).getApplication()).getCurrentProvinceCode());
					
					String sCouponPic = mContext.getString(R.string.coupon_image_url) 
							+ "?method=getCouponImg&req="
							+ URLEncoder.encode(CommTools.getJSONObjectString(hashReq).toString());
			        // The ImageView carries its own URL as its tag when it is handed to
			        // DisplayImage.
			        imgCouponPic.setTag(sCouponPic);
			        mImageLoader.DisplayImage(sCouponPic,(Activity) mContext, imgCouponPic, null);
				}
				else
				{
					//如果不存在图片，直接显示默认图片
					imgCouponPic.setImageResource(R.drawable.default_image);
				}
				
				//如果不在营业时间段，则不显示下载量
				boolean isBusinessOpen = CommTools.isBusinessOpen(mContext, ((CTApplication)((Activity) mContext).getApplication()).getCurrentCityCode());
				// Only hides the block; when the city is open, the block keeps the layout's
				// visibility.
				if(!isBusinessOpen){
					viewCouponDownloadCount.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}
}
