/*
 * Adapter for comment rows, shared by a restaurant's comment list and the user's own list. mType
 * picks whether a row shows the restaurant name or the masked device number. Scores arrive as
 * zero-based strings and are shown one higher.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.restaurant.entity.CommentInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter<CommentInfo> {
	public static final int TYPE_RESTAURANT_COMMENT_LIST = 0;
	public static final int TYPE_MINE_COMMENT_LIST = 1;
	/**
	 * Holds one of the two TYPE constants; any other value leaves the visibility of both name and
	 * user as inflated.
	 */
	private int mType;

	public CommentAdapter(Context context, List<CommentInfo> dataList,
			int type) {
		super(context, R.layout.comment_list_item, dataList);
		mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvName = (TextView) view
				.findViewById(R.id.tvRestaurantName);
		TextView tvUser = (TextView) view.findViewById(R.id.tvCommentPhone);
		TextView tvTaste = (TextView) view.findViewById(R.id.tvCommentTaste);
		TextView tvEnvironment = (TextView) view
				.findViewById(R.id.tvCommentEnvironment);
		TextView tvService = (TextView) view
				.findViewById(R.id.tvCommentService);
		TextView tvContent = (TextView) view
				.findViewById(R.id.tvCommentContent);
		TextView tvTime = (TextView) view.findViewById(R.id.tvCommentTime);
		if (mDataList.size() > position) {
			CommentInfo comment = mDataList.get(position);
			String name = comment.getRestaurantName();
			String user = comment.getDeviceNo();
			String createTime = comment.getCreateTime();
			String taste = comment.getTaste();
			String environment = comment.getEnvironment();
			String service = comment.getService();
			String content = comment.getContent();

			if (name != null) {
				tvName.setText(name);
			}

			// Masking needs at least 8 characters after trimming. The first and last 3 characters
			// are kept and each middle character becomes '*', so "abcdefghijk" (11 characters)
			// shows as "abc*****ijk".
			if (user != null && user.trim().length() >= 8) {
				user = user.trim();
				StringBuilder userSb = new StringBuilder(user.substring(0, 3));
				for (int i = 0; i < user.length() - 6; i++) {
					userSb.append('*');
				}
				userSb.append(user.substring(user.length() - 3));
				tvUser.setText(userSb.toString());
			}

			// createTime is set even when it is null.
			tvTime.setText(createTime);
			if (taste != null && !taste.trim().equals("")) {
				// Stored scores run from 0 to 4 because WriteCommentActivity subtracts 1, so a
				// stored 2 shows as 3. A non-numeric value makes parseInt throw
				// NumberFormatException.
				tvTaste.setText(Integer.parseInt(taste.trim()) + 1 + "");
			}

			if (environment != null && !environment.trim().equals("")) {
				tvEnvironment.setText(Integer.parseInt(environment.trim()) + 1
						+ "");
			}

			if (service != null && !service.trim().equals("")) {
				tvService.setText(Integer.parseInt(service.trim()) + 1 + "");
			}

			if (content != null && !content.trim().equals("")) {
				tvContent.setText(content.trim());
			}
			// The restaurant list hides the name and shows the user; the user's own list does the
			// opposite.
			switch (mType) {
			case TYPE_RESTAURANT_COMMENT_LIST:
				tvName.setVisibility(View.GONE);
				tvUser.setVisibility(View.VISIBLE);
				break;

			case TYPE_MINE_COMMENT_LIST:
				tvName.setVisibility(View.VISIBLE);
				tvUser.setVisibility(View.GONE);
				break;
			}
		}
		return view;
	}
}
