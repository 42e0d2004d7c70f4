/*
 * Builds a five-button bottom bar from the navigation_control layout, where each button opens the
 * activity at the same index of mItemClickClass. The XML attributes item0_bg to item4_bg mark the
 * button for the screen the bar sits on. That button gets its icon, the pressed background and
 * text colour, becomes mCurrentItemIndex, and ignores clicks. Clicking any other button starts its
 * activity, and when mItemRefreshFlag is true for the current index it also finishes the hosting
 * activity. The context must be an Activity whose application is a CTApplication, because the
 * constructor and onClick cast it.
 */
package com.welnelio.restaurant.usercontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welnelio.restaurant.BroadcastActivity;
import com.welnelio.restaurant.FoodCardActivity;
import com.welnelio.restaurant.MoreActivity;
import com.welnelio.restaurant.SearchActivity;
import com.welnelio.restaurant.UserActivity;
import com.welnelio.restaurant.UserNoLoginActivity;
import com.welnelio.restaurant.comm.CTApplication;
import com.welnelio.restaurant.comm.LoginUtil;
import com.welnelio.restaurant.view.R;

public class NavigationControl extends LinearLayout implements
		View.OnFocusChangeListener
{

	/**
	 * Length of the parallel arrays below: index i of mBtnItem, mItemClickClass, mItemRefreshFlag
	 * and itemBgRes all describe the same button.
	 */
	private static final int ITEM_SIZE = 5;
	private Button[] mBtnItem = new Button[ITEM_SIZE];
	private Context mContext;
	private View mContentView;
	@SuppressWarnings("rawtypes")
	private Class[] mItemClickClass =
	{ SearchActivity.class, BroadcastActivity.class, FoodCardActivity.class,UserActivity.class,MoreActivity.class  };
	/**
	 * Indexed by mCurrentItemIndex, not by the clicked button. Leaving a screen whose index is 2
	 * or 3 finishes it, while leaving index 0, 1 or 4 keeps it on the back stack.
	 */
	private boolean[] mItemRefreshFlag =
	{ false, false, true, true, false };
	private int mCurrentItemIndex = 0;
	/**
	 * Top drawable for each button, taken from the XML attributes. A value of 0 means the button
	 * is not the current screen and stays clickable.
	 */
	private int[] itemBgRes = new int[ITEM_SIZE];

	public NavigationControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.navigation_control, this,
				true);
		mContext = context;
		mBtnItem[0] = (Button) findViewById(R.id.btnItem0);
		mBtnItem[1] = (Button) findViewById(R.id.btnItem1);
		mBtnItem[2] = (Button) findViewById(R.id.btnItem2);
		mBtnItem[3] = (Button) findViewById(R.id.btnItem3);
		mBtnItem[4] = (Button) findViewById(R.id.btnItem4);
		mContentView = findViewById(R.id.layoutRoot);

		for (int i = 0; i < ITEM_SIZE; i++)
		{
			// The tag carries the button index so the shared click handler can route through
			// onClick(int), which reads it back with String.valueOf and then parseInt.
			mBtnItem[i].setTag(i);
			mBtnItem[i].setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					NavigationControl.this.onClick(Integer.parseInt(String
							.valueOf(v.getTag())));
				}
			});
		}

		mContentView.setOnFocusChangeListener(this);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.navigation_control);
		itemBgRes[0] = a.getResourceId(R.styleable.navigation_control_item0_bg, 0);
		itemBgRes[1] = a.getResourceId(R.styleable.navigation_control_item1_bg, 0);
		itemBgRes[2] = a.getResourceId(R.styleable.navigation_control_item2_bg, 0);
		itemBgRes[3] = a.getResourceId(R.styleable.navigation_control_item3_bg, 0);
		itemBgRes[4] = a.getResourceId(R.styleable.navigation_control_item4_bg, 0);
		for (int i = 0; i < ITEM_SIZE; i++)
		{
			if (itemBgRes[i] != 0)
			{
				mBtnItem[i].setCompoundDrawablesWithIntrinsicBounds(0,
						itemBgRes[i], 0, 0);
				mBtnItem[i].setBackgroundResource(R.drawable.icon_press);
				mBtnItem[i]
						.setTextColor(getResources().getColor(
								R.color.text_navigation_press));
				// If several item attributes are set, the last one set becomes mCurrentItemIndex.
				mCurrentItemIndex = i;
			}
		}
		a.recycle();
		
		
		CTApplication cta=(CTApplication)(((Activity)mContext).getApplication());
		// Only the exact flag value "0" hides the third button's layout; a null flag or any other
		// value shows it.
		if(cta.getExistCardFlag()!=null&&cta.getExistCardFlag().equals("0")){
			findViewById(R.id.layoutItem2).setVisibility(GONE);
		}else{
			findViewById(R.id.layoutItem2).setVisibility(VISIBLE);
		}
		

	}

	public NavigationControl(Context context)
	{
		this(context, null);
	}

	public int getItemBgRes(int id)
	{
		return itemBgRes[id];
	}

	/**
	 * Changes only the array entry and the top drawable, leaving background, text colour and
	 * mCurrentItemIndex as the constructor set them. A nonzero value still makes that button
	 * ignore clicks.
	 */
	public void setItemBgRes(int itemBgRes, int id)
	{
		this.itemBgRes[id] = itemBgRes;
		mBtnItem[id].setCompoundDrawablesWithIntrinsicBounds(0, itemBgRes, 0, 0);
	}

	@SuppressWarnings("unchecked")
	public void onClick(int id)
	{
		if (itemBgRes[id] == 0)
		{
			Intent intent;
			// While LoginUtil reports no login, the user tab opens UserNoLoginActivity instead of
			// UserActivity.
			if(mItemClickClass[id].equals(UserActivity.class)&&!LoginUtil.isLogin(mContext)){
				intent=new Intent(mContext, UserNoLoginActivity.class);
			}else{
				intent=new Intent(mContext, mItemClickClass[id]);
			}
			mContext.startActivity(intent);
			// 是否刷新当前activity
			if (mItemRefreshFlag[mCurrentItemIndex])
			{
				((Activity) mContext).finish();
			}
		}
	} 

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
			switch (v.getId())
			{
			case R.id.layoutRoot:
				// Passes focus from the root to the first button that is not the current one, so
				// if item 0 is current, button 1 gets focus.
				if (itemBgRes[0] == 0)
					mBtnItem[0].requestFocus();
				else
					mBtnItem[1].requestFocus();
				break;
			}
		}
	}
}
