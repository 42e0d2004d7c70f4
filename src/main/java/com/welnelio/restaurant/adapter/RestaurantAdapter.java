/*
 * Binds restaurant entries to rows: name, star icon, cuisine, business area, average cost,
 * thumbnail and three feature icons driven by "1" flags. The type passed to the constructor
 * decides the distance field: search results always hide it, and the nearby list shows it in
 * meters when it is nonzero.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.entity.RestaurantInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class RestaurantAdapter extends BaseAdapter<RestaurantInfo> {

	public final static int TYPE_SEARCH_RESULT_LIST = 0;
	public final static int TYPE_NEARBY_LIST = 1;
	/**
	 * One of the two TYPE constants. Any other value leaves the distance view's visibility as the
	 * row already had it.
	 */
	private int mType;

	public RestaurantAdapter(Context context, List<RestaurantInfo> resList,
			int type) {
		super(context, R.layout.restaurant_list_item, resList);
		mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ImageView imgStar = (ImageView) view.findViewById(R.id.imgStar);
		TextView tvCuisine = (TextView) view.findViewById(R.id.tvCuisine);
		TextView tvBusinessArea = (TextView) view
				.findViewById(R.id.tvBusinessArea);
		TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		ImageView imgCard = (ImageView) view.findViewById(R.id.imgCard);
		ImageView imgBooking = (ImageView) view.findViewById(R.id.imgBooking);
		ImageView imgAlliance = (ImageView) view.findViewById(R.id.imgAlliance);
		TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
		ImageView imgPic = (ImageView) view.findViewById(R.id.imgPic);
		RestaurantInfo res = null;
		if (mDataList.size() > position) {
			res = mDataList.get(position);
		}
		// A position past the end of the list leaves res null and the row unbound.
		if (res != null) {
			if (res.getName() != null) {
				tvTitle.setText(res.getName());
			}
			// A zero star value uses the plain star drawable, and a nonzero value is mapped to a
			// drawable by CommTools.getStar.
			if (res.getStar() != 0) {
				imgStar.setImageResource(CommTools.getStar(res.getStar()));
			} else {
				imgStar.setImageResource(R.drawable.star);
			}
			// Cuisine and business area are removed from the layout when null rather than shown
			// empty.
			if (res.getCuisineFirstName() != null) {
				tvCuisine.setText(res.getCuisineFirstName());
				tvCuisine.setVisibility(View.VISIBLE);
			} else {
				tvCuisine.setVisibility(View.GONE);
			}

			if (res.getBusinessAreaName() != null) {
				tvBusinessArea.setText(res.getBusinessAreaName());
				tvBusinessArea.setVisibility(View.VISIBLE);
			} else {
				tvBusinessArea.setVisibility(View.GONE);
			}

			// Each feature icon shows only for a flag of exactly "1". A null flag or any other
			// value hides it.
			if (res.getFoodCardFlag() != null
					&& res.getFoodCardFlag().equals("1")) {
				imgCard.setVisibility(View.VISIBLE);
			} else {
				imgCard.setVisibility(View.GONE);
			}

			if (res.getOpFlag() != null && res.getOpFlag().equals("1")) {
				imgBooking.setVisibility(View.VISIBLE);
			} else {
				imgBooking.setVisibility(View.GONE);
			}

			if (res.getIsTakeout() != null && res.getIsTakeout().equals("1")) {
				imgAlliance.setVisibility(View.VISIBLE);
			} else {
				imgAlliance.setVisibility(View.GONE);
			}

			switch (mType) {
			case TYPE_SEARCH_RESULT_LIST:
				tvDistance.setVisibility(View.GONE);
				break;
			case TYPE_NEARBY_LIST:
				// For example, a distance of 350 shows as 350米.
				if (res.getDistance() != 0) {
					tvDistance.setText(res.getDistance() + "米");
					tvDistance.setVisibility(View.VISIBLE);
				} else {
					tvDistance.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			String price = "";
			// An average cost of 0 leaves the price blank, and 80 shows as 人均：￥80.
			if (res.getAverageCost() != 0) {
				price = "人均：￥" + res.getAverageCost();
			}
			tvPrice.setText(price);
			// This is the same image request as the promotion list but sized 100 by 80. pic_null
			// stands in while the image loads or when the id is empty.
			if (!StringUtil.isEmpty(res.getImageId())) {
				String resPicUrl = "method=getImageById&version=1.1&imageId="
						+ res.getImageId() + "&width=100&height=80&mode=1";
				UrlImageViewHelper.setUrlDrawable(imgPic, resPicUrl,
						R.drawable.pic_null);
			} else {
				imgPic.setImageResource(R.drawable.pic_null);
			}
		}
		return view;
	}

}
