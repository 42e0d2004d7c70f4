/*
 * Turns each CommentInfo into one row of the comment list, filling a new comment_list_item layout
 * on each call. The commenter's device number is masked, and the taste, environment and service
 * scores are shown one higher than stored. Fields that are null or blank leave the layout's own
 * text in place.
 */
package com.welnelio.restaurant.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;
import com.welnelio.restaurant.view.comm.CommentInfo;

import java.util.List;

/**
 * <p>Comments页面评论列表适配器</p>
 */
public class CommentAdapter extends ArrayAdapter<CommentInfo> {
	private int mResource = R.layout.comment_list_item;
	private List<CommentInfo> mCommentList = null;
	private Context mContext = null;
	
	/**
	 * <p>构造函数</p>
	 * @param context
	 * @param commentList
	 */
	public CommentAdapter(Context context, List<CommentInfo> commentList) {
		super(context, 0, commentList);
		
		mCommentList = commentList;
		mContext = context;
	}
	
	/**
	 * <p>必须重载此方法</p>
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(mResource, null);
		
		// 定义View中的组件内容
		TextView tvCommentsUser = (TextView)view.findViewById(R.id.tvCommentsUser);
		TextView tvCommentsCreateTime = (TextView)view.findViewById(R.id.tvCommentsCreateTime);
		TextView tvCommentsTaste = (TextView)view.findViewById(R.id.tvCommentsTaste);
		TextView tvCommentsEnvironment = (TextView)view.findViewById(R.id.tvCommentsEnvironment);
		TextView tvCommentsService = (TextView)view.findViewById(R.id.tvCommentsService);
		TextView tvCommentsContent = (TextView)view.findViewById(R.id.tvCommentsContent);

		// 获取评论数据
        CommentInfo comment = mCommentList.get(position);
        String user = comment.getDeviceNo();
        String createTime = comment.getCreateTime();
        String taste = comment.getTaste();
        String environment = comment.getEnvironment();
        String service = comment.getService();
        String content = comment.getContent();
        
        // 设置当前的Device_No
        if(user != null && user.trim().length() >= 8)
        {
    		user = user.trim();
            StringBuilder userSb = new StringBuilder(user.substring(0,3));
    		// Keeps the first 3 and last 3 characters and stars the rest, e.g. "1234567890"
    		// (length 10) gives "123", 4 stars and "890". At the minimum length of 8 there are 2
    		// stars.
    		for(int i=0;i<user.length() - 3 - 3;i++) 
    		{
    			userSb.append('*');
    		}
    		userSb.append(user.substring(user.length() - 3));
        	tvCommentsUser.setText(userSb.toString());
        }
        
        // 设置当前的Create_Time
        tvCommentsCreateTime.setText(createTime);
        
        // 评分显示为原值加1
        if (taste != null && !taste.trim().equals(""))
        {
        	// The trimmed score must parse as an integer, otherwise Integer.parseInt throws
        	// NumberFormatException; a stored "4" is shown as "5".
        	tvCommentsTaste.setText(""+(Integer.parseInt(taste.trim()) + 1));
        }
        
        if (environment != null && !environment.trim().equals(""))
        {
        	tvCommentsEnvironment.setText(""+(Integer.parseInt(environment.trim()) + 1));
        }
        
        if (service != null && !service.trim().equals(""))
        {
        	tvCommentsService.setText(""+(Integer.parseInt(service.trim()) + 1));
        }
        
        if (content != null && !content.trim().equals(""))
        {
        	tvCommentsContent.setText(content.trim());
        }
		
		return view;
	}
}
