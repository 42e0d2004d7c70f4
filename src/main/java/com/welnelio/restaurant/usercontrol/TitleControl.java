/*
 * Builds a title bar from the title_control layout with a centre text and four image buttons:
 * left, right, extend-left and extend-right. The constructor reads each one's title, image,
 * background and visibility from XML attributes, and the setters change the same fields later,
 * keeping the stored value and the view in step. Each image click is routed by view id to its own
 * listener interface. The left listener starts with a default that finishes the hosting activity,
 * so the context must be an Activity unless that listener is replaced. Focus given to the root is
 * passed to the left image.
 */
package com.welnelio.restaurant.usercontrol;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelio.restaurant.view.R;

public class TitleControl extends LinearLayout implements View.OnClickListener,
		View.OnFocusChangeListener {

	private ImageView mImgLeft;
	private ImageView mImgRight;
	private TextView mTvTitle;
	private ImageView mImgExtendLeft;
	private ImageView mImgExtendRight;
	private View mRootView;

	private Context mContext;
	private int titleRes;
	private String titleStr;
	private int leftSrcRes;
	private int leftVisibility;
	private int rightSrcRes;
	private int rightVisibility;

	private int extendLeftSrcRes;
	private int extendLeftBgRes;
	private int extendLeftVisibility;

	private int extendRightSrcRes;
	private int extendRightBgRes;
	private int extendRightVisibility;

	public TitleControl(Context context) {
		this(context, null);
	}

	public TitleControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.title_control, this,
				true);
		mContext = context;
		mImgLeft = (ImageView) findViewById(R.id.imgLeft);
		mImgRight = (ImageView) findViewById(R.id.imgRight);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mImgExtendLeft = (ImageView) findViewById(R.id.imgExtendLeft);
		mImgExtendRight = (ImageView) findViewById(R.id.imgExtendRight);
		mRootView = findViewById(R.id.layoutRoot);
		mImgLeft.setOnClickListener(this);
		mImgRight.setOnClickListener(this);
		mImgExtendLeft.setOnClickListener(this);
		mImgExtendRight.setOnClickListener(this);
		
		mRootView.setOnFocusChangeListener(this);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.title_control);
		// The text attribute is read twice: as a resource id, which wins when nonzero, and as a
		// literal string, used only when no resource id is given and the string is not empty.
		// Either way titleStr keeps the getString result, and that is what getTitle returns.
		titleRes = a.getResourceId(R.styleable.title_control_text, 0);
		titleStr = a.getString(R.styleable.title_control_text);
		if (titleRes != 0)
			mTvTitle.setText(titleRes);
		else if (titleStr != null && !titleStr.equals(""))
			mTvTitle.setText(titleStr);
		// 获取左图像
		leftSrcRes = a.getResourceId(R.styleable.title_control_left_src, 0);
		// A zero id leaves the image from the layout in place, and the same rule holds for every
		// src and bg attribute below.
		if (leftSrcRes != 0)
			mImgLeft.setImageResource(leftSrcRes);
		// 获取左图像VISIBILITY
		leftVisibility = a.getInt(R.styleable.title_control_left_visibility, View.VISIBLE);
		// Defaults differ: the left image is visible when its attribute is absent, while right,
		// extend-left and extend-right default to GONE. The int is passed straight to
		// setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
		mImgLeft.setVisibility(leftVisibility);
		// 获取右图像
		rightSrcRes = a.getResourceId(R.styleable.title_control_right_src, 0);
		if (rightSrcRes != 0)
			mImgRight.setImageResource(rightSrcRes);
		// 获取右图像VISIBILITY
		rightVisibility = a.getInt(R.styleable.title_control_right_visibility, View.GONE);
		mImgRight.setVisibility(rightVisibility);

		extendLeftSrcRes = a.getResourceId(R.styleable.title_control_extend_left_src, 0);
		if (extendLeftSrcRes != 0)
			mImgExtendLeft.setImageResource(extendLeftSrcRes);

		extendLeftBgRes = a.getResourceId(R.styleable.title_control_extend_left_bg, 0);
		if (extendLeftBgRes != 0)
			mImgExtendLeft.setBackgroundResource(extendLeftBgRes);

		extendLeftVisibility = a.getInt(R.styleable.title_control_extend_left_visibility, View.GONE);
		mImgExtendLeft.setVisibility(extendLeftVisibility);

		extendRightSrcRes = a.getResourceId(R.styleable.title_control_extend_right_src, 0);
		if (extendRightSrcRes != 0)
			mImgExtendRight.setImageResource(extendRightSrcRes);

		extendRightBgRes = a.getResourceId(R.styleable.title_control_extend_right_bg, 0);
		if (extendRightBgRes != 0)
			mImgExtendRight.setBackgroundResource(extendRightBgRes);

		extendRightVisibility = a.getInt(R.styleable.title_control_extend_right_visibility, View.GONE);
		mImgExtendRight.setVisibility(extendRightVisibility);

		a.recycle();

		// Default back behaviour: a left click finishes the hosting activity until
		// setOnLeftClickListener supplies another listener, and passing null makes left clicks do
		// nothing.
		mOnLeftClickListener = new OnLeftClickListener() {
			@Override
			public void onLeftClick(View v) {
				((Activity)mContext).finish();
			}
		};
	}

	public String getTitle() {
		return this.titleStr;
	}

	/**
	 * Resolves the resource to text at once, so getTitle returns text whether the title was set by
	 * id or by string.
	 */
	public void setTitle(int titleRes) {
		this.titleRes = titleRes;
		this.titleStr = mContext.getString(titleRes);
		mTvTitle.setText(titleStr);
	}

	/**
	 * Leaves titleRes unchanged; only titleStr and the view follow the new text.
	 */
	public void setTitle(String title) {
		this.titleStr = title;
		mTvTitle.setText(title);
	}

	public int getLeftSrcRes() {
		return leftSrcRes;
	}

	/**
	 * Each setter stores the value and applies it to the view in one step, so every getter returns
	 * what was last applied, whether from XML or from code.
	 */
	public void setLeftSrcRes(int leftSrcRes) {
		this.leftSrcRes = leftSrcRes;
		mImgLeft.setImageResource(leftSrcRes);
	}

	public int getLeftVisibility() {
		return leftVisibility;
	}

	public void setLeftVisibility(int leftVisibility) {
		this.leftVisibility = leftVisibility;
		mImgLeft.setVisibility(leftVisibility);
	}

	public int getRightSrcRes() {
		return rightSrcRes;
	}

	public void setRightSrcRes(int rightSrcRes) {
		this.rightSrcRes = rightSrcRes;
		mImgRight.setImageResource(rightSrcRes);
	}

	public int getRightVisibility() {
		return rightVisibility;
	}

	public void setRightVisibility(int rightVisibility) {
		this.rightVisibility = rightVisibility;
		mImgRight.setVisibility(rightVisibility);
	}

	public int getExtendRightSrcRes() {
		return extendRightSrcRes;
	}

	public void setExtendRightSrcRes(int extendRightSrcRes) {
		this.extendRightSrcRes = extendRightSrcRes;
		mImgExtendRight.setImageResource(extendRightSrcRes);
	}

	public int getExtendRightBgRes() {
		return extendRightBgRes;
	}

	/**
	 * Passing 0 removes the extend-right background, because setBackgroundResource treats 0 as
	 * none, and the getter then returns 0; setExtendLeftBgRes behaves the same way.
	 */
	public void setExtendRightBgRes(int extendRightBgRes) {
		this.extendRightBgRes = extendRightBgRes;
		mImgExtendRight.setBackgroundResource(extendRightBgRes);
	}

	public int getExtendRightVisibility() {
		return extendRightVisibility;
	}

	public void setExtendRightVisibility(int extendRightVisibility) {
		this.extendRightVisibility = extendRightVisibility;
		mImgExtendRight.setVisibility(extendRightVisibility);
	}

	public int getExtendLeftSrcRes() {
		return extendLeftSrcRes;
	}

	public void setExtendLeftSrcRes(int extendLeftSrcRes) {
		this.extendLeftSrcRes = extendLeftSrcRes;
		mImgExtendLeft.setImageResource(extendLeftSrcRes);
	}

	public int getExtendLeftBgRes() {
		return extendLeftBgRes;
	}

	public void setExtendLeftBgRes(int extendLeftBgRes) {
		this.extendLeftBgRes = extendLeftBgRes;
		mImgExtendLeft.setBackgroundResource(extendLeftBgRes);
	}

	public int getExtendLeftVisibility() {
		return extendLeftVisibility;
	}

	public void setExtendLeftVisibility(int extendLeftVisibility) {
		this.extendLeftVisibility = extendLeftVisibility;
		mImgExtendLeft.setVisibility(extendLeftVisibility);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. A click on an image whose listener is null is ignored, and the
		// centre title has no click handler.
		switch (v.getId()) {
		case R.id.imgLeft:
			if (mOnLeftClickListener != null)
				mOnLeftClickListener.onLeftClick(v);
			break;
		case R.id.imgExtendLeft:
			if (mOnExtendLeftClickListener != null)
				mOnExtendLeftClickListener.onExtendLeftClick(v);
			break;
		case R.id.imgExtendRight:
			if (mOnExtendRightClickListener != null)
				mOnExtendRightClickListener.onExtendRightClick(v);
			break;
		case R.id.imgRight:
			if (mOnRightClickListener != null)
				mOnRightClickListener.onRightClick(v);
			break;
		}
	}

	/**
	 * One single-method callback per image, so a host sets only the ones it uses.
	 */
	public interface OnRightClickListener {
		public void onRightClick(View v);
	}

	public interface OnLeftClickListener {
		public void onLeftClick(View v);
	}

	public interface OnExtendRightClickListener {
		public void onExtendRightClick(View v);
	}

	public interface OnExtendLeftClickListener {
		public void onExtendLeftClick(View v);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.layoutRoot:
					mImgLeft.requestFocus();
				break;
			}
		}
	}

	/**
	 * All four start null except mOnLeftClickListener, which the constructor fills with its
	 * finishing default.
	 */
	private OnLeftClickListener mOnLeftClickListener;
	private OnRightClickListener mOnRightClickListener;
	private OnExtendRightClickListener mOnExtendRightClickListener;
	private OnExtendLeftClickListener mOnExtendLeftClickListener;

	public OnRightClickListener getOnRightClickListener() {
		return mOnRightClickListener;
	}

	public void setOnRightClickListener(
			OnRightClickListener mOnRightClickListener) {
		this.mOnRightClickListener = mOnRightClickListener;
	}

	public OnLeftClickListener getOnLeftClickListener() {
		return mOnLeftClickListener;
	}

	public void setOnLeftClickListener(OnLeftClickListener mOnLeftClickListener) {
		this.mOnLeftClickListener = mOnLeftClickListener;
	}

	public OnExtendRightClickListener getOnExtendRightClickListener() {
		return mOnExtendRightClickListener;
	}

	public void setOnExtendRightClickListener(
			OnExtendRightClickListener mOnExtendRightClickListener) {
		this.mOnExtendRightClickListener = mOnExtendRightClickListener;
	}

	public OnExtendLeftClickListener getOnExtendLeftClickListener() {
		return mOnExtendLeftClickListener;
	}

	public void setOnExtendLeftClickListener(
			OnExtendLeftClickListener mOnExtendLeftClickListener) {
		this.mOnExtendLeftClickListener = mOnExtendLeftClickListener;
	}

}
