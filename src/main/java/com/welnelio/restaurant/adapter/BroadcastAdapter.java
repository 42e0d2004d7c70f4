/*
 * List adapter for broadcasts. Each row shows a title, a date range built from the start and end
 * times, a period label, and a picture fetched by image id. A missing value clears its field
 * instead of leaving text from a recycled row.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.restaurant.entity.BroadcastInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class BroadcastAdapter extends BaseAdapter<BroadcastInfo> {

	public BroadcastAdapter(Context context, List<BroadcastInfo> dataList) {
		super(context, R.layout.broadcast_list_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		TextView tvPeriod = (TextView) view.findViewById(R.id.tvPeriod);
		ImageView imgPic = (ImageView) view.findViewById(R.id.imgPic);
		// For positions past the end of the list, the inflated view is returned unfilled.
		if (mDataList.size() > position) {

			BroadcastInfo bc = mDataList.get(position);
			if (bc.getTitle() != null) {
				tvTitle.setText(bc.getTitle());
			} else {
				tvTitle.setText("");
			}

			// Both times must be longer than 10 characters, and only the first 10 of each are
			// kept, joined by "至". A 19-character time is cut to 10 characters, while a value of
			// exactly 10 characters fails the check and empties the line.
			if (bc.getStartTime() != null && bc.getStartTime().length() > 10
					&& bc.getEndTime() != null
					&& bc.getEndTime().length() > 10) {
				tvTime.setText(bc.getStartTime().substring(0, 10) + "至"
						+ bc.getEndTime().substring(0, 10));
			} else {
				tvTime.setText("");
			}
			
			if (bc.getPeriodId() != null) {
				// Wraps the period id, so "12" is shown as 第12期.
				tvPeriod.setText("第" + bc.getPeriodId() + "期");
			} else {
				tvPeriod.setText("");
			}
			            
			// Uses the same image query format as BadgeAdapter, with pic_null as the default
			// drawable.
			if (!StringUtil.isEmpty(bc.getImageId())) {
		        String resPicUrl = "method=getImageById&version=1.1&imageId=" + bc.getImageId();   		
		        UrlImageViewHelper.setUrlDrawable(imgPic, resPicUrl, R.drawable.pic_null);
			} else {
				imgPic.setImageResource(R.drawable.pic_null);
			}
		}
		return view;
	}
}
