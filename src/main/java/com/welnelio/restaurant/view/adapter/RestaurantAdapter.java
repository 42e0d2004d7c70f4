/*
 * Binds each RestaurantInfo in the list to a freshly inflated row, filling its text fields,
 * showing feature icons for "1" or "Y" flags and requesting a thumbnail through ImageLoader. After
 * the data is bound, the list type given to the constructor decides whether the district, distance
 * and row number are shown, overriding visibility set earlier. Each adapter owns its ImageLoader,
 * whose cache is cleared at construction and again by clearImageCache.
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
import com.welnelio.restaurant.view.comm.ImageLoader;
import com.welnelio.restaurant.view.comm.RestaurantInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class RestaurantAdapter extends ArrayAdapter<RestaurantInfo> {

	private List<RestaurantInfo> mRestaurantList;
	private Context mContext;
	private int mType;
	/**
	 * Row layout inflated for every position in getView.
	 */
	private int mResource = R.layout.restaurant_list_item;
	private ImageLoader mImageLoader;

	// ListView from where the request is coming from.
	public static final int TYPE_SEARCH_RESULT_LIST = 0;
	/**
	 * Values for mType; any other value skips the visibility switch at the end of getView, leaving
	 * visibility as the data binding set it.
	 */
	public static final int TYPE_NEARBY_LIST = 1;
	public static final int TYPE_OTHER_LIST = 2;

	/** Custom Adapter 构造方法
	 * @param context 上下文
	 * @param resList 饭店List
	 * @param type 类型
	 */
	public RestaurantAdapter(Context context, List<RestaurantInfo> resList,
			int type) {
		// Resource id 0 is passed because getView inflates mResource itself rather than using
		// ArrayAdapter's default row creation.
		super(context, 0, resList);
		mRestaurantList = resList;
		mContext = context;
		mType = type;
		mImageLoader = new ImageLoader(context);
		// Each new adapter starts from an empty image cache.
		mImageLoader.clearCache();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// A new row is inflated on every call and convertView is never reused, so each row pays a
		// full inflate plus all the findViewById lookups below.
		View view = inflater.inflate(mResource, null);

		TextView tvResName = (TextView) view.findViewById(R.id.tvResName);
		ImageView imgStar = (ImageView) view.findViewById(R.id.imgStar);
		TextView tvResType = (TextView) view.findViewById(R.id.tvResType);
		TextView tvResDistrictName = (TextView) view
				.findViewById(R.id.tvResDistrict);
		TextView tvResPrice = (TextView) view.findViewById(R.id.tvAvgPrice);
		ImageView imgResCard = (ImageView) view.findViewById(R.id.imgCard);
		ImageView imgResPark = (ImageView) view.findViewById(R.id.imgPark);
		ImageView imgResBox = (ImageView) view.findViewById(R.id.imgRoom);
		TextView tvDistance = (TextView) view.findViewById(R.id.tvResDistance);
		ImageView imgResWelnelio = (ImageView) view
				.findViewById(R.id.imgWelnelio);
		ImageView imgResPic = (ImageView) view.findViewById(R.id.imgResPic);
		final ImageView imgCoupon = (ImageView) view.findViewById(R.id.imgCoupon);
		final TextView tvMapId = (TextView) view.findViewById(R.id.tvMapId);
		RestaurantInfo res = null;
		// If position is past the end of the list, res stays null, the row keeps its layout
		// defaults, and only the type switch below is applied.
		if (mRestaurantList.size() > position) {
			res = mRestaurantList.get(position);
		}
		if (res != null) {
			if (res.getName() != null) {
				tvResName.setText(res.getName());
			}

			// A star level of 0 leaves the layout's default star image.
			if (res.getStarLevel() != 0) {
				imgStar.setImageResource(CommTools.getStar(res.getStarLevel()));
			}
			if (res.getCuisineFirstName() != null) {
				tvResType.setText(res.getCuisineFirstName());
			}

			if (res.getDistrictName() != null
					&& !res.getDistrictName().equals("")) {
				tvResDistrictName.setText(res.getDistrictName());
			}

			if (res.getIsSupportCard() != null
					&& res.getIsSupportCard().equals("1")) {
				imgResCard.setVisibility(View.VISIBLE);
			} else {
				imgResCard.setVisibility(View.GONE);
			}

			if (res.getIsParking() != null && res.getIsParking().equals("1")) {
				imgResPark.setVisibility(View.VISIBLE);
			} else {
				imgResPark.setVisibility(View.GONE);
			}

			if (res.getIsReserveRoom() != null
					&& res.getIsReserveRoom().equals("1")) {
				imgResBox.setVisibility(View.VISIBLE);
			} else {
				imgResBox.setVisibility(View.GONE);
			}

			if ("1".equals(res.getBookingStatus())) {
				imgResWelnelio.setVisibility(View.VISIBLE);
			} else {
				imgResWelnelio.setVisibility(View.GONE);
			}
			if(res.getCouponFlag() != null && res.getCouponFlag().equals("Y")) {
				imgCoupon.setVisibility(View.VISIBLE);
			} else {
				imgCoupon.setVisibility(View.GONE);
			}
			// A distance of 350 becomes "350米"; 0 hides the field, but the TYPE_NEARBY_LIST branch
			// below makes it visible again with the layout's default text.
			if (res.getDistance() != 0) {
				tvDistance.setText(new StringBuilder(String.valueOf(res
						.getDistance())).append("米").toString());
			} else {
				tvDistance.setVisibility(View.GONE);
			}
			// Text is cleared when CommTools returns 0; for example, 88 gives "人均：￥88".
			int avgPrice = CommTools.getAveragePrice(res.getLowAverageCost(),
					res.getHigtAverageCost());
			tvResPrice.setText(avgPrice != 0 ? "人均：￥" + avgPrice : "");
			// The row number is 1-based, so position 0 shows "1".
			tvMapId.setText(new StringBuilder(String.valueOf(position + 1)).toString());

			// The request map is turned into a JSON string by CommTools, URL-encoded and sent as
			// the req parameter with method=getById, asking for a 100x80 image; mContext must be
			// an Activity because of the casts.
			if (res.getImageById() != null) {
				HashMap<String, String> hashReq = new HashMap<String, String>();
				hashReq.put("version", "1.0");
				hashReq.put("id", res.getImageById());
				hashReq.put("width", "100");
				hashReq.put("height", "80");
				hashReq.put("mode", "1");
				hashReq.put("provinceCode", ((CTApplication) ((Activity) mContext).getApplication()).getCurrentProvinceCode());
				String resPicUrl = mContext
						.getString(R.string.restaurant_image_url)
						+ "?method=getById&req="
						+ URLEncoder.encode(CommTools.getJSONObjectString(
								hashReq).toString());
				// The view tag records the URL requested for this image view before loading
				// starts.
				imgResPic.setTag(resPicUrl);
				// 展现图片
				mImageLoader.DisplayImage(resPicUrl, (Activity) mContext,
						imgResPic, null);
			} else {
				imgResPic.setImageResource(R.drawable.default_image);
			}
		}
		// Runs after the data binding, so these visibilities override the ones set above.
		switch (mType) {
			// 搜索结果
			case TYPE_SEARCH_RESULT_LIST:
				tvResDistrictName.setVisibility(View.VISIBLE);
				tvDistance.setVisibility(View.GONE);
				tvMapId.setVisibility(View.VISIBLE);
				break;
			// 附近
			case TYPE_NEARBY_LIST:
				tvResDistrictName.setVisibility(View.GONE);
				tvDistance.setVisibility(View.VISIBLE);
				tvMapId.setVisibility(View.VISIBLE);
				break;
			case TYPE_OTHER_LIST:
				tvResDistrictName.setVisibility(View.VISIBLE);
				tvDistance.setVisibility(View.GONE);
				tvMapId.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		return view;
	}

	// 清空图片缓存
	public void clearImageCache() {
		// Clears the same cache this adapter cleared when it was built.
		mImageLoader.clearCache();
	}

}
