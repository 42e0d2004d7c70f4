/*
 * Binds promotion entries to rows: a title, a date range, a description and a thumbnail loaded
 * from an image id.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.entity.PromotionInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class PromotionAdapter extends BaseAdapter<PromotionInfo> {

	public PromotionAdapter(Context context, List<PromotionInfo> dataList) {
		super(context, R.layout.promotion_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
		ImageView imgPic = (ImageView) view.findViewById(R.id.imgPic);
		if (mDataList.size() > position) {
			PromotionInfo promo = mDataList.get(position);
			if (promo.getTitle() != null) {
				tvTitle.setText(promo.getTitle());
			} else {
				tvTitle.setText("");
			}
			// Both times must be longer than ten characters, and the first ten characters of each
			// are joined by 至. If either time is null or ten characters or shorter, the field is
			// blanked.
			if (promo.getStartTime() != null && promo.getStartTime().length() > 10 && 
					promo.getEndTime() != null && promo.getEndTime().length() > 10) {
				tvTime.setText(promo.getStartTime().substring(0, 10) + "至"
						+ promo.getEndTime().substring(0, 10));
			} else {
				tvTime.setText("");
			}
			if (promo.getDescription() != null) {
				// Carriage returns are stripped, so a "\r\n" pair leaves only the line feed to
				// break the line.
				tvDesc.setText(promo.getDescription().replace("\r", ""));
			} else {
				tvDesc.setText("");
			}
			// The image request is a query string carrying the id and a fixed width of 120 and
			// height of 100. UrlImageViewHelper shows pic_null until the image loads, and an empty
			// id shows pic_null directly.
			if (!StringUtil.isEmpty(promo.getImageId())) {
				String resPicUrl = "method=getImageById&version=1.1&imageId="
						+ promo.getImageId() + "&width=120&height=100&mode=1";
				UrlImageViewHelper.setUrlDrawable(imgPic, resPicUrl,
						R.drawable.pic_null);
			} else {
				imgPic.setImageResource(R.drawable.pic_null);
			}
		}
		return view;
	}

}
