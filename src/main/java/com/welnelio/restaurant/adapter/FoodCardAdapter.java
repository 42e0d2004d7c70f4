/*
 * Binds food card entries to list rows, showing the card's name, a member discount, a pay icon and
 * a formatted distance.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.entity.FoodCardInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

public class FoodCardAdapter extends BaseAdapter<FoodCardInfo> {

	public FoodCardAdapter(Context context, List<FoodCardInfo> dataList) {
		super(context, R.layout.food_card_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
		ImageView imgPay = (ImageView) view.findViewById(R.id.imgPay);
		TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
		if (mDataList.size() > position) {
			FoodCardInfo card = mDataList.get(position);
			// A null name leaves whatever text the row view already held.
			if (card.getName() != null) {
				tvName.setText(card.getName());
			}
			if (card.getDiscount() != null && !card.getDiscount().equals("")) {
				// A non-numeric discount leaves the text as it was; the value is read as
				// tenths, so 85 shows as 8.5.
				try {
					int discount = Integer.parseInt(card.getDiscount());
					tvContent.setText("会员专享" + discount / 10.0 + "折");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// The pay icon is shown for cards that are not free and removed from the layout for
			// free ones.
			if (!card.isFree()) {
				imgPay.setVisibility(View.VISIBLE);
			} else {
				imgPay.setVisibility(View.GONE);
			}
			// A distance of zero hides the field.
			if (card.getDistance() != 0) {
				int distance = card.getDistance();
				String dis = "";
				// Below 1000 the raw value gets an m suffix. From 1000 to 30000, integer division
				// drops the value to hundreds before dividing by 10.0, so 1234 becomes 12 and then
				// 1.2km, and 30000 shows 30.0km. Anything above 30000 is capped as 30.0km+.
				if (distance < 1000) {
					dis = distance + "m";
				} else if (distance > 30000) {
					dis = "30.0km+";
				} else {
					dis = distance / 100 / 10.0 + "km";
				}
				tvDistance.setText(dis);
				tvDistance.setVisibility(View.VISIBLE);
			} else {
				tvDistance.setVisibility(View.GONE);
			}
		}
		return view;
	}

}
