/*
 * Map overlay whose popup shows a restaurant's name, average cost and star rating, plus a dial
 * button and a tap-through to the detail screen. Background and placement come from
 * RestaurantPoiOverlay, and every item is assumed to be a RestaurantPoiItem.
 */
package com.welnelio.restaurant.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.RestaurantDetailActivity;
import com.welnelio.restaurant.comm.CommTools;
import com.welnelio.restaurant.comm.Constant;
import com.welnelio.restaurant.entity.RestaurantPoiItem;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;
import com.mapabc.mapapi.core.PoiItem;

import java.util.List;

/**
 * 公司分布Overlay
 *
 */
public class CompanyPoiOverlay extends RestaurantPoiOverlay {

	public CompanyPoiOverlay(Context context, Drawable defaultMarker, List<PoiItem> poiList) {
		super(context, defaultMarker, poiList);
	}
	
	@Override
	protected View getPopupView(PoiItem item) {
		// A plain PoiItem in the list makes this cast throw ClassCastException, so the overlay
		// must be built from RestaurantPoiItem instances.
		RestaurantPoiItem rItem = (RestaurantPoiItem) item;
		View pv = LayoutInflater.from(mContext).inflate(R.layout.map_popup_item, null);
		TextView tvName = (TextView) pv.findViewById(R.id.tvName);
		TextView tvPrice = (TextView) pv.findViewById(R.id.tvPrice);
		ImageView imgPhone = (ImageView) pv.findViewById(R.id.imgPhone);
		ImageView imgStar = (ImageView) pv.findViewById(R.id.imgStar);

		// 餐厅名称
		if (!StringUtil.isEmpty(rItem.getTitle())) {
			tvName.setText(rItem.getTitle());
		} else {
			tvName.setText("");
		}

		// 平均消费
		if (rItem.getAvgCost() != 0) {
			tvPrice.setText("￥" + rItem.getAvgCost());
		} else {
			tvPrice.setText("");
		}

		//餐厅星级
		if (rItem.getStar() != 0.0d) {
			imgStar.setImageResource(CommTools.getStar(rItem.getStar()));
		} else {
			imgStar.setImageResource(R.drawable.star);
		}
		
		String phone;
		// 支持YP服务的拨打118114,否则拨打餐厅联系电话
		if (rItem.getOpFlag() != null && rItem.getOpFlag().equals("1")) {
			phone = "118114";
		} else {
			phone = rItem.getPhone();
		}

		// 绑定拨号
		if (!StringUtil.isEmpty(phone)) {
			imgPhone.setVisibility(View.VISIBLE);
			final String phoneCall = phone;
			imgPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 不支持拨号的机型只提示号码
					if (!Constant.isUnsupportPhone()) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneCall));
						mContext.startActivity(intent);
					} else {
						CommTools.createDialog(
							mContext,
							"亲，您可拨打" + phoneCall + "进行电话预订，感谢您对" + CommTools.getAppName(mContext) + "的支持！",
							"确定", null).show();
					}
				}
			});
		} else {
			imgPhone.setVisibility(View.GONE);
		}
		
		// 进入详情
		if (!StringUtil.isEmpty(rItem.getPoiId())) {
			final String restaurantId = rItem.getPoiId();
			pv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, RestaurantDetailActivity.class);
					intent.putExtra("RestaurantId", restaurantId);
					mContext.startActivity(intent);
				}
			});
		}
		return pv;
    }
}
