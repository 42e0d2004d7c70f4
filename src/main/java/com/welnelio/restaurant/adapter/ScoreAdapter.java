/*
 * Binds score records to rows in one of three modes set at construction: a totals list, an earned
 * list and a spent list. The mode decides where the time text comes from and which label goes
 * beside the score. In totals mode each item must actually be a ScoreTotalInfo.
 */
package com.welnelio.restaurant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelio.restaurant.entity.ScoreInfo;
import com.welnelio.restaurant.entity.ScoreTotalInfo;
import com.welnelio.restaurant.view.R;

import java.util.List;

public class ScoreAdapter extends BaseAdapter<ScoreInfo> {

	public static final int TYPE_TOTAL_LIST = 0;
	public static final int TYPE_GET_LIST = 1;
	public static final int TYPE_PAY_LIST = 2;
	
	/**
	 * Replaced by the constructor's type. A value that matches no constant shows each item's own
	 * time and leaves the operate label untouched.
	 */
	private int mType = -1;
	
	public ScoreAdapter(Context context, List<ScoreInfo> dataList,int type) {
		super(context, R.layout.score_list_item, dataList);
		mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		TextView tvScore = (TextView) view.findViewById(R.id.tvScore);
		TextView tvOperate = (TextView) view.findViewById(R.id.tvOperate);
		if (mDataList.size() > position) {
			ScoreInfo score = mDataList.get(position);
			if (score.getTypeName() != null) {
				tvTitle.setText(score.getTypeName());
			} else {
				tvTitle.setText("");
			}
			if (mType == TYPE_TOTAL_LIST) {
				// This cast throws ClassCastException if a totals-mode list holds a plain
				// ScoreInfo.
				ScoreTotalInfo st = (ScoreTotalInfo)score;
				// Types other than "1" and "3", including a null type, leave
				// the recycled time text unchanged.
				if ("1".equals(score.getType())) {
					if (st.getStartTime() != null && st.getEndTime() != null) {
						// Type "1" shows the start and end times joined by a hyphen, and type "3"
						// shows only the end time.
						tvTime.setText(st.getStartTime() + "-"
								+ st.getEndTime());
					} else {
						tvTime.setText("");
					}
				} else if ("3".equals(score.getType())) {
					if (st.getEndTime() != null) {
						tvTime.setText(st.getEndTime());
					} else {
						tvTime.setText("");
					}
				}
			} else {
				if (score.getTime() != null) {
					tvTime.setText(score.getTime());
				} else {
					tvTime.setText("");
				}
			}
			if (score.getScore() != null && !score.getScore().equals("")) {
				tvScore.setText(score.getScore());
			} else {
				tvScore.setText("");
			}
			switch (mType) {
			case TYPE_TOTAL_LIST:
				// In totals mode, type "1" is labelled as total earned and type "3" as currently
				// available. Other types keep the label the row already had.
				if (score.getType() != null) {
					if (score.getType().equals("1")) {
						tvOperate.setText("共获得");
					} else if (score.getType().equals("3")) {
						tvOperate.setText("当前可用");
					}
				}
				break;
			case TYPE_GET_LIST:
				tvOperate.setText("获得");
				break;
			case TYPE_PAY_LIST:
				tvOperate.setText("消费");
				break;
			default:
				break;
			}
		}
		return view;
	}

}
