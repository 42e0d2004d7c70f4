/*
 * Grid adapter that shows one badge image per item, loading it by image id or falling back to a
 * placeholder.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnelio.restaurant.entity.BadgeInfo;
import com.welnelio.restaurant.view.R;
import com.welnelio.shareModule.utils.StringUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class BadgeAdapter extends BaseAdapter<BadgeInfo> {

	public BadgeAdapter(Context context, List<BadgeInfo> dataList) {
		super(context, R.layout.badge_grid_item, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView imgBadge = (ImageView) view.findViewById(R.id.imgBadge);
		// For positions past the end of the list, the inflated view is returned without being
		// filled.
		if (mDataList.size() > position) {

			BadgeInfo badge = mDataList.get(position);

			if (!StringUtil.isEmpty(badge.getImageId())) {
				// Only the query string carrying the image id is built here. badge_null is passed
				// as the default drawable, the same one used when the item has no image id.
				String resPicUrl = "method=getImageById&version=1.1&imageId="
						+ badge.getImageId();
				UrlImageViewHelper.setUrlDrawable(imgBadge, resPicUrl,
						R.drawable.badge_null);
			} else {
				imgBadge.setImageResource(R.drawable.badge_null);
			}
		}
		return view;
	}
}
